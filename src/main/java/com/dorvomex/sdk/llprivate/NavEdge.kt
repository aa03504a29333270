/*
 * A directed edge between two NavNodes with a base transit time, an edge type, an optional POI and
 * route flags. On security checkpoint edges that have a POI, the timing and queue classification
 * come from that POI.
 */
package com.dorvomex.sdk.llprivate

data class NavEdge(val originNavNode:NavNode, val destinationNavNode:NavNode, private val transitTime:Double, val navEdgeType:NavEdgeType, val poi: POI?, val isSecurityCheckpoint:Boolean, val isHighway:Boolean, val bezierPathDefinition:List<BezierDefinition>?) {
    /**
     * Returns transit time of the NavEdge,
     * using the POI's queue time (if available) for Security Checkpoints.
     */
    fun effectiveTransitTime(): Double {
        // Only checkpoint edges look at the POI. With no POI, or a POI whose time is not real or
        // has expired, the stored transitTime is returned. For example, a checkpoint edge whose
        // POI has a live queueTime of 12 yields 12.0 instead of its base time.
        if (this.isSecurityCheckpoint) {
            this.poi?.let { poi ->
                if (poi.timeIsRealAndNotExpired()) {
                    return poi.queueTime.toDouble()
                }
            }
        }
        return this.transitTime
    }

    val isAccessible:Boolean
        get() = NavEdgeType.isAccessible(navEdgeType)

    /**
     * Returns queue sub-type for a (security checkpoint) NavEdge when its available.
     */
    fun queueSubtype(): QueueSubtype? {
        // This stays null unless the edge is a checkpoint with a POI.
        var queueSubtype: QueueSubtype? = null
        if (this.isSecurityCheckpoint) {
            this.poi?.let { poi ->
                queueSubtype = poi.queueSubtypeForQueueType!!.value
            }
        }
        return queueSubtype
    }

    fun queueType(): QueueType? {
        var queueType: QueueType? = null
        if (this.isSecurityCheckpoint) {
            this.poi?.let { poi ->
                queueType = poi.queueSubtypeForQueueType?.key
                // A checkpoint POI without the queue pairing throws instead of returning null.
                if (queueType == null) {
                    throw IllegalStateException("NavEdge |$this| has POI |${this.poi}| with missing queueSubtypeForQueueType")
                }
            }
        }
        return queueType
    }


    override fun toString(): String {
        return "${originNavNode.id}->${destinationNavNode.id}"
    }
}
