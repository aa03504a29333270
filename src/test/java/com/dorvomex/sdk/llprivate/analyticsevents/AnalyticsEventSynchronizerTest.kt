/*
 * Checks two paths of the SDK's analytics events under Robolectric. In the first, events queued in
 * the Room database "events" are posted to the server as one batch by the unique WorkManager work
 * once the device is online. In the second, a tap on a map POI and a tap on its phone are queued
 * with a user initiation. Both tests replace the process-wide LLConfiguration and
 * LLPrivateDependencyInjector singletons before SDK code runs, and reset the configuration in
 * finally so a later test starts from a fresh one. The first test waits by polling in real time,
 * the second through TestVenue.idleUntil.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.room.Room
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dorvomex.sdk.R
import com.dorvomex.sdk.TestVenue
import com.dorvomex.sdk.TestVenue.idleUntil
import com.dorvomex.sdk.llprivate.LLPrivateDependencyInjector
import com.dorvomex.sdk.llpublic.LLConfiguration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.minelio.custmobile.MainActivity
import com.minelio.custmobile.ProcessStart
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class AnalyticsEventSynchronizerTest {

    @Test
    fun queuedEventsGoToTheServerAsOneBatchAndLeaveTheQueue() {
        // Providers run first, so WorkManager and the process lifecycle are initialised for this
        // test's application before any activity starts. serveVenue then points the app's settings
        // at a local server.
        ProcessStart.createProviders()
        val server = ProcessStart.serveVenue()
        try {
            val application = RuntimeEnvironment.getApplication()
            // as in a newly started process, the SDK's singletons are made for this application;
            // the app's start configures the SDK
            LLConfiguration.singleton = LLConfiguration().apply { applicationContext = application }
            // The injector is rebuilt after the configuration is replaced, so nothing from an
            // earlier test's injector is reused.
            LLPrivateDependencyInjector.singleton = LLPrivateDependencyInjector()
            Robolectric.buildActivity(MainActivity::class.java).setup()
            // The app's start and this property are expected to leave at least two queued events,
            // which the size check below relies on.
            LLConfiguration.singleton.setAnalyticsUserPropertyString("tier", "gold")

            // ENQUEUED means the sync work is waiting. It runs only after the network below is
            // made connected and validated.
            val work = WorkManager.getInstance(application).getWorkInfosForUniqueWork("llAnalyticsEventsSynchronizerWork").get()
            assertEquals(WorkInfo.State.ENQUEUED, work.single().state)

            // A second Room instance on the same database name reads the rows the SDK wrote.
            // Queries go through Dispatchers.IO because Room rejects queries on the main thread by
            // default.
            val dao = Room.databaseBuilder(application, AnalyticsDatabase::class.java, "events").build().analyticsEventDao()
            val queued = runBlocking { withContext(Dispatchers.IO) { dao.getAll() } }
            assertTrue(queued.size >= 2)

            // the device comes online: WorkManager runs the SDK's sync worker
            val connectivity = application.getSystemService(ConnectivityManager::class.java)
            // Both the active NetworkInfo and the NetworkCapabilities are set, and registered
            // callbacks are told of the change directly, so whichever way WorkManager's constraint
            // tracking listens, it sees the network as available.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            val online = ShadowNetworkCapabilities.newInstance()
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
            shadowOf(connectivity).networkCallbacks.forEach { it.onCapabilitiesChanged(connectivity.activeNetwork!!, online) }
            // Polls for up to 10 seconds of real time, idling the main looper between 50 ms
            // sleeps. If it times out, the assertions below show which part never happened.
            val end = System.currentTimeMillis() + 10_000
            // Done only when a POST has arrived and the queue is empty, so the loop does not stop
            // between sending and deleting.
            val sent = { server.received().any { it.method == "POST" } && runBlocking(Dispatchers.IO) { dao.getAll() }.isEmpty() }
            while (!sent() && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

            val posts = server.received().filter { it.method == "POST" }
            // One POST carries every queued event. The body is a JSON array with one element per
            // queued row, and the table is empty afterwards.
            assertEquals(1, posts.size)
            assertEquals("acct1", posts[0].headers["X-Account-ID"])
            assertEquals(queued.size, JSONArray(posts[0].body).length())
            assertEquals(0, runBlocking { withContext(Dispatchers.IO) { dao.getAll() } }.size)
        } finally {
            server.stop()
            LLConfiguration.singleton = LLConfiguration()
        }
    }

    @Test
    fun aPOITappedOnTheMapAndATapOnItsPhoneAreQueuedAsUserInitiated() {
        // The server type and the injector are set after TestVenue.configure, so the injector is
        // built against a configuration that already uses PRODUCTION.
        TestVenue.configure()
        LLConfiguration.singleton.analyticsServerType = AnalyticsServerType.PRODUCTION
        LLPrivateDependencyInjector.singleton = LLPrivateDependencyInjector()
        try {
            val venue = TestVenue.venueListEntry()
            val fragment = TestVenue.hostFragment()
            fragment.showVenue("iad", venue.assetVersion, venue.files)
            val state = { fragment.llViewModel.llState.value }
            // The map must be initialised and have its POIs before a POI's position can be
            // projected to screen coordinates.
            idleUntil { state()?.isInitialized == true && state()?.pois != null }
            val poi = state()!!.pois!!.single { it.id == "iad-1001" }
            val onScreen = fragment.llViewModel.mapboxMap.projection.toScreenLocation(poi.latLng)
            val mapView = fragment.requireView().findViewById<ViewGroup>(R.id.llMapViewContainer).getChildAt(0)
            // A down and an up at the same screen point, 10 ms apart, make a tap on the map view
            // (the container's first child). That tap selects the POI and opens its view.
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, onScreen.x, onScreen.y, 0))
            mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, onScreen.x, onScreen.y, 0))
            idleUntil { state()!!.isPOIViewDisplayed }
            fragment.requireView().findViewById<View>(R.id.llPOIPhone).performClick()

            val dao = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AnalyticsDatabase::class.java, "events").build().analyticsEventDao()
            val queued = { runBlocking(Dispatchers.IO) { dao.getAll() }.map { JSONObject(it.jsonString) } }
            // Returns the initiation of the latest queued event of the given type, or null while
            // none is queued, so idleUntil waits until both types exist.
            val initiation = { type: String -> queued().lastOrNull { it.getString("_eventType") == type }?.getString("initiation") }
            idleUntil { initiation("entityView") != null && initiation("externalAction") != null }
            assertEquals("user", initiation("entityView"))
            assertEquals("user", initiation("externalAction"))
        } finally {
            LLConfiguration.singleton = LLConfiguration()
        }
    }
}
