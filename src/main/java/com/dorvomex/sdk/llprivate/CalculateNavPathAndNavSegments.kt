/*
 * For each accessibility type, finds a shortest path from the state's origin to its destination
 * and derives its segments, storing both in the caller's maps under that type. The nav graph is
 * built once as a deferred value, and every per-type coroutine awaits it. The graph is reused from
 * state when both nodes and edges are present and is otherwise loaded from the POIs. The function
 * returns once the coroutines are launched, so the maps fill in as each one completes.
 */
package com.dorvomex.sdk.llprivate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.util.Locale

private suspend fun LLViewModel.buildNavGraph(
): Pair<List<NavNode>?, List<NavEdge>?> {
    val navNodesAlreadyLoadedOrNull = llState.value!!.navNodes
    val navEdgesAlreadyLoadedOrNull = llState.value!!.navEdges
    // The graph is reused only if both halves are present; otherwise it is loaded again from the
    // POIs, which must be non-null.
    return if (navNodesAlreadyLoadedOrNull != null && navEdgesAlreadyLoadedOrNull != null) {
        Pair(navNodesAlreadyLoadedOrNull, navEdgesAlreadyLoadedOrNull)
    } else {
        val pois = llState.value!!.pois
        loadNavGraphIntoLLState(pois!!)
    }
}

internal fun LLViewModel.calculateNavPathAndNavSegments(
    coroutineScope: CoroutineScope,
    llAction: LLAction,
    allNavAccessibilityTypes: Array<NavAccessibilityType>,
    navPathsByNavAccessibilityType: MutableMap<NavAccessibilityType, NavPath>,
    navSegmentsByNavAccessibilityType: MutableMap<NavAccessibilityType, List<NavSegment>>,
) {
    // Started once with async so that all of the launches below share one graph build.
    val navGraph = coroutineScope.async {
        buildNavGraph()
    }
    val selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>> =
        if (llAction == LLAction.CalculateNavPathForNavigationSecurityLaneSelectionStart) {
            // A security lane selection uses every queue type of the venue with all of its subtypes
            // instead of the selected ones.
            llState.value!!.venue!!.queueTypes.associateWith { it.queueSubtypes }
        } else {
            llState.value!!.selectedQueueSubtypes
        }
    allNavAccessibilityTypes.forEach { navAccessibilityType ->
        coroutineScope.launch(llFaultTolerantCoroutineExceptionHandler) {
            // Awaiting the same deferred twice gives the same finished pair, and a null half
            // throws inside this launch.
            val navNodes = navGraph.await().first!!
            val navEdges = navGraph.await().second!!
            val navEdgesFiltered = llState.value!!.navEdgesFiltered
            val origin = llState.value!!.origin!!
            val destination = llState.value!!.destination!!
            val navPath = findShortestPathForQueueSubtypesAndAccessibilityType(
                navNodes, navEdges, navEdgesFiltered, origin, destination,
                selectedQueueSubtypes,
                navAccessibilityType,
                cacheNavEdgesFilteredFunction
            )
            // Segment text uses the device's default locale.
            val navSegments =
                deriveNavSegmentsFromNavPath(
                    llState.value!!.origin!!,
                    llState.value!!.destination!!,
                    navPath,
                    Locale.getDefault()
                )
            // Each coroutine writes only its own accessibility type's key.
            navPathsByNavAccessibilityType[navAccessibilityType] = navPath
            navSegmentsByNavAccessibilityType[navAccessibilityType] = navSegments
        }
    }
}
