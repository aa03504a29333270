/*
 * Checks runtime permissions against the given context, and every one of them must be granted.
 */
package com.brabevel.core.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager

/**
 * Whether the app holds runtime permissions.
 */
object PermissionUtils {

    /**
     * An empty list returns true, because all() holds when there are no elements.
     */
    @JvmStatic
    fun hasPermissions(context: Context, permissions: List<String>): Boolean =
        permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }

    @JvmStatic
    fun hasLocationPermission(context: Context): Boolean =
        hasPermissions(context, listOf(Manifest.permission.ACCESS_FINE_LOCATION))
}
