/*
 * Starts a path session in the "iad" venue from an injected location on its first level to a gate
 * POI. It then checks the directions and nodes of the computed path. The location is injected into
 * the position manager before startPathSession, so the path starts from there.
 */
package com.brabevel.core.pathfinding

import com.brabevel.core.management.Pointr
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.pathfinding.model.PathDirectionType
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.positioning.model.CalculatedLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PathManagerTest {

    @Test
    fun pathFromArrivalsToTheGateTakesTheLiftAndPassesSecurity() {
        val pointr = Pointr.with(RuntimeEnvironment.getApplication()).also { it.start() }
        val venue = pointr.venueFacilityManager.getVenue("iad")!!
        // The start level is the first level of the venue's first facility. The start position is
        // injected at (0.3, 0.75) on it, together with its facility.
        val arrivals = venue.facilities.first().levels.first()
        (pointr.positionManager as PositionManagerImpl).injectLocation(
            CalculatedLocation(0.3f, 0.75f).copy(null, null, null, null, null, arrivals.facility, arrivals))
        // The destination gate is looked up by its identifier within the same venue.
        val gate = pointr.poiManager.getPoiByIdentifier(venue, "iad-1005")!!

        val session = pointr.pathManager.startPathSession(gate)
        // The path is expected to be computed synchronously, because currentPath is read right
        // after the session starts.
        val path = session.currentPath!!
        assertEquals(PathSessionState.Active, session.state)
        // The first direction is a level change by lift, and the last is the destination.
        assertEquals(PathDirectionType.LevelChange, path.directions.first().directionType)
        assertEquals(NodeType.Lift, path.directions.first().nodeType)
        assertEquals(true, path.nodes.any { it.type == NodeType.SecurityControl })
        assertEquals(PathDirectionType.Destination, path.directions.last().directionType)
    }
}
