/*
 * Uploads locally stored analytics events to a remote server and removes them once delivered. A
 * unique periodic WorkManager job runs a coroutine worker that calls flushEvents, which builds a
 * Retrofit service and a Room database, runs sendAllEvents, then closes the database.
 * sendAllEvents groups the stored events by server type and account ID, and sendEvents fetches a
 * hub configuration for each group and posts size-limited batches. Delivered events are deleted,
 * while failed ones get an incremented retry count and are dropped once it exceeds three.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import android.content.Context
import android.util.Log
import androidx.room.Room
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.dorvomex.sdk.llprivate.LLException
import com.dorvomex.sdk.llprivate.configureRetrofit
import com.dorvomex.sdk.llprivate.llAnalyticsBaseURL
import com.dorvomex.sdk.llprivate.llLogWarning
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

internal class AnalyticsEventSynchronizer(private val analyticsEventsService: AnalyticsEventsService, private val analyticsDatabase: AnalyticsDatabase) {

    companion object {
        fun scheduleAnalyticsEventSynchronizer(context: Context) {
            val syncDatabaseConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            // 15 minutes is the smallest interval WorkManager accepts for periodic work.
            val intervalInMinutes = 15L

            val syncWorkerRequest = PeriodicWorkRequest.Builder(AnalyticsEventSyncWorker::class.java, intervalInMinutes, TimeUnit.MINUTES)
                    .setConstraints(syncDatabaseConstraints)
                    .build()

            // KEEP leaves an already enqueued job under this name untouched, so calling this on
            // every start does not reset the schedule or add a second job.
            WorkManager.getInstance(context)
                    .enqueueUniquePeriodicWork(
                            "llAnalyticsEventsSynchronizerWork",
                            ExistingPeriodicWorkPolicy.KEEP,
                            syncWorkerRequest)
        }

        /**
         * The lock lives in the companion, so every synchronizer instance in the process shares
         * it, and a scheduled flush and a direct flush cannot read and delete the same rows at
         * once.
         */
        private val flushEventsMutex = Mutex()

        suspend fun flushEvents(context: Context) {
            val retrofit: Retrofit = configureRetrofit(llAnalyticsBaseURL()).build()

            val analyticsEventsService: AnalyticsEventsService = retrofit.create(AnalyticsEventsService::class.java)

            // A fresh database handle is opened on each call, and the finally block closes it even
            // when sending throws.
            val analyticsDatabase: AnalyticsDatabase = Room.databaseBuilder(context, AnalyticsDatabase::class.java, "events").build()

            try {
                val analyticsDatabaseSynchronizer = AnalyticsEventSynchronizer(analyticsEventsService, analyticsDatabase)
                analyticsDatabaseSynchronizer.sendAllEvents()
            } finally {
                analyticsDatabase.close()
            }
        }
    }

    internal class AnalyticsEventSyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
        /**
         * Every throwable, including a batch exception rethrown by sendEvents, is logged and
         * reported as failure rather than retry.
         */
        override suspend fun doWork(): Result {
            return try {
                AnalyticsEventSynchronizer.flushEvents(applicationContext)
                Result.success()
            } catch (t: Throwable) {
                llLogWarning(t)
                Result.failure()
            }
        }
    }


    suspend fun sendAllEvents() {
        flushEventsMutex.withLock {
            val allEvents = analyticsDatabase.analyticsEventDao().getAll()

            // groupBy keeps first-appearance order: events keyed (X,"a"), (X,"b"), (X,"a") give
            // two groups, with the "a" group holding its two events in their stored order.
            val eventsBatchedByServerTypeAndAccountID: Map<Pair<AnalyticsServerType, String>, List<AnalyticsEvent>> = allEvents.groupBy(keySelector = { Pair(it.serverType, it.accountID) })

            // Groups are sent one after another, and an exception in one group skips the rest,
            // whose events stay stored for a later run.
            for (eventsForServerTypeAndAccountID in eventsBatchedByServerTypeAndAccountID) {
                val serverTypeAndAccountID = eventsForServerTypeAndAccountID.key
                val analyticsEventsForServerTypeAndAccountID = eventsForServerTypeAndAccountID.value
                sendEvents(
                        serverTypeAndAccountID.first,
                        serverTypeAndAccountID.second,
                        analyticsEventsForServerTypeAndAccountID)
            }
        }
    }

    private suspend fun sendEvents(serverType: AnalyticsServerType, accountID: String, eventsToSend: List<AnalyticsEvent>) {
        // The configuration supplies the target URL, the headers and the maximum message length
        // for this group.
        val eventHubsConfiguration: AnalyticsEventHubsConfig = analyticsEventsService.getEventHubsConfig(accountID, serverType.environmentName)

        Log.d("LLAnalyticsEvents", "eventHubs configuration: $eventHubsConfiguration")

        val jsonPayloads: List<String> = eventsToSend.map(AnalyticsEvent::jsonString)

        // Events are sent in batches that fit within the configured maximum message length.
        var index = 0

        while (index < eventsToSend.size) {
            try {
                // createBatch gets the payloads not yet sent and reports how many of them fit. For
                // example, with 5 events and a first batch of 3, subList(0, 3) is handled and the
                // next pass starts at index 3.
                val analyticsEventBatch = AnalyticsEventBatch.createBatch(
                        accountID,
                        jsonPayloads.subList(index, jsonPayloads.size),
                        eventHubsConfiguration.maxMessageLengthBytes)

                // This relies on jsonPayloads matching eventsToSend index for index, which holds
                // because the payloads come from map.
                val successfulEventsToDelete = eventsToSend.subList(index, index + analyticsEventBatch.numberOfEvents)

                val sendResult = sendBatch(eventHubsConfiguration, analyticsEventBatch)

                if(sendResult) {
                    markEventsSent(successfulEventsToDelete)

                } else {
                    // A rejected batch does not stop the loop: its events are counted as failed
                    // and the next batch is still tried.
                    markEventsFailed(successfulEventsToDelete)
                }

                index += analyticsEventBatch.numberOfEvents

            } catch(llAnalyticsException: LLAnalyticsException) {

                // Only an oversize first event gets its retry count raised, so it is eventually
                // discarded instead of blocking its group on every run.
                if (llAnalyticsException.type == LLAnalyticsExceptionType.FIRST_EVENT_TOO_BIG) {
                    // Count a failed attempt for the event that is too big to fit in any batch.
                    markEventsFailed(listOf(eventsToSend[index]))
                }

                // Rethrowing ends this group and propagates out of sendAllEvents.
                throw llAnalyticsException
            }
        }
    }

    private suspend fun markEventsFailed(failedEvents: List<AnalyticsEvent>) {
        Log.d("LLAnalyticsEvents", "analytics events failed $failedEvents")

        // The counts are changed on the in-memory objects and persisted by updateAll below.
        for(failedEvent in failedEvents) {
            // Increment retry count.
            failedEvent.retryCount += 1
        }

        val maxRetries = 3

        val failedEventsToRetry = mutableListOf<AnalyticsEvent>()
        val failedEventsToDiscard = mutableListOf<AnalyticsEvent>()

        for(failedEvent in failedEvents) {
            // An event arriving with retryCount 3 becomes 4 and is discarded, while one arriving
            // with 2 becomes 3 and is kept.
            if(failedEvent.retryCount > maxRetries) {
                failedEventsToDiscard.add(failedEvent)
            } else {
                failedEventsToRetry.add(failedEvent)
            }
        }

        val analyticsEventDao = analyticsDatabase.analyticsEventDao()

        analyticsEventDao.deleteAll(*failedEventsToDiscard.toTypedArray())

        // One warning is logged per discarded event.
        for(failedEventToDiscard in failedEventsToDiscard) {
            llLogWarning(LLException("analytics event removed after retrying $maxRetries times to send it"))
        }

        // Storing the incremented counts lets them carry over to the next run.
        analyticsEventDao.updateAll(*failedEventsToRetry.toTypedArray())
    }

    private suspend fun markEventsSent(sentEvents: List<AnalyticsEvent>) {
        Log.d("LLAnalyticsEvents", "analytics events sent $sentEvents")
        val analyticsEventDao = analyticsDatabase.analyticsEventDao()

        // Deletion is the only record that these events were delivered.
        analyticsEventDao.deleteAll(*sentEvents.toTypedArray())
    }

    private suspend fun sendBatch(eventHubsConfig: AnalyticsEventHubsConfig, eventBatchData: AnalyticsEventBatch): Boolean {
        Log.d("LLAnalyticsEvents", "analytics events sending count |${eventBatchData.numberOfEvents}| data |${eventBatchData.data}|")

        val eventsPostResponse: Response<Void> = analyticsEventsService.postEvents(eventHubsConfig.url, eventHubsConfig.headers, eventBatchData.data.toRequestBody())

        // A non-success HTTP status returns false instead of throwing, while exceptions from
        // postEvents itself propagate to the caller.
        return if (!eventsPostResponse.isSuccessful) {
            llLogWarning(LLException("error response from analytics server |${eventsPostResponse.raw().message}|"))
            false
        } else {
            true
        }
    }



}
