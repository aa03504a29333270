package com.brabevel.core.map.widget.route

import com.brabevel.core.pathfinding.model.PathDirection

/**
 * Sealed class representing nodes in a route step sequence.
 * Can either be a [RouteStepNode.DistanceNode] that contains information about
 * the distance in meters, or a [RouteStepNode.PathNode] that contains a
 * path direction and its estimated duration.
 */
sealed class RouteStepNode {

    /**
     * Represents a node in the route step with distance information.
     *
     * @param distanceInMeters The distance in meters.
     */
    data class DistanceNode(val distanceInMeters: Int) : RouteStepNode()

    /**
     * Represents a node in the route step with path direction and estimated duration information.
     *
     * @param pathDirection The direction to take from this node.
     * @param estimatedDuration The estimated time it will take to go through this
     * path direction.
     */
    data class PathNode(val pathDirection: PathDirection, val estimatedDuration: Int) : RouteStepNode()
}
