/*
 * Finds a route between two locations. It narrows the edge list to the chosen queue subtypes and
 * accessibility type, matches each location to a graph node and passes the graph to the injected
 * path calculator. Filtered edge lists are memoized in a map keyed by a string built from the
 * filter choices. On a miss, a copied and enlarged map goes to the caller's cache function, so the
 * caller owns storage and must pass that map back next time. It also collects the distinct nodes
 * touched by a set of edges.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.R;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class NavigationLogicKt {

    public static final Object findShortestPathForQueueSubtypesAndAccessibilityType(
        List<NavNode> navNodes,
        List<NavEdge> navEdges,
        Map<String, ? extends List<NavEdge>> navEdgesFiltered,
        LLLocation originLLLocation,
        LLLocation destinationLLLocation,
        Map<QueueType, ? extends List<QueueSubtype>> selectedQueueSubtypes,
        NavAccessibilityType accessibilityType,
        Function1<? super Map<String, ? extends List<NavEdge>>, Unit> cacheFunction,
        Continuation<? super NavPath> callback) {

        // Filtering happens before node matching, but origin and destination are still matched
        // against the full node list.
        List<NavEdge> filteredNavEdges = getFilteredNavEdgesAndMaybeCache(navEdges, navEdgesFiltered, selectedQueueSubtypes, accessibilityType, cacheFunction);

        NavNode originNavNode = BusinessLogicKt.determineOriginNavNode(navNodes, originLLLocation);
        NavNode destinationNavNode = BusinessLogicKt.determineDestinationNavNode(navNodes, destinationLLLocation);

        // If either location matches no node, the shared empty path is returned and the calculator
        // is never called.
        if (originNavNode == null || destinationNavNode == null) {
            return ConstantsKt.getEMPTY_NAV_PATH();
        } else {
            // The calculator gets every node but only the filtered edges, so edges excluded by the
            // filters cannot appear in the route.
            return ResourceLocatorsKt.llPrivateDI().getNavPathCalculator().calculateNavPath(navNodes, filteredNavEdges, originNavNode, destinationNavNode, callback);
        }
    }

    public static final List<NavNode> findUniqueNavNodes(List<NavEdge> navEdges) {
        // Nodes are deduplicated through NavNode equality and hash code. For edges A→B and B→C the
        // result is A, B and C, in an order the HashSet leaves undefined.
        HashSet<NavNode> navNodesHashSet = new HashSet<NavNode>();
        for(NavEdge navEdge: navEdges) {
            navNodesHashSet.add(navEdge.getOriginNavNode());
            navNodesHashSet.add(navEdge.getDestinationNavNode());
        }
        List<NavNode> navNodes = CollectionsKt.toList(navNodesHashSet);

        return navNodes;
    }

    public static final List<NavEdge> getFilteredNavEdgesAndMaybeCache(List<NavEdge> navEdges, Map<String, ? extends List<NavEdge>> navEdgesFiltered, Map<QueueType, ? extends List<QueueSubtype>> selectedQueueSubtypes, NavAccessibilityType accessibilityType, Function1<? super Map<String, ? extends List<NavEdge>>, Unit> cacheFunction) {
        // The key depends only on the subtype and accessibility choices, so a stored list is
        // reused for any navEdges passed with the same choices.
        String navEdgesFilteredCacheKey = DataTransformationLogicKt.calculateCacheKeyForNavEdgesFiltered(selectedQueueSubtypes, accessibilityType);
        List<NavEdge> filteredNavEdges = null;
        if (navEdgesFiltered.containsKey(navEdgesFilteredCacheKey)) {
            filteredNavEdges = navEdgesFiltered.get(navEdgesFilteredCacheKey);
        } else {
            // The incoming map is copied rather than changed, so the new map holds every earlier
            // entry plus this one.
            Map<String, List<NavEdge>> mutableNavEdgesFiltered = MapsKt.toMutableMap(navEdgesFiltered);
            filteredNavEdges = BusinessLogicKt.filterNavEdges(navEdges, selectedQueueSubtypes, accessibilityType);
            mutableNavEdgesFiltered.put(navEdgesFilteredCacheKey, filteredNavEdges);
            // The cache function runs only on a miss; a hit returns the stored list without
            // calling it.
            cacheFunction.invoke(mutableNavEdgesFiltered);
        }

        return filteredNavEdges;
    }

    public static final String llCurrentLocationName() {
        // The label is read from the application context's string resources, so it follows the
        // app's active locale.
        String llCurrentLocationName = ResourceLocatorsKt.llConfig().requireApplicationContext().getString(R.string.ll_current_location);
        return llCurrentLocationName;
    }

}
