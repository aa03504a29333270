/*
 * Builds system notifications on the app's channel through a process-wide instance.
 * buildNotification makes sure the channel exists first, then returns a builder. The caller posts
 * it through getNotificationManager.
 */
package com.minelio.custmobile.utils

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import com.minelio.custmobile.R

/** Builds the system notification for a trigger POI when the app is in the background. */
class NotificationUtils private constructor(private val context: Context) {

    fun buildNotification(title: String, message: String?, adUrl: String?): NotificationCompat.Builder {
        // Built only for the channel it creates, so the channel id below exists before any
        // notification is posted on it.
        NotificationHelper(context)
        val builder = NotificationCompat.Builder(context, NotificationHelper.CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(message)
            .setAutoCancel(true)
        if (adUrl != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(adUrl))
            // Only a URL makes the notification open something when tapped; FLAG_IMMUTABLE keeps
            // the intent from being changed by others.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
        }
        return builder
    }

    fun getNotificationManager(): NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    companion object {
        @Volatile
        private var instance: NotificationUtils? = null

        fun getInstance(context: Context): NotificationUtils =
            instance ?: synchronized(this) {
                instance ?: NotificationUtils(context.applicationContext).also { instance = it }
            }
    }
}
