/*
 * Implements NavPathCalculator by passing the node and edge lists, both endpoints and the
 * coroutine continuation straight to DijkstrasShortestPathAlgorithmKt. The returned Object is that
 * suspend call's result or its suspension marker.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.coroutines.Continuation;

import java.util.List;

public final class LLNavPathCalculatorImpl implements NavPathCalculator {

    @Override
    public Object calculateNavPath(List<NavNode> navNodes, List<NavEdge> navEdges, NavNode fromNavNode, NavNode toNavNode, Continuation<? super NavPath> continuation) {
        return DijkstrasShortestPathAlgorithmKt.findShortestPathSuspendOnBackgroundThread(navNodes, navEdges, fromNavNode, toNavNode, continuation);
    }
}
