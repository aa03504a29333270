package com.minelio.custmobile.model

import android.content.Context

/** What a trigger POI notifies: its name as the title, its description and an optional ad URL. */
data class NotificationData(
    val context: Context,
    val title: String,
    val message: String?,
    val adUrl: String?
)
