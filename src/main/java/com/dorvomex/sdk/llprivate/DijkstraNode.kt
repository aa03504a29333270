/*
 * Mutable per-node search record: starts unknown, at Double.MAX_VALUE transit time, with no
 * predecessor.
 */
package com.dorvomex.sdk.llprivate

internal data class DijkstraNode(
    val navNode: NavNode,
    var known: Boolean = false,
    var transitTime: Double = Double.MAX_VALUE,
    var previousDijkstraNode: DijkstraNode? = null
)
