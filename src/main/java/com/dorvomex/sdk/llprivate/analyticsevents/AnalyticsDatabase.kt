package com.dorvomex.sdk.llprivate.analyticsevents

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The queue of analytics events not sent yet.
 */
@Database(entities = [AnalyticsEvent::class], version = 1, exportSchema = false)
abstract class AnalyticsDatabase : RoomDatabase() {
    /**
     * Room generates the implementation of this DAO.
     */
    abstract fun analyticsEventDao(): AnalyticsEventDao
}
