/*
 * Robolectric tests of the app's map screen, which shows a maps fragment fed with positions from
 * the positioning SDK. Before each test the process providers are created and a stub venue server
 * starts. After each test the screen goes through pause, stop and destroy, the async event
 * listener is cleared and the server stops. mapScreen builds MainActivity, builds the map screen
 * from the activity intent that MainActivity started next, and waits up to 20 s for the start-up
 * overlay to go. The tests check levels, Back navigation, permission prompts, the rate limit on
 * positions and the once-a-minute trigger notification.
 */
package com.minelio.custmobile.ui.maps

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.app.AlertDialog
import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.positioning.model.CalculatedLocation
import com.minelio.custmobile.database.NotificationEntity
import org.robolectric.shadows.ShadowDialog
import com.dorvomex.sdk.llprivate.LLActionFinish
import com.dorvomex.sdk.llprivate.LLActionStart
import com.dorvomex.sdk.llprivate.LLOnAsyncEventListener2
import com.dorvomex.sdk.llprivate.llPrivateDI
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.minelio.custmobile.MainActivity
import com.minelio.custmobile.ProcessStart
import com.minelio.custmobile.R
import com.minelio.custmobile.utils.LocationPopup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.venueserver.VenueServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {
    private lateinit var server: VenueServer

    @Before
    fun serveVenue() {
        ProcessStart.createProviders()
        // Kept so that stop() can shut the server down after every test.
        server = ProcessStart.serveVenue()
    }

    /**
     * Nullable so that stop() can still run when a test fails before the screen is built.
     */
    private var screen: org.robolectric.android.controller.ActivityController<MapsActivity>? = null
    private lateinit var main: MainActivity

    @After
    fun stop() {
        // the positioning SDK is one per process: the screen leaves it as on a device, by onDestroy
        screen?.pause()?.stop()?.destroy()
        // Cleared so that a listener one test sets cannot fire during the next test.
        llPrivateDI().onAsyncEventListener = null
        server.stop()
    }

    /** The app's start (MainActivity opens the map tab), then the map screen it starts. */
    private fun mapScreen(poiId: String? = null): MapsActivity {
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Robolectric records the activity MainActivity tried to start instead of starting it, and
        // the map screen is built here from that recorded intent.
        val intent = shadowOf(main).nextStartedActivity
        poiId?.let { intent.putExtra("argument", it) } // as the shop details' locate button sends it
        screen = Robolectric.buildActivity(MapsActivity::class.java, intent).setup()
        val maps = screen!!.get()
        val overlay = maps.findViewById<View>(R.id.initializationAnimationViewBackground)
        // Polls in 10 ms steps, advancing the main looper and sleeping in real time, until the
        // overlay stops being visible or 20 s pass. A timeout is not an error here; the later
        // assertions catch it.
        val end = System.currentTimeMillis() + 20_000
        while (overlay.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return maps
    }

    private fun MapsActivity.mapFragment() =
        supportFragmentManager.findFragmentById(R.id.llLocusMapsFragment) as LLLocusMapsFragment

    @Test
    fun showsTheSelectedAirportsVenueAndHidesTheOverlay() {
        val maps = mapScreen()
        // INVISIBLE, not GONE, is the state the screen leaves the overlay in.
        assertEquals(View.INVISIBLE, maps.findViewById<View>(R.id.initializationAnimationViewBackground).visibility)
        val style = maps.mapFragment().llViewModel.mapboxMap.style!!
        assertTrue(style.layers.any { it.id == "level" })
        val level = style.sources.single { it.id == "llOrdinalSource" } as GeoJsonSource
        // The ordinal source holds level features, and one of them must carry the departures
        // level's id.
        assertTrue(level.featureCollection.features()!!.any { it.getStringProperty("id") == "iad-main-departures" })
    }

    @Test
    fun theLevelStatusShowsTheDefaultLevelAtStart() {
        val maps = mapScreen()
        assertEquals("IAD Departures Security and gates, Main Terminal", maps.findViewById<TextView>(R.id.llLevelStatusTextView).text.toString())
    }

    @Test
    fun theMapOpensOnItsArgumentsPoiAndBackEmptiesTheMapBackStackFirst() {
        val maps = mapScreen("iad-1001")
        // One second of main-looper time lets the screen finish selecting the POI named by the
        // argument.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val map = maps.mapFragment()
        assertEquals("iad-1001", map.llViewModel.llState.value!!.selectedPOI!!.id)
        assertTrue(map.hasBackStackItems())
        // The first Back only pops the map fragment's own back stack, and the second finishes the
        // activity.
        maps.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!map.hasBackStackItems() && !maps.isFinishing)
        maps.onBackPressed()
        assertTrue(maps.isFinishing)
    }

    @Test
    fun aNewIntentToTheOpenMapGivesItsPoiArgument() {
        val maps = mapScreen()
        // newIntent delivers the intent to the screen that is already running, and argumentValue
        // must be taken from it.
        screen!!.newIntent(Intent(maps, MapsActivity::class.java).putExtra("argument", "iad-1001"))
        assertEquals("iad-1001", maps.argumentValue)
    }

    @Test
    fun backOnTheMapLeavesNoShopsListUnderTheMapTab() {
        val maps = mapScreen()
        maps.onBackPressed()
        assertTrue(maps.isFinishing && main.isFinishing) // the launch's MainActivity is not left behind
    }

    @Test
    fun theLocationPopupAsksForNotificationsWithTheLocationThenForBackgroundLocationOnItsOwn() {
        val maps = mapScreen()
        // Taps the positive button of the latest dialog that carries the location popup's title,
        // then runs the main looper so the permission request goes out.
        fun tapOk() {
            ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>()
                .last { shadowOf(it).title.toString() == maps.getString(R.string.location_popup_title) }
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        tapOk()
        // The first prompt asks for fine location and notifications together.
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(maps).lastRequestedPermission.requestedPermissions.toList())
        // API 30+ ignores background location asked together with fine location
        shadowOf(maps.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With fine location already granted, a second popup must ask for background location
        // alone.
        LocationPopup(maps).show()
        tapOk()
        assertEquals(listOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            shadowOf(maps).lastRequestedPermission.requestedPermissions.toList())
    }

    @Test
    fun backAfterATypedAndClearedSearchReachesTheMainScreenThenLeavesTheMap() {
        val maps = mapScreen()
        val search = maps.findViewById<EditText>(R.id.llSearchEditText)
        search.requestFocus()
        search.setText("coffee")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        search.setText("")
        var starts = 0 // a Back that never returns fails here instead of hanging
        llPrivateDI().onAsyncEventListener = object : LLOnAsyncEventListener2 {
            // Each async start raises the counter, so a Back that keeps restarting actions fails
            // on the 1000th start.
            override fun onStart(actionStart: LLActionStart) = check(++starts < 1000) { "Back does not return" }
            override fun onFinish(actionFinish: LLActionFinish) {}
        }
        // After the search is cleared, the first Back must empty the map's back stack and keep the
        // screen open.
        maps.onBackPressed()
        assertTrue(!maps.mapFragment().hasBackStackItems() && !maps.isFinishing)
        maps.onBackPressed()
        assertTrue(maps.isFinishing)
    }

    /** A position on the arrivals level (x, y across the facility's map) given to the positioning SDK. */
    private fun walkTo(x: Float, y: Float) {
        val pointr = Pointr.getPointr()!!
        val level = pointr.venueFacilityManager.venues.first().facilities.first().levels.first()
        (pointr.positionManager as PositionManagerImpl)
            .injectLocation(CalculatedLocation(x, y).copy(null, null, null, null, null, level.facility, level))
        // 100 ms of main-looper time lets the injected position reach the map state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    @Test
    fun positionsOfTheAirportReachTheMapAtMostEvery500Ms() {
        val maps = mapScreen()
        val state = { maps.mapFragment().llViewModel.llState.value!! }
        Thread.sleep(600) // fixes in the screen's first 500 ms are dropped too
        walkTo(0.3f, 0.4f)
        val first = state().currentLocation!!
        assertEquals("iad-main-arrivals", first.level.id)
        // x moves from 0.3 to 0.6, but less than 500 ms after the first fix, so the map keeps the
        // first latLng.
        walkTo(0.6f, 0.4f) // within 500 ms: dropped
        assertEquals(first.latLng, state().currentLocation!!.latLng)
        Thread.sleep(600)
        // With a different prefix, a fix on this level is filtered out even though 500 ms have now
        // passed.
        maps.levelPrefix = "dca" // a level of another airport never reaches the map
        walkTo(0.6f, 0.4f)
        assertEquals(first.latLng, state().currentLocation!!.latLng)
        maps.levelPrefix = "iad"
        // The prefix matches again and the interval has passed, so the new x reaches the map.
        walkTo(0.6f, 0.4f)
        assertNotEquals(first.latLng, state().currentLocation!!.latLng)
    }

    @Test
    fun theTriggerPoiNotifiesOncePerMinute() {
        val maps = mapScreen()
        val description = "Information desk and arrivals offers."
        // Counts the shown AlertDialogs whose message is the trigger POI's description. Each check
        // compares the count with its value before the walk.
        val shown = { ShadowDialog.getShownDialogs().count { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == description } }
        val before = shown()
        walkTo(0.525f, 0.325f) // into the Welcome Zone
        val popup = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(before + 1, shown())
        assertEquals("Welcome Zone", shadowOf(popup).title.toString())
        assertEquals("Open link", popup.getButton(AlertDialog.BUTTON_NEUTRAL).text.toString())
        walkTo(0.1f, 0.1f)
        walkTo(0.525f, 0.325f) // within the minute: nothing
        assertEquals(before + 1, shown())
        // Rewrites the POI's stored time to 61 seconds ago, so the next entry counts as more than
        // a minute after the last notification.
        fun aMinuteLater() = maps.db.notificationDao().update(NotificationEntity("Welcome Zone", System.currentTimeMillis() - 61_000))
        walkTo(0.1f, 0.1f)
        aMinuteLater()
        walkTo(0.525f, 0.325f) // the popup still shows: updated, not shown twice
        assertEquals(before + 1, shown())
        popup.dismiss()
        walkTo(0.1f, 0.1f)
        aMinuteLater()
        walkTo(0.525f, 0.325f)
        // Once the popup is dismissed, the next entry after the minute shows a second popup.
        assertEquals(before + 2, shown())
        (ShadowDialog.getLatestDialog() as AlertDialog).dismiss()

        // in the background a system notification is posted instead
        maps.isBackgrounded = true
        walkTo(0.1f, 0.1f)
        aMinuteLater()
        walkTo(0.525f, 0.325f)
        assertEquals(before + 2, shown())
        // While backgrounded, the entry shows no new dialog and posts exactly one system
        // notification titled with the POI's name.
        val manager = maps.getSystemService(NotificationManager::class.java)
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Welcome Zone", shadowOf(posted).contentTitle.toString())
    }
}
