/*
 * Contract for computing a route between two nodes of a node-and-edge graph as a Kotlin suspend
 * function.
 */
package com.dorvomex.sdk.llprivate;

import java.util.List;

import kotlin.coroutines.Continuation;

public interface NavPathCalculator {
    /**
     * Returns Object because a suspending call may hand back the coroutine suspension marker, with
     * the NavPath delivered later through the continuation.
     */
    Object calculateNavPath(List<NavNode> llNavNodes, List<NavEdge> llNavEdges, NavNode sourceNavNode, NavNode destinationNavNode, Continuation<? super NavPath> continuation);
}
