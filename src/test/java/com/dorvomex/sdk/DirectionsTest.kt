/*
 * Tests the directions database and the merging of transit segments without showing a map.
 * directions turns the callback into a return value. It relies on the callback running before
 * getDirections returns: a result delivered later would leave it null and fail at the !!, and a
 * failure is rethrown inside the test.
 */
package com.dorvomex.sdk

import com.dorvomex.sdk.llprivate.NavSegment
import com.dorvomex.sdk.llprivate.NavSegmentType
import com.dorvomex.sdk.llprivate.consolidateTransportationStops
import com.dorvomex.sdk.llpublic.LLNavAccessibilityType
import com.dorvomex.sdk.llpublic.LLNavPath
import com.dorvomex.sdk.llpublic.LLNavigationDatabase
import com.dorvomex.sdk.llpublic.LLOnGetDirectionsCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** Headless directions over the served venue iad (arrivals and departures joined by an elevator and stairs). */
@RunWith(RobolectricTestRunner::class)
class DirectionsTest {

    private fun directions(db: LLNavigationDatabase, from: String, to: String, type: LLNavAccessibilityType): LLNavPath {
        var result: LLNavPath? = null
        db.getDirections("iad", from, to, type, mapOf(), object : LLOnGetDirectionsCallback {
            override fun successCallback(navPath: LLNavPath) { result = navPath }
            override fun failureCallback(throwable: Throwable) = throw throwable
        })
        return result!!
    }

    @Test
    fun routeBetweenLevelsTakesTheGraphsLevelChangeAndTheSameAgain() {
        TestVenue.configure()
        val db = LLNavigationDatabase()
        // Capital Travel Goods (arrivals) to Potomac News & Gifts (departures, past security)
        val direct = directions(db, "iad-0001", "iad-1001", LLNavAccessibilityType.Direct)
        // Instructions are checked by prefix so the wording after "up" can vary, and either the
        // elevator or the stairs is accepted for the direct route.
        assertFalse(direct.isNoRouteFound())
        val steps = direct.segments(Locale.US).map { it.instruction }
        assertTrue(steps.toString(), steps.any { it.startsWith("Take the elevator up") || it.startsWith("Take the stairs up") })
        assertEquals("Potomac News & Gifts", direct.segments(Locale.US).last().destination)
        // Asking the same question again must give an equal path, so the same input always routes
        // the same way.
        assertEquals(direct, directions(db, "iad-0001", "iad-1001", LLNavAccessibilityType.Direct))

        val accessible = directions(db, "iad-0001", "iad-1001", LLNavAccessibilityType.Accessible)
        val accessibleSteps = accessible.segments(Locale.US).map { it.instruction }
        assertTrue(accessibleSteps.toString(), accessibleSteps.any { it.startsWith("Take the elevator up") })
        // The accessible route must still change level by elevator and never mention stairs.
        assertFalse(accessibleSteps.toString(), accessibleSteps.any { it.contains("stairs") })
    }

    @Test
    fun threeTrainRidesBetweenWalksBecomeOneRideWithTheirTimeAndStops() {
        TestVenue.configure()
        // Only type, time and stop count matter here; the other NavSegment fields are empty,
        // false, zero or null.
        fun segment(type: NavSegmentType, time: Double, stops: Int) = NavSegment("", "", type, false, "", "", 0, time, stops, null)
        fun walk(time: Double) = segment(NavSegmentType.Walk, time, 0)
        val route = listOf(walk(1.0), segment(NavSegmentType.Train, 3.0, 1), walk(2.0), segment(NavSegmentType.Train, 4.0, 2),
            walk(1.5), segment(NavSegmentType.Train, 5.0, 3), walk(0.5))
        val rides = consolidateTransportationStops(route, Locale.US).filter { it.navSegmentType == NavSegmentType.Train }
        // The three rides merge into one: 3.0 + 4.0 + 5.0 = 12.0 minutes of time and 1 + 2 + 3 = 6
        // stops. The walks of 2.0 and 1.5 between the rides add nothing to the ride.
        assertEquals(listOf(12.0 to 6), rides.map { it.estimatedTime to it.stopsCount })
    }
}
