/*
 * Robolectric tests of the positioning SDK's singleton, run against the test application. They
 * cover start-up state, an injected location reaching a position listener, a parcel round trip of
 * CalculatedLocation, geofence enter and exit for a trigger POI, and level order. NAME_ASCENDING
 * makes a_startReachesRunningAndTellsListeners run first: it empties the static instance so that
 * its listener sees the switch to RUNNING. Later tests reach the instance again through pointr().
 * The position and geofence tests remove their listeners before asserting, so nothing they
 * register outlives them.
 */
package com.brabevel.core.management

import android.os.Parcel
import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.PositioningTypes
import org.junit.Assert.assertEquals
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class PointrTest {

    /**
     * Calls start() on every use, so each test that touches managers or venues works on a started
     * instance.
     */
    private fun pointr(): Pointr = Pointr.with(RuntimeEnvironment.getApplication()).also { it.start() }

    /**
     * first() throws NoSuchElementException if the loaded data has no venue, facility or level.
     */
    private fun firstLevel(): Level =
        pointr().venueFacilityManager.venues.first().facilities.first().levels.first()

    @Test
    fun a_startReachesRunningAndTellsListeners() {
        val states = mutableListOf<Pointr.State>()
        // Pointr is one per process: another test class may have started it already.
        Pointr::class.java.getDeclaredField("pointr").apply { isAccessible = true }.set(null, null)
        val pointr = Pointr.with(RuntimeEnvironment.getApplication())
        // The listener is registered before start() so it is present for the switch to RUNNING.
        // last() checks only the final state reported, whatever came before it.
        pointr.addListener(PointrListener { states.add(it) })
        pointr.start()
        assertEquals(Pointr.State.RUNNING, pointr.state)
        assertEquals(Pointr.State.RUNNING, states.last())
    }

    @Test
    fun injectedLocationReachesPositionListenerWithItsLevel() {
        val level = firstLevel()
        val received = mutableListOf<CalculatedLocation?>()
        val listener = object : PositionListener() {
            override fun onPositionManagerCalculatedLocation(calculatedLocation: CalculatedLocation?) {
                received.add(calculatedLocation)
            }
        }
        val positionManager = pointr().positionManager as PositionManagerImpl
        positionManager.addListener(listener)
        // The 7-argument Java copy keeps x, y and every default and sets only facility and level,
        // so venue stays null.
        positionManager.injectLocation(CalculatedLocation(0.3f, 0.4f).copy(null, null, null, null, null, level.facility, level))
        // received is checked only after the listener is removed, so the fix must be delivered
        // during the injectLocation call itself.
        positionManager.removeListener(listener)

        // single() also fails unless the injection produced exactly one callback.
        assertEquals(0.3f, received.single()!!.x)
        assertEquals(level, received.single()!!.level)
    }

    @Test
    fun aCalculatedLocationComesBackWholeFromAParcel() {
        val level = firstLevel()
        val location = CalculatedLocation(0.3f, 0.4f, venue = level.facility!!.venue, facility = level.facility, level = level,
            state = CalculatedLocation.LocationState.FADED, accuracy = 2.5f, orientation = 90f)
        val parcel = Parcel.obtain()
        // writeParcelable writes the class name before the object, so readParcelable needs a class
        // loader that can find CalculatedLocation before it calls CREATOR.
        parcel.writeParcelable(location, 0)
        parcel.setDataPosition(0)
        val read = parcel.readParcelable<CalculatedLocation>(CalculatedLocation::class.java.classLoader)
        parcel.recycle()

        // Data-class equality compares all thirteen constructor properties, so this checks that
        // every field survived, including the enums that were written by name.
        assertEquals(location, read)
    }

    @Test
    fun walkingIntoAndOutOfATriggerPoiCallsEnterAndExit() {
        val level = firstLevel()
        val events = mutableListOf<Pair<String, Poi?>>()
        val listener = object : GeofenceManager.Listener {
            override fun onGeofenceManagerEnterFacility(facility: Facility) {}
            override fun onGeofenceManagerExitFacility(facility: Facility) {}
            override fun onGeofenceManagerEnterTriggerPoi(poi: Poi?) { events.add("enter" to poi) }
            override fun onGeofenceManagerExitTriggerPoi(poi: Poi?) { events.add("exit" to poi) }
            override fun onGeofenceManagerGeofenceTriggered(geofenceEvent: GeofenceEvent?) {}
        }
        val positionManager = pointr().positionManager as PositionManagerImpl
        fun walkTo(x: Float, y: Float) =
            positionManager.injectLocation(CalculatedLocation(x, y).copy(null, null, null, null, null, level.facility, level))
        // This first step, outside the zone, happens before the listener is added, so only the
        // entry and exit below are recorded.
        walkTo(0.1f, 0.1f)
        pointr().geofenceManager.addListener(listener)
        // (0.525, 0.325) lies inside the trigger POI's area in this venue data, and the step back
        // to (0.1, 0.1) leaves it again.
        walkTo(0.525f, 0.325f)
        walkTo(0.1f, 0.1f)
        pointr().geofenceManager.removeListener(listener)

        assertEquals(listOf("enter", "exit"), events.map { it.first })
        assertEquals("Welcome Zone", events[0].second!!.name)
        assertEquals("https://example.com/offers/welcome", events[0].second!!.extraData["Url"])
        assertEquals(events[0].second, events[1].second)
    }

    @Test
    fun facilityLevelsComeBackInOrder() {
        val facility = pointr().venueFacilityManager.getFacility("iad-main")
        // Levels come back ordered by index, with their titles in the same order.
        assertEquals(listOf(0, 1), facility.levels.map { it.index })
        assertEquals(listOf("iad-main-arrivals", "iad-main-departures"), facility.levels.map { it.title })
    }

    /**
     * Gives empty bodies to the callbacks these tests ignore, so a subclass overrides only
     * onPositionManagerCalculatedLocation.
     */
    private abstract class PositionListener : PositionManager.Listener {
        override fun onPositionManagerDetectedPositionLevelChange(level: Level) {}
        override fun onPositionManagerPositionIsFading() {}
        override fun onPositionManagerPositionIsLost() {}
        override fun onPositionManagerPositioningServiceStateChangedTo(positioningServiceState: PositioningTypes.PositioningServiceState?) {}
    }
}
