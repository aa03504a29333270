/*
 * Persists analytics events in a Room database named "events". Each queueAnalyticsEvent call logs
 * the event, then inserts one new row with retryCount 0 and suspends until it is written.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import android.content.Context
import android.util.Log
import androidx.room.Room
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AnalyticsEventQueue(context: Context) {
    /**
     * Using the application context keeps the database from holding an Activity.
     */
    private val analyticsEventDao = Room.databaseBuilder(
        context.applicationContext,
        AnalyticsDatabase::class.java,
        "events"
    ).build().analyticsEventDao()

    suspend fun queueAnalyticsEvent(
        serverType: AnalyticsServerType,
        accountID: String,
        analyticsEventJSONString: String
    ) {
        Log.d(
            "LLAnalyticsEvents",
            "queueAnalyticsEvent |$serverType| |$accountID| |$analyticsEventJSONString|"
        )

        // Room rejects main-thread queries by default, so the insert runs on the IO dispatcher.
        withContext(Dispatchers.IO) {
            analyticsEventDao.insertAll(AnalyticsEvent(serverType, accountID, analyticsEventJSONString))
        }
    }
}
