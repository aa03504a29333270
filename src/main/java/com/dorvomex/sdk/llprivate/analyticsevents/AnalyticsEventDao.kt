/*
 * Room access to the queued analytics events: read them all, insert, delete and update rows
 * matched by primary key.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AnalyticsEventDao {
    /**
     * There is no ORDER BY, so the rows come back in whatever order SQLite returns them.
     */
    @Query("SELECT * FROM AnalyticsEvent")
    fun getAll(): List<AnalyticsEvent>

    @Insert
    fun insertAll(vararg analyticsEvents: AnalyticsEvent)

    @Delete
    fun deleteAll(vararg analyticsEvents: AnalyticsEvent)

    @Update
    fun updateAll(vararg analyticsEvents: AnalyticsEvent)
}
