/*
 * Shows a confirmation dialog and, when the user accepts, asks the system for location permissions
 * chosen by API level and by whether fine location is already granted. The request carries
 * REQUEST_CODE, so the activity's permission-result callback can tell it apart, and cancelling
 * requests nothing.
 */
package com.minelio.custmobile.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.minelio.custmobile.R

/** Asks for the location permission that geofence alerts need: background location with it on API 29, on its own once fine location is granted from 30, notifications from 33. */
class LocationPopup(private val activity: Activity) {
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle(R.string.location_popup_title)
            .setMessage(R.string.location_popup_message)
            .setPositiveButton(R.string.title_ok) { _, _ ->
                val fineGranted = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                // Example: on API 30 with fine location granted, only background location is
                // asked. Without it, fine location alone is asked, so a second acceptance is
                // needed to reach background. On 29 both are asked in one request.
                val permissions = if (Build.VERSION.SDK_INT == 29) {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else if (Build.VERSION.SDK_INT >= 30 && fineGranted) {
                    arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                } else {
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
                }
                // On 33 and above, notifications are added only while fine location is still
                // missing, so they ride along with the first request.
                ActivityCompat.requestPermissions(activity, if (Build.VERSION.SDK_INT >= 33 && !fineGranted) permissions + Manifest.permission.POST_NOTIFICATIONS else permissions, REQUEST_CODE)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    companion object {
        const val REQUEST_CODE = 1001
    }
}
