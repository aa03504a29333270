package com.dorvomex.sdk.llprivate

/**
 * Base for every action; the constructor payload is nullable, and SetMarkers and SetCustomBadges
 * pass null, carrying their data in their own properties instead.
 */
abstract class LLAction(val payload: Any?) {

    abstract class CalculateNavPathStart : LLActionStart() {
    }

    /**
     * Both recalculation finishes share this shape, so code holding a CalculateNavPathFinish can
     * read paths and segments without knowing which recalculation produced it.
     */
    abstract class CalculateNavPathFinish : LLActionFinish() {
        /**
         * Keyed by accessibility type, so one recalculation yields a separate path per type.
         */
        abstract val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>
        abstract val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    }

    object PopulateNavigationRouteGuidanceStart : LLActionStart()
    object PopulateNavigationRouteGuidanceFinish : LLActionFinish()

    object RecalculateNavPathForDirectionsSummaryStart : CalculateNavPathStart()
    data class RecalculateNavPathForDirectionsSummaryFinish(override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>, override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>) : CalculateNavPathFinish()

    object RecalculateNavPathForRouteGuidanceStart : CalculateNavPathStart()
    data class RecalculateNavPathForRouteGuidanceFinish(override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>, override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>) : CalculateNavPathFinish()

    /**
     * navSegmentIndex is passed through unchecked; any range limit lies with whoever handles this
     * action.
     */
    data class ShowNavigationStepXStart(val navSegmentIndex: Int) : LLActionStart()
    object ShowNavigationStepXFinish : LLActionFinish()

    /**
     * location is nullable, so a start can be sent with no location at all.
     */
    data class SetCurrentLocationStart(val location: CurrentLocation?, val userPositionSource: String) : LLActionStart()
    object SetCurrentLocationFinish : LLActionFinish()

    object ShowRelevantToMeStart : LLActionStart()
    object ShowRelevantToMeFinish : LLActionFinish()

    object HideRelevantToMeStart : LLActionStart()
    object HideRelevantToMeFinish : LLActionFinish()

    object ShowFollowMeModeButtonStart : LLActionStart()
    object ShowFollowMeModeButtonFinish : LLActionFinish()

    object HideFollowMeModeButtonStart : LLActionStart()
    object HideFollowMeModeButtonFinish : LLActionFinish()

    data class SetFollowMeModeStart(val active: Boolean) : LLActionStart()
    object SetFollowMeModeFinish : LLActionFinish()

    /**
     * Not split into start and finish like the show and hide actions below.
     */
    data class SetMarkers(val markers: List<Marker>) : LLAction(null)
    object ShowMarkersStart : LLActionStart()
    object ShowMarkersFinish : LLActionFinish()
    object HideMarkersStart : LLActionStart()
    object HideMarkersFinish : LLActionFinish()

    data class SetCustomBadges(val customBadges: List<CustomBadge>) : LLAction(null)
    object ShowCustomBadgesStart : LLActionStart()
    object ShowCustomBadgesFinish : LLActionFinish()
    object HideCustomBadgesStart : LLActionStart()
    object HideCustomBadgesFinish : LLActionFinish()

    object InitGrabFoodOrderingStart : LLActionStart()
    object InitGrabFoodOrderingFinish : LLActionFinish()
    object ShowGrabForVenueStart : LLActionStart()
}
