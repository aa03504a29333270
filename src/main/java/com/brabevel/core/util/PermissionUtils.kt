package com.brabevel.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * Whether the app holds runtime permissions.
 */
object PermissionUtils {

    @JvmStatic
    fun hasLocationPermission(context: Context?): Boolean =
        context != null && (hasPermissions(context, listOf(Manifest.permission.ACCESS_FINE_LOCATION)) ||
            hasPermissions(context, listOf(Manifest.permission.ACCESS_COARSE_LOCATION)))

    @JvmStatic
    fun hasPermissions(context: Context, permissions: List<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
