package com.dorvomex.sdk.llprivate

/**
 * Every action the SDK can dispatch; being sealed, a `when` over LLAction must cover each subclass
 * or add an else branch.
 */
internal sealed class LLAction {

    // ********************************************************************************************
    // Navigation
    // ********************************************************************************************

    data class SetNavEdgesFiltered(val navEdgesFiltered: Map<String, List<NavEdge>>) : LLAction()

    /**
     * Carries a whole NavAccessibilityType value, so dispatching replaces the current type rather
     * than toggling it.
     */
    data class SetNavAccessibilityType(val navAccessibilityType: NavAccessibilityType) : LLAction()

    data class SetSelectedQueueSubtypes(val selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>) : LLAction()

    // ********************************************************************************************
    // Base Map
    // ********************************************************************************************

    object RenderBaseMapStart : LLActionStart()
    /**
     * Start and finish objects come in pairs, and each finish subclasses LLActionFinish rather
     * than LLAction directly, so handlers can tell them apart by type.
     */
    object RenderBaseMapFinish : LLActionFinish()

    // ********************************************************************************************
    // Search
    // ********************************************************************************************

    object InitSearchViewStart : LLActionStart()
    object InitSearchViewFinish : LLActionFinish()

    object ShowSearchViewStart : LLActionStart()
    object ShowSearchViewFinish : LLActionFinish()

    object HideSearchViewStart : LLActionStart()
    object HideSearchViewFinish : LLActionFinish()

    object MaximizeSearchViewStart : LLActionStart()
    object MaximizeSearchViewFinish : LLActionFinish()

    object HalfExpandSearchViewStart : LLActionStart()
    object HalfExpandSearchViewFinish : LLActionFinish()

    object MinimizeSearchViewStart : LLActionStart()
    object MinimizeSearchViewFinish : LLActionFinish()

    /**
     * These three are plain LLActions with no start or finish pair; they record which of
     * maximized, half expanded or minimized the search view is in.
     */
    object SetSearchViewMaximized : LLAction()
    object SetSearchViewHalfExpanded : LLAction()
    object SetSearchViewMinimized : LLAction()

    data class SetQueryStart(val query: String) : LLActionStart()
    object SetQueryFinish : LLActionFinish()

    data class ProximitySearchStart(val proximitySearchQuery: ProximitySearchQuery) : LLActionStart()
    object ProximitySearchFinish : LLActionFinish()

    /**
     * Suggestions and suggested locations are separate lists, so either may be empty while the
     * other is not.
     */
    data class ShowSearchResultsStart(val searchSuggestions: List<SearchSuggestion>, val suggestedLocations: List<SearchResultPOI>) : LLActionStart()
    object ShowSearchResultsFinish : LLActionFinish()


    data class ShowSearchResultsForNavigationInputStart(
        val suggestedLocationsForNavigation: List<SearchResultPOI>
    ) : LLActionStart()
    object ShowSearchResultsForNavigationInputFinish : LLActionFinish()


    object ShowAboutDialogStart : LLActionStart()
    object ShowAboutDialogFinish : LLActionFinish()

    object HideAboutDialogStart : LLActionStart()
    object HideAboutDialogFinish : LLActionFinish()

    /**
     * Takes the full list, so an empty list means no recent searches.
     */
    data class RecentSearchesLoaded(val recentSearches: List<SearchResult>) : LLAction()

}
