/*
 * Holds search state, mapping each NavNode to its DijkstraNode, plus a priority queue.
 */
package com.dorvomex.sdk.llprivate

import java.util.PriorityQueue

internal data class DijkstraData(
    val dijkstraNodes: Map<NavNode, DijkstraNode>,
    val priorityQueue: PriorityQueue<DijkstraNode> = PriorityQueue(dijkstraNodes.size, TransitTimeComparator())
)
