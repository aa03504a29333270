/*
 * Room database with a single table of NotificationEntity rows, reached through notificationDao.
 */
package com.minelio.custmobile.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [NotificationEntity::class], version = 1, exportSchema = false)
abstract class DCAirportsDatabase : RoomDatabase() {
    abstract fun notificationDao(): NotificationDao
}
