/*
 * Registers the notification channel that the app's notifications post on.
 */
package com.minelio.custmobile.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.minelio.custmobile.R

/** Creates the channel that the geofence notifications are posted on. */
class NotificationHelper(context: Context) {
    init {
        // Notification channels exist only from API 26 (O); below that nothing is created and
        // notifications post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.notification_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel whose id already exists adds no second channel, so building this
            // helper again is harmless.
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    companion object {
        const val CHANNEL_ID = "airport_alerts"
    }
}
