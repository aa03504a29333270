/*
 * Robolectric UI tests that start the example map-widget activity with location permissions
 * granted, let the main looper and background threads run, and then check what the widget shows or
 * does. Most tests rely on startExample and settle. settle alternates between advancing the paused
 * main looper's clock and sleeping the test thread, so that work posted to the main thread and
 * work on other threads both get time to finish. Positions come from injectLocation, which places
 * the device on the first level through PositionManagerImpl. The SDK singleton is reached through
 * its static accessor, and one test swaps it out by reflection and then restores it.
 */
package com.brabevel.core.map.widget

import android.Manifest
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.R
import com.brabevel.core.example.MapWidgetExampleActivity
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.PositionManager
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.internal.PinView
import com.brabevel.core.map.widget.mapview.PTRMapCanvas
import com.brabevel.core.map.widget.search.PTRSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapWidgetTest {
    /**
     * Kept so that a test can drive the activity through pause, stop, start and resume after
     * startExample.
     */
    private lateinit var controller: ActivityController<MapWidgetExampleActivity>

    private fun startExample(): MapWidgetExampleActivity {
        // Permissions are granted before the activity is built so that the widget's location
        // features are allowed during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // setup() runs create, start, post-create, resume and visible in that order.
        controller = Robolectric.buildActivity(MapWidgetExampleActivity::class.java).setup()
        return controller.get().also { settle() }
    }

    /**
     * Runs about two seconds in total. Each of the 20 rounds moves the main looper's clock on by
     * 100 ms, running whatever fell due, and then sleeps 100 ms of real time so work on other
     * threads can post back.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun levelText(activity: MapWidgetExampleActivity) =
        activity.findViewById<TextView>(R.id.selectedLevelTextView).text.toString()

    @Test
    fun widgetLoadsTheLevelWithItsTilesAndPoiMarkers() {
        val activity = startExample()
        val canvas = activity.findViewById<PTRMapCanvas>(R.id.pointrMapView)

        assertEquals("Level: iad-main-arrivals", levelText(activity))
        // A non-empty drawnTiles shows that the level's map was drawn as tiles. A PoiView child
        // shows that POI markers were added to the marker layout.
        assertTrue(canvas.tileCanvasViewGroup.drawnTiles.isNotEmpty())
        val markers = (0 until canvas.markerLayout.childCount).map { canvas.markerLayout.getChildAt(it) }
        assertTrue(markers.any { it is PoiView })
        // no AR module here: the AR button stays hidden
        assertTrue(activity.findViewById<View>(R.id.arButton).visibility != View.VISIBLE)
    }

    @Test
    fun choosingTheOtherLevelLoadsIt() = chooseTheOtherLevel(startExample())

    private fun chooseTheOtherLevel(activity: MapWidgetExampleActivity) {
        // Index 1 of the first facility's levels is the departures level in this data, as the
        // label assertion below confirms.
        val departures = Pointr.getPointr()!!.venueFacilityManager.venues.first().facilities.first().levels[1]

        // Once settled, both the level label and the map fragment's current level must follow
        // loadAndSet.
        activity.widget.loadAndSet(departures)
        settle()

        assertEquals("Level: iad-main-departures", levelText(activity))
        assertEquals(departures, activity.widget.mapFragment!!.getCurrentLevel())
    }

    @Test
    fun afterLeavingTheAppAndComingBackTheOtherLevelStillLoads() {
        val activity = startExample()
        // Pausing and stopping, then starting and resuming, imitate leaving the app and coming
        // back. The level change that follows must still complete.
        controller.pause().stop(); settle()
        controller.start().resume(); settle() // threw RejectedExecutionException
        chooseTheOtherLevel(activity)
    }

    @Test
    fun zoomingOrScrollingToNoDrawablesLeavesTheMapAsItIs() {
        val map = startExample().widget.mapFragment!!
        // The scale is read before the calls. An empty list of drawables gives nothing to fit, so
        // the scale must stay as it was.
        val scale = map.mapCanvas.scale

        map.zoomToMapDrawables(emptyList())
        map.scrollToMapDrawables(emptyList())
        settle()

        assertEquals(scale, map.mapCanvas.scale)
    }

    @Test
    fun zoomingToTwoNearbyPlacesZoomsInOnThem() {
        val map = startExample().widget.mapFragment!!
        // Tracking is turned off first so that location updates cannot move the camera between the
        // two scale reads.
        map.setMapTrackingMode(MapTrackingMode.NO_TRACKING)
        settle()
        val level = map.getCurrentLevel()
        val scale = map.mapCanvas.scale

        // The points are 0.1 apart in x and 0.05 in y in the map's 0-to-1 coordinates. Fitting so
        // small a box needs a larger scale than the starting view.
        map.zoomToLocations(listOf(Location(0.4f, 0.4f, level = level), Location(0.5f, 0.45f, level = level)))
        settle()

        assertTrue(map.mapCanvas.scale > scale) // they span a tenth of the map: it zoomed out
    }

    @Test
    fun afterChoosingTheOtherLevelOnlyItsPoiMarkersShow() {
        val activity = startExample()
        val map = activity.widget.mapFragment!!
        // The Welcome result is a POI on the first level, the one the geofence tests enter there,
        // so its highlight must not survive the level change.
        map.highlightMapDrawable(Pointr.getPointr()!!.poiManager.searchPois(activity.widget.currentVenue!!, "Welcome")!!.poiList.first())
        settle()
        activity.widget.loadAndSet(Pointr.getPointr()!!.venueFacilityManager.venues.first().facilities.first().levels[1])
        settle()

        val markers = map.mapCanvas.markerLayout.let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) } }
        // Getting exactly these three names in this order means every POI marker on the layout
        // belongs to the departures level. mapNotNull skips views that map to no Poi.
        assertEquals(listOf("Dulles Coffee Bar", "Security Checkpoint East", "Gate B1"),
            markers.mapNotNull { (map.mapDrawableHandler!!.getMapDrawableFromView(it) as? Poi)?.name })
    }

    /**
     * Places the device at (0.525, 0.7) on the first level with the given state. The 10-argument
     * Java copy sets venue, facility, level and state and keeps every other value.
     */
    private fun injectLocation(state: CalculatedLocation.LocationState) {
        val level = Pointr.getPointr()!!.venueFacilityManager.venues.first().facilities.first().levels.first()
        (Pointr.getPointr()!!.positionManager as PositionManagerImpl).injectLocation(CalculatedLocation(0.525f, 0.7f)
            .copy(null, null, null, null, level.facility!!.venue, level.facility, level, null, state, null))
        settle()
    }

    private fun firstResultRow(search: PTRSearchFragment): View {
        val list = search.requireView().findViewById<RecyclerView>(R.id.searchResultRecyclerView)
        // The list gets no layout pass from a parent here, so it is measured and laid out by hand
        // at 1000 by 2000 pixels to make it bind its first row.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return list.getChildAt(0)
    }

    @Test
    fun searchListsAPoiAndItsRowOpensThePoiDetails() {
        val activity = startExample()
        val search = activity.widget.searchFragment!!
        val buttons = ArrayList<View>()
        // FIND_VIEWS_WITH_CONTENT_DESCRIPTION matches on content description, and single() fails
        // if more than one view carries it.
        activity.window.decorView.findViewsWithText(buttons, "searchButton", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        buttons.single().performClick()
        settle()
        // Only the typed query drives the results; no submit action is sent.
        search.requireView().findViewById<EditText>(R.id.searchPoiEditText).setText("Welcome")
        settle()
        val row = firstResultRow(search)
        assertEquals("Welcome Zone", row.findViewById<TextView>(R.id.poiNameTextView).text.toString())
        row.performClick()
        settle()

        val details = activity.widget.mapFragment!!.getPoiDetailView()!!
        assertEquals(View.VISIBLE, details.visibility)
        assertEquals("Welcome Zone", details.findViewById<TextView>(R.id.poiNameTextView).text.toString())

        // the search button shows the same sheet again, and it still searches
        buttons.single().performClick()
        settle()
        search.requireView().findViewById<EditText>(R.id.searchPoiEditText).setText("Baggage")
        settle()
        assertEquals("Baggage Claim 1", firstResultRow(search).findViewById<TextView>(R.id.poiNameTextView).text.toString())
    }

    @Test
    fun aSearchSheetOpensOnItsGivenVenueAndTextAndASearchWithoutAVenueEndsItsLoading() {
        val activity = startExample()
        val venue = activity.widget.currentVenue!!
        // newInstance with a venue identifier and text opens the sheet already searching for that
        // text, with nothing typed.
        val given = PTRSearchFragment.newInstance(venue.internalIdentifier, "Baggage")
        given.show(activity.supportFragmentManager, "given")
        settle()
        assertEquals("Baggage Claim 1", firstResultRow(given).findViewById<TextView>(R.id.poiNameTextView).text.toString())

        val none = PTRSearchFragment.newInstance()
        none.show(activity.supportFragmentManager, "none")
        settle()
        // The static singleton field is made accessible so it can be emptied and then put back.
        val pointr = Pointr::class.java.getDeclaredField("pointr").apply { isAccessible = true }
        val running = pointr.get(null)
        pointr.set(null, null) // no venue known from positioning either
        // The finally block restores the running instance even if typing throws, so later tests in
        // the same process still find it.
        try {
            none.requireView().findViewById<EditText>(R.id.searchPoiEditText).setText("Baggage")
            // A real sleep is used rather than a looper idle because the search runs on another
            // thread while the singleton is null. settle runs only after the singleton is
            // restored.
            Thread.sleep(500) // the search's thread finds no venue
        } finally {
            pointr.set(null, running)
        }
        settle()
        // GONE shows that the search left its loading state even though it found no venue.
        assertEquals(View.GONE, none.requireView().findViewById<ProgressBar>(R.id.loadingIndicatorProgressView).visibility)
    }

    @Test
    fun navigatingToAPoiShowsThePathAndTheRouteSummary() {
        val activity = startExample()
        // A VALID fix is injected first so the route has a starting position.
        injectLocation(CalculatedLocation.LocationState.VALID)
        val map = activity.widget.mapFragment!!
        val poi = Pointr.getPointr()!!.poiManager.searchPois(activity.widget.currentVenue!!, "Baggage")!!.poiList.first()
        map.showPoiDetailView(PoiContainer(poi))
        settle()
        // Tapping the detail view's start button shows the route summary, which already holds the
        // computed path before navigation starts.
        map.getPoiDetailView()!!.findViewById<Button>(R.id.startOrFinishPathFindingButton).performClick()
        settle()

        val summary = activity.widget.routeSummaryFragment!!
        assertTrue(summary.isAdded)
        assertNotNull(summary.displayedPath)
        assertEquals("Baggage Claim 1", summary.requireView().findViewById<TextView>(R.id.destinationNameTextView).text.toString())
        // This second tap starts the session. The path view must then draw exactly one entry that
        // holds one non-empty list of points.
        summary.requireView().findViewById<View>(R.id.startPathFindingImageView).performClick()
        settle()
        assertNotNull(map.getCurrentPathSession()?.currentPath)
        assertTrue(map.mapCanvas.basicPathView.paths.single().paths!!.single()!!.isNotEmpty())
    }

    @Test
    fun trackingModeButtonCyclesItsModesAsTheLocationComesAndGoes() {
        val activity = startExample()
        val map = activity.widget.mapFragment!!
        val button = map.getMapTrackingModeButton()
        // Trace of the button state: 0 with no location; a VALID fix moves it to 2 with
        // LOCATION_TRACKING; clicks step it 2 to 3, 3 to 1 and 1 to 2; a LOST fix returns it to 0
        // with NO_TRACKING.
        assertEquals(0, button.state)

        injectLocation(CalculatedLocation.LocationState.VALID)
        assertEquals(MapTrackingMode.LOCATION_TRACKING, map.getCurrentMapTrackingMode())
        assertEquals(2, button.state)
        button.performClick(); settle()
        assertEquals(3, button.state)
        button.performClick(); settle()
        assertEquals(1, button.state)
        button.performClick(); settle()
        assertEquals(2, button.state)

        injectLocation(CalculatedLocation.LocationState.LOST)
        assertEquals(0, button.state)
        assertEquals(MapTrackingMode.NO_TRACKING, map.getCurrentMapTrackingMode())
    }

    @Test
    fun choosingABeaconInTheDebugToolPositionsTheDeviceAtIt() {
        val activity = startExample()
        val received = java.util.concurrent.CopyOnWriteArrayList<CalculatedLocation>() // filled on the simulation's thread
        val listener = object : PositionManager.Listener {
            override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation) { received.add(calculatedLocation) }
            override fun onPositionManagerDetectedPositionLevelChange(level: Level) {}
            override fun onPositionManagerPositionIsFading() {}
            override fun onPositionManagerPositionIsLost() {}
            override fun onPositionManagerPositioningServiceStateChangedTo(state: PositioningTypes.PositioningServiceState?) {}
        }
        // The B button searched for below is looked up only after the joystick is enabled and the
        // UI has settled.
        activity.widget.mapFragment!!.setJoystickEnabled(true)
        settle()
        val buttons = ArrayList<View>()
        // findViewsWithText matches any text that contains B, ignoring case, so the result is
        // narrowed to the one Button whose text is exactly B.
        activity.window.decorView.findViewsWithText(buttons, "B", View.FIND_VIEWS_WITH_TEXT)
        buttons.single { it is Button && it.text == "B" }.performClick()
        settle()
        val list = (activity.supportFragmentManager.findFragmentByTag("BeaconSelectionFragment") as BeaconSelectionFragment).recyclerView
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The listener is added just before the beacon row is tapped, so fixes that arrived
        // earlier are not in the list.
        Pointr.getPointr()!!.positionManager.addListener(listener)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.single { it.text.contains("Beacon Security") }.performClick()
        val end = System.currentTimeMillis() + 5000 // one simulation period
        // Polls every 50 ms for up to 5000 ms and stops early at the first fix. last() below takes
        // the latest fix collected.
        while (received.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        Pointr.getPointr()!!.positionManager.removeListener(listener)
        // The simulation's three tasks are cancelled so they stop producing positions after this
        // test.
        Pointr.getPointr()!!.simulationManager.run { locationTask.cancel(); tickTask.cancel(); beaconTask.cancel() }

        val position = received.last()
        // In this venue data the chosen beacon is on the departures level at (0.45, 0.5).
        assertEquals("iad-main-departures", position.level!!.title)
        assertEquals(0.45f, position.x)
        assertEquals(0.5f, position.y)
    }

    @Test
    fun presetConfigurationsKeepTheirMapFlagsThroughAParcel() {
        val parcel = Parcel.obtain()
        // Both configurations are written into one parcel back to back and read in the same order,
        // so each CREATOR read must consume exactly what its writeToParcel wrote.
        PTRMapWidgetConfiguration.mapOnlyConfiguration().writeToParcel(parcel, 0)
        PTRMapWidgetConfiguration.locationDisabledConfiguration().writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val mapOnly = PTRMapWidgetConfiguration.CREATOR.createFromParcel(parcel)
        val locationDisabled = PTRMapWidgetConfiguration.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        // Map-only keeps location, pathfinding and the tracking handler but drops the detail view,
        // the route header and the tracking button. Location-disabled turns off location,
        // pathfinding and the tracking handler.
        assertFalse(mapOnly.isPoiDetailViewEnabled || mapOnly.isRouteHeaderViewEnabled || mapOnly.isMapTrackingModeButtonEnabled)
        assertTrue(mapOnly.isLocationEnabled && mapOnly.isPathFindingEnabled && mapOnly.isMapTrackingModeHandlerEnabled)
        assertFalse(locationDisabled.isLocationEnabled || locationDisabled.isPathFindingEnabled || locationDisabled.isMapTrackingModeHandlerEnabled)
    }

    @Test
    fun aLocationDisabledMapShowsTheLocationOnceLocationIsEnabled() {
        val activity = startExample()
        val fm = activity.supportFragmentManager
        val container = activity.widget.id
        // The example's own widget is removed synchronously with commitNow before the new widget
        // is shown in the same container.
        fm.beginTransaction().remove(activity.widget).commitNow()
        val widget = PTRMapWidgetFragment.newInstance(PTRMapWidgetConfiguration.locationDisabledConfiguration()).show(fm, container)
        widget.loadAndSet(Pointr.getPointr()!!.venueFacilityManager.venues.first().facilities.first().levels.first())
        settle()
        val map = widget.mapFragment!!
        val markers = { map.mapCanvas.markerLayout.let { layout -> (0 until layout.childCount).map { layout.getChildAt(it) } } }
        injectLocation(CalculatedLocation.LocationState.VALID)
        // With location disabled, a VALID fix adds no PinView marker.
        assertFalse(markers().any { it is PinView })

        // Enabling the location update handler on its own must be enough for the next fix to show
        // the PinView.
        map.mapLocationUpdateHandler!!.setEnabled(true)
        injectLocation(CalculatedLocation.LocationState.VALID)

        assertTrue(markers().any { it is PinView })
    }
}
