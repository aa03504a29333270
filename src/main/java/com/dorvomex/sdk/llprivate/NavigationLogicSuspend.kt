@file:JvmName("NavigationLogicSuspendKt")

package com.dorvomex.sdk.llprivate

import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * The Kotlin callers' suspending form of NavigationLogicKt.findShortestPathForQueueSubtypesAndAccessibilityType,
 * which takes its continuation as a last parameter.
 */
suspend fun findShortestPathForQueueSubtypesAndAccessibilityType(
    navNodes: List<NavNode>,
    navEdges: List<NavEdge>,
    navEdgesFiltered: Map<String, List<NavEdge>>,
    originLLLocation: LLLocation,
    destinationLLLocation: LLLocation,
    selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>,
    accessibilityType: NavAccessibilityType,
    cacheFunction: (Map<String, List<NavEdge>>) -> Unit
): NavPath = suspendCoroutineUninterceptedOrReturn { continuation ->
    NavigationLogicKt.findShortestPathForQueueSubtypesAndAccessibilityType(
        navNodes, navEdges, navEdgesFiltered, originLLLocation, destinationLLLocation,
        selectedQueueSubtypes, accessibilityType, cacheFunction, continuation
    )
}
