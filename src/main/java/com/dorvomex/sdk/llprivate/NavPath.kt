/*
 * A route made of ordered edges. Its waypoints are derived once at construction, and its total
 * time sums each edge's effective transit time.
 */
package com.dorvomex.sdk.llprivate

data class NavPath(val navEdges:List<NavEdge>) {
    val wayPoints: List<NavNode> = navPathToNavNodeList(this)

    fun passesThroughSecurityCheckpoint():Boolean {
        return navEdges.any { it.isSecurityCheckpoint && (it.poi != null) }
    }

    fun transitTime():Double {
        return navEdges.sumOf { it.effectiveTransitTime() }
    }

    override fun toString():String {
        return "${navEdges.size} edges/${this.transitTime()} min"
    }
}
