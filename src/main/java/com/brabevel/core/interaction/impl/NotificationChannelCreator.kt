/*
 * As a () -> Unit it can be handed to any code that takes a plain callback; the channel's
 * user-visible name is always "Information".
 */
package com.brabevel.core.interaction.impl

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * Makes the notification channel [channelId] (high importance) when invoked.
 */
class NotificationChannelCreator(
    private val channelId: String,
    private val notificationManager: NotificationManager
) : () -> Unit {

    override fun invoke() {
        notificationManager.createNotificationChannel(
            NotificationChannel(channelId, "Information", NotificationManager.IMPORTANCE_HIGH)
        )
    }
}
