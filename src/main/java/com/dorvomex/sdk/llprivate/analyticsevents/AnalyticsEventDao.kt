package com.dorvomex.sdk.llprivate.analyticsevents

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface AnalyticsEventDao {
    @Query("SELECT * FROM AnalyticsEvent")
    suspend fun getAll(): List<AnalyticsEvent>

    @Insert
    suspend fun insertAll(vararg analyticsEvents: AnalyticsEvent)

    @Delete
    suspend fun deleteAll(vararg analyticsEvents: AnalyticsEvent)

    @Update
    suspend fun updateAll(vararg analyticsEvents: AnalyticsEvent)
}
