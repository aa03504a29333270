/*
 * Finds the fastest route between two navigation nodes over directed edges using Dijkstra's
 * algorithm. findShortestPath blocks its caller and runs findShortestPathSuspend on
 * Dispatchers.Default, by way of findShortestPathSuspendOnBackgroundThread. The search gives every
 * node a DijkstraNode through initDijkstraData and indexes edges by origin and by hash id. It then
 * repeatedly takes a node from the priority queue, relaxes that node's unknown neighbors and
 * re-queues them, until the destination is taken. The route is rebuilt from the
 * previousDijkstraNode links, and every return logs the elapsed time, with EMPTY_NAV_PATH returned
 * when there are no nodes or the queue runs dry.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import com.dorvomex.sdk.llprivate.ConstantsKt.*

internal fun getNeighborDijkstraNodes(
    currentNavNode: NavNode,
    navEdgesByOrigin: Map<NavNode, List<NavEdge>>,
    dijkstraData: DijkstraData
) : List<DijkstraNode> {
    // An origin with no outgoing edges yields no neighbors rather than failing.
    val navEdges = if (navEdgesByOrigin.containsKey(currentNavNode)) navEdgesByOrigin.getValue(currentNavNode) else emptyList()
    val neighborNavNodes = navEdges.map { it.destinationNavNode }
    // getValue throws if an edge points at a node that is not in the navNodes list given to
    // initDijkstraData.
    val neighborDijkstraNodes = neighborNavNodes.map {
        // Neighbors are Dijkstra nodes, not Navigation nodes: each one tracks its Navigation node's transit time and previous node.
        dijkstraData.dijkstraNodes.getValue(it)
    }
    return neighborDijkstraNodes
}

// Blocks the calling thread until the shortest path is found.
internal fun findShortestPath(
    navNodes: List<NavNode>,
    navEdges: List<NavEdge>,
    originNavNode: NavNode,
    destinationNavNode: NavNode
) : NavPath {
    // runBlocking returns only after the awaited async child has produced the path.
    return runBlocking {
        val navPath = this.async {
            return@async (findShortestPathSuspendOnBackgroundThread(navNodes, navEdges, originNavNode, destinationNavNode))
        }
        return@runBlocking (navPath.await())
    }
}

internal suspend fun findShortestPathSuspend(
    navNodes: List<NavNode>,
    navEdges: List<NavEdge>,
    originNavNode: NavNode,
    destinationNavNode: NavNode
) : NavPath {
    // Wall-clock milliseconds, used only for the timing log.
    val startTime: Long = Calendar.getInstance().timeInMillis
    if (navNodes.isEmpty()) {
        logCalculationTime(
            startTime,
            originNavNode,
            destinationNavNode,
            navEdges
        )
        return (EMPTY_NAV_PATH)
    }
    // The origin starts at 0.0 and every other node at Double.MAX_VALUE, with all of them already
    // in the queue.
    val dijkstraData = initDijkstraData(navNodes, originNavNode)
    val navEdgesByOrigin = indexNavEdgesByOrigin(navEdges)
    val navEdgesByHashId = indexNavEdgesByHashId(navEdges)

    if (dijkstraData.priorityQueue.isEmpty()) {
        logCalculationTime(
            startTime,
            originNavNode,
            destinationNavNode,
            navEdges
        )
        return (EMPTY_NAV_PATH)
    }
    var currentDijkstraNode = dijkstraData.priorityQueue.remove()
    currentDijkstraNode.known = true

    // If the origin equals the destination, the loop is skipped and the path has no edges.
    while (destinationNavNode != currentDijkstraNode.navNode) {
        val neighborDijkstraNodes = getNeighborDijkstraNodes(
            currentDijkstraNode.navNode,
            navEdgesByOrigin,
            dijkstraData
        )
        for (neighborDijkstraNode in neighborDijkstraNodes) {
            if (!neighborDijkstraNode.known) {
                // Looks up the edge weight by the hash of the (current, neighbor) pair; getValue
                // throws if no such edge was indexed.
                val transitTime =
                    makeClosedEdgesTheSlowestOptionButNotInfinitelySlow(navEdgesByHashId.getValue(navEdgeHashId(currentDijkstraNode.navNode, neighborDijkstraNode.navNode)))
                val possibleTransitTime = currentDijkstraNode.transitTime + transitTime
                // Example: with the current node at 5.0 and an edge of 3.0, a neighbor at
                // Double.MAX_VALUE drops to 8.0; an unreached current node at MAX_VALUE plus a
                // small time rounds back to MAX_VALUE, so nothing is updated.
                if (possibleTransitTime < neighborDijkstraNode.transitTime) {
                    neighborDijkstraNode.transitTime = possibleTransitTime
                    neighborDijkstraNode.previousDijkstraNode = currentDijkstraNode
                    // Delete and re-insert so the priority queue picks up the node's changed key.
                    reprioritizeQueueAfterTransitTimeUpdatedForNode(
                        dijkstraData,
                        neighborDijkstraNode
                    )
                }
            }
            // Suspends once per neighbor so cancellation and other coroutines on the dispatcher
            // can run during long searches.
            yield()
        }
        // An empty queue before the destination is taken gives EMPTY_NAV_PATH, for example when
        // the destination is not among navNodes.
        if (dijkstraData.priorityQueue.isEmpty()) {
            logCalculationTime(
                startTime,
                originNavNode,
                destinationNavNode,
                navEdges
            )
            return (EMPTY_NAV_PATH)
        }
        currentDijkstraNode = dijkstraData.priorityQueue.remove()
        currentDijkstraNode.known = true
    }

    val navPath = pathFromOriginToDestination(
        navEdges,
        originNavNode,
        currentDijkstraNode
    )
    Log.d("dorvomex", "Dijkstra's Shortest Path: |"+navPath+"| |"+navEdgesToString(navPath)+"|")
    logCalculationTime(
        startTime,
        originNavNode,
        destinationNavNode,
        navEdges
    )
    return (navPath)
}

internal suspend fun findShortestPathSuspendOnBackgroundThread(
    navNodes: List<NavNode>,
    navEdges: List<NavEdge>,
    originNavNode: NavNode,
    destinationNavNode: NavNode
) : NavPath = coroutineScope {
    return@coroutineScope (withContext(Dispatchers.Default) {
        return@withContext (findShortestPathSuspend(navNodes, navEdges, originNavNode, destinationNavNode))
    })
}

internal fun initDijkstraData(navNodes: List<NavNode>, originNavNode: NavNode): DijkstraData {
    // Keys use NavNode equality, so duplicate nodes collapse into one entry.
    val dijkstraNodes = navNodes.associateWith {
        DijkstraNode(
            it,
            false,
            if (originNavNode == it) 0.0 else Double.MAX_VALUE,
            null
        )
    }

    val dijkstraData = DijkstraData(dijkstraNodes)
    dijkstraData.priorityQueue.addAll(dijkstraNodes.values)
    return dijkstraData
}

private fun logCalculationTime(
    startTime: Long,
    originNavNode: NavNode,
    destinationNavNode: NavNode,
    navEdges: List<NavEdge>
) {
    val endTime = Calendar.getInstance().timeInMillis
    val timeToFindShortestPathInMsecs = endTime - startTime
    Log.d(
        "dorvomex",
        "Navigation path calculation: Dijkstra's Algorithm for finding shortest path from |$originNavNode| to |$destinationNavNode| took |"+timeToFindShortestPathInMsecs+"| milliseconds with navigation graph of |"+navEdges.size+"| edges"
    )
}

internal fun pathFromOriginToDestination(
    navEdges: List<NavEdge>,
    originNavNode: NavNode,
    destinationDijkstraNode: DijkstraNode
) : NavPath {
    val pathNavEdges = mutableListOf<NavEdge>()
    var dijkstraNode = destinationDijkstraNode
    // Stops at the origin, or at a node with no predecessor when the chain does not reach the
    // origin.
    while (dijkstraNode.navNode != originNavNode && dijkstraNode.previousDijkstraNode != null) {
        val dijkstraNodePrev = dijkstraNode.previousDijkstraNode!!
        // Each step searches the full edge list for the edge that runs from the predecessor into
        // the current node.
        val navEdge = findNavEdgeByOriginAndDestination(navEdges,
            dijkstraNodePrev.navNode, dijkstraNode.navNode)
        // Edges are added from the destination back toward the origin; the returned path turns
        // them round to run from the origin.
        pathNavEdges.add(navEdge)
        dijkstraNode = dijkstraNode.previousDijkstraNode!!
    }
    return NavPath(pathNavEdges.reversed())
}

/**
 * Removing and re-adding is how the queue reorders a node whose transit time dropped.
 */
private fun reprioritizeQueueAfterTransitTimeUpdatedForNode(
    dijkstraData: DijkstraData,
    neighborDijkstraNode: DijkstraNode
) {
    dijkstraData.priorityQueue.remove(neighborDijkstraNode)
    dijkstraData.priorityQueue.add(neighborDijkstraNode)
}
