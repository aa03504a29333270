/*
 * Checks that a latitude and longitude inside the facility "iad-main" convert to the expected
 * facility X and Y coordinates.
 */
package com.brabevel.core.util

import com.brabevel.core.dataaccess.models.geofence.LatLon
import com.brabevel.core.management.Pointr
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GeometryUtilsTest {

    /**
     * Each call passes the test's application to Pointr.with and starts the result.
     */
    private fun pointr(): Pointr = Pointr.with(RuntimeEnvironment.getApplication()).also { it.start() }

    @Test
    fun latLonBecomesXYThroughTheFacilityCorners() {
        val facility = pointr().venueFacilityManager.getFacility("iad-main")!!
        val point = GeometryUtils.INSTANCE.getPointrCoordinatesFromLatLngForFacility(LatLon(38.95335, -77.4479), facility)
        // Expected within 0.001, for x and for y.
        assertEquals(0.525f, point.x, 0.001f)
        assertEquals(0.325f, point.y, 0.001f)
    }
}
