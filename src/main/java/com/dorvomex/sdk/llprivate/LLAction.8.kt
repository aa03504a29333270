package com.dorvomex.sdk.llprivate

/**
 * Closed set of actions: every subtype is declared here, so a `when` over LLAction can be
 * exhaustive. Most flows come as a Start/Finish pair, while the plain LLAction subtypes are
 * single-step.
 */
sealed class LLAction {
    object ShowGrabForVenueStart: LLActionStart()
    object ShowGrabForVenueFinish: LLActionFinish()
    object ShowGrabForSelectedPOIStart: LLActionStart()
    object ShowGrabForSelectedPOIFinish: LLActionFinish()

    data class TapExternalActionWebSiteStart(val url: String): LLActionStart()
    object TapExternalActionWebSiteFinish: LLActionFinish()

    data class TapExternalActionPhoneStart(val phoneNumber: String): LLActionStart()
    object TapExternalActionPhoneFinish: LLActionFinish()

    data class TapExternalActionMenuStart(val url: String): LLActionStart()
    object TapExternalActionMenuFinish: LLActionFinish()

    data class TapExternalActionShopStart(val url: String): LLActionStart()
    object TapExternalActionShopFinish: LLActionFinish()

    data class TapExternalActionExtraButtonStart(val label: String): LLActionStart()
    object TapExternalActionExtraButtonFinish: LLActionFinish()

    data class ChangePositioningEnabledStart(val isEnabled: Boolean): LLActionStart()
    object ChangePositioningEnabledFinish: LLActionFinish()

    object MaybeLogMapImpressionAnalyticsEventStart: LLActionStart()
    object MaybeLogMapImpressionAnalyticsEventFinish: LLActionFinish()
    /**
     * Carries the visible entity IDs directly, unlike the Start/Finish pair above it, which holds
     * no data.
     */
    data class LogMapImpressionAnalyticsEvent(val visibleEntityIDs: List<String>): LLAction()

    /**
     * The timestamp defaults to null, so callers may leave it out.
     */
    data class LogSearchAnalyticsEvent(val searchQuery: String, val searchResultPOIs: List<SearchResultPOI>, val searchMethod: String?, val isUserInitiated: Boolean, val timestamp: String? = null): LLAction()

    data class SetSearchInputFocused(val isFocused: Boolean): LLAction()
}
