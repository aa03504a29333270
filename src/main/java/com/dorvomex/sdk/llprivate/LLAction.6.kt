package com.dorvomex.sdk.llprivate

// Navigation-related action objects and data classes: start and finish markers
// for security lane selection, directions summary, route guidance, no-route dialogs,
// and accessibility toggling, plus the calculate-path finish data holders.

abstract class LLAction {

    /**
     * Finish of the path calculation started by
     * CalculateNavPathForNavigationSecurityLaneSelectionStart. As a data class, two finishes with
     * equal maps compare equal.
     */
    data class CalculateNavPathForNavigationSecurityLaneSelectionFinish(
        override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>,
        override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    ) : CalculateNavPathFinish()

    /**
     * Finish paired with CalculateNavPathForDirectionsSummaryStart, with the same shape as the
     * other calculate-path finishes.
     */
    data class CalculateNavPathForDirectionsSummaryFinish(
        override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>,
        override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    ) : CalculateNavPathFinish()

    /**
     * Finish paired with CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart, with the same
     * shape as the other calculate-path finishes.
     */
    data class CalculateNavPathForRouteGuidanceForShowDirectionsAPIFinish(
        override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>,
        override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    ) : CalculateNavPathFinish()

    // Action of SetDestination
    object SetDestinationFinish : LLActionFinish()

    // Action of SwapOriginAndDestination
    object SwapOriginAndDestinationStart : LLActionStart()
    object SwapOriginAndDestinationFinish : LLActionFinish()

    // Action of CalculateNavPath
    abstract class CalculateNavPathStart : LLActionStart()
    /**
     * Code holding a CalculateNavPathFinish can read the computed paths without knowing which flow
     * asked for them, because every concrete finish carries the same two maps.
     */
    abstract class CalculateNavPathFinish : LLActionFinish() {
        /**
         * Keyed by accessibility type so one calculation can hold a path per type, and the result
         * can switch type without recomputing.
         */
        abstract val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>
        /**
         * Uses the same keys as navPathsByNavAccessibilityType, holding that path split into
         * segments.
         */
        abstract val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    }

    // Action of CalculateNavPath for NavigationSecurityLaneSelection
    object CalculateNavPathForNavigationSecurityLaneSelectionStart : CalculateNavPathStart()

    // Action of showNavigationSecurityLaneSelection
    object ShowNavigationSecurityLaneSelectionStart : LLActionStart()
    /**
     * Start and finish markers carry no data, so each is a singleton object and every dispatch
     * shares one instance.
     */
    object ShowNavigationSecurityLaneSelectionFinish : LLActionFinish()

    // Action of hideNavigationSecurityLaneSelection
    object HideNavigationSecurityLaneSelectionStart : LLActionStart()
    object HideNavigationSecurityLaneSelectionFinish : LLActionFinish()

    // Action of CalculateNavPath for DirectionsSummary
    object CalculateNavPathForDirectionsSummaryStart : CalculateNavPathStart()

    // Action of showNavigationNoRouteFoundDialog
    object ShowNavigationNoRouteFoundDialogStart : LLActionStart()
    object ShowNavigationNoRouteFoundDialogFinish : LLActionFinish()

    // Action of hideNavigationNoRouteFoundDialog
    object HideNavigationNoRouteFoundDialogStart : LLActionStart()
    object HideNavigationNoRouteFoundDialogFinish : LLActionFinish()

    // Action of showNavigationDirectionsSummary
    object ShowNavigationDirectionsSummaryStart : LLActionStart()
    object ShowNavigationDirectionsSummaryFinish : LLActionFinish()

    // Action of hideNavigationDirectionsSummary
    object HideNavigationDirectionsSummaryStart : LLActionStart()
    object HideNavigationDirectionsSummaryFinish : LLActionFinish()

    // Action of PopulateNavigationDirectionsSummary
    object PopulateNavigationDirectionsSummaryStart : LLActionStart()
    object PopulateNavigationDirectionsSummaryFinish : LLActionFinish()

    // Action of RenderNavigationDirectionsSummaryMap
    object RenderNavigationDirectionsSummaryMapStart : LLActionStart()
    object RenderNavigationDirectionsSummaryMapFinish : LLActionFinish()

    // Action of ToggleNavAccessibility
    object ToggleNavAccessibilityStart : LLActionStart()
    object ToggleNavAccessibilityFinish : LLActionFinish()

    // Action of CalculateNavPath ForRouteGuidanceForShowDirectionsAPI
    object CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart : CalculateNavPathStart()

    // Action of showNavigationRouteGuidance
    object ShowNavigationRouteGuidanceStart : LLActionStart()
    object ShowNavigationRouteGuidanceFinish : LLActionFinish()

    // Action of hideNavigationRouteGuidance
    object HideNavigationRouteGuidanceStart : LLActionStart()
    object HideNavigationRouteGuidanceFinish : LLActionFinish()

    // Action of RenderNavigationRouteGuidanceMap
    object RenderNavigationRouteGuidanceMapStart : LLActionStart()
    object RenderNavigationRouteGuidanceMapFinish : LLActionFinish()
}
