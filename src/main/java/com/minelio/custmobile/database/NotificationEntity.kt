package com.minelio.custmobile.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The last time a notification was shown for a trigger POI, by the POI's name. */
@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey val name: String,
    val time: Long
)
