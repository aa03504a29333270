package com.dorvomex.sdk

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

    /**
     * Works only if getDirections calls back before it returns. Otherwise result stays null and
     * the !! throws. A failure is rethrown into the test.
     */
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
        assertFalse(direct.isNoRouteFound())
        val steps = direct.segments(Locale.US).map { it.instruction }
        assertTrue(steps.toString(), steps.any { it.startsWith("Take the elevator up") || it.startsWith("Take the stairs up") })
        assertEquals("Potomac News & Gifts", direct.segments(Locale.US).last().destination)
        // The same request on the same database gives an equal path, so routing here is
        // repeatable.
        assertEquals(direct, directions(db, "iad-0001", "iad-1001", LLNavAccessibilityType.Direct))

        // The accessible route must still change level by elevator, and no step may mention
        // stairs.
        val accessible = directions(db, "iad-0001", "iad-1001", LLNavAccessibilityType.Accessible)
        val accessibleSteps = accessible.segments(Locale.US).map { it.instruction }
        assertTrue(accessibleSteps.toString(), accessibleSteps.any { it.startsWith("Take the elevator up") })
        assertFalse(accessibleSteps.toString(), accessibleSteps.any { it.contains("stairs") })
    }
}
