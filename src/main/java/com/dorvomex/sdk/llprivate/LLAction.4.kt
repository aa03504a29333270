package com.dorvomex.sdk.llprivate

/**
 * Each UI step comes as a Start/Finish pair of singletons or data classes, with LLActionStart and
 * LLActionFinish as the shared supertypes; plain LLAction subclasses are single-step state changes
 * with no pairing.
 */
sealed class LLAction {
    data class AddSearchSuggestionsToRecentSearches(val searchSuggestions: List<SearchResult>) : LLAction()

    /**
     * Keys map to a pair of suggestions and matching POIs, so one lookup restores both lists
     * together.
     */
    data class SetSearchResultCache(val resultCache: Map<String, Pair<List<SearchSuggestion>, List<SearchResultPOI>>>) : LLAction()

    object LevelsSelectorInitializeStart : LLActionStart()
    object LevelsSelectorInitializeFinish : LLActionFinish()

    object ShowLevelsSelectorStart : LLActionStart()
    object ShowLevelsSelectorFinish : LLActionFinish()
    object HideLevelsSelectorStart : LLActionStart()
    object HideLevelsSelectorFinish : LLActionFinish()

    object DisableLevelsSelectorButtonStart : LLActionStart()
    object DisableLevelsSelectorButtonFinish : LLActionFinish()

    object EnableLevelsSelectorButtonStart : LLActionStart()
    object EnableLevelsSelectorButtonFinish : LLActionFinish()

    object HighlightSelectedLevelStart : LLActionStart()
    object HighlightSelectedLevelFinish : LLActionFinish()

    object ShowPOIViewStart : LLActionStart()
    object ShowPOIViewFinish : LLActionFinish()

    object HidePOIViewStart : LLActionStart()
    object HidePOIViewFinish : LLActionFinish()

    /**
     * Referrer is optional; isUserInitiated separates user selections from programmatic ones.
     */
    data class PopulatePOIViewStart(val poi: POI, val referrer: String?, val isUserInitiated: Boolean) : LLActionStart()
    object PopulatePOIViewFinish : LLActionFinish()

    object HalfExpandPOIViewStart : LLActionStart()
    object HalfExpandPOIViewFinish : LLActionFinish()

    /**
     * Level is nullable, so a change may carry no level; handlers must allow for null.
     */
    data class ChangeLevelStart(val level: Level?) : LLActionStart()
    object ChangeLevelFinish : LLActionFinish()

    object RenderCurrentOrdinalStart : LLActionStart()
    object RenderCurrentOrdinalFinish : LLActionFinish()

    object UpdateMainLevelStatusStart: LLActionStart()
    object UpdateMainLevelStatusFinish: LLActionFinish()

    object UpdateNavigationLevelStatusStart: LLActionStart()
    object UpdateNavigationLevelStatusFinish: LLActionFinish()

    /**
     * Null and an empty list are distinct values here, and both can be stored.
     */
    data class SetSearchResultPOIs(val searchResultPOIs: List<POI>?) : LLAction()
    object ClearSearchInputFieldStart : LLActionStart()
    object ClearSearchInputFieldFinish : LLActionFinish()

    object ShowMoreResultsIndicatorStart : LLActionStart()
    object ShowMoreResultsIndicatorFinish : LLActionFinish()

    object HideMoreResultsIndicatorStart : LLActionStart()
    object HideMoreResultsIndicatorFinish : LLActionFinish()

    object ShowMoreResultsTooltipStart : LLActionStart()
    object ShowMoreResultsTooltipFinish : LLActionFinish()

    object HideMoreResultsTooltipStart : LLActionStart()
    object HideMoreResultsTooltipFinish : LLActionFinish()

    data class HighlightPOIsStart(val pois: List<POI>) : LLActionStart()
    object HighlightPOIsFinish : LLActionFinish()
    object DehighlightPOIsStart : LLActionStart()
    object DehighlightPOIsFinish : LLActionFinish()
    /**
     * Unlike HighlightPOIsStart, this pair has no matching dehighlight action.
     */
    data class HighlightPOIPolygonsStart(val pois: List<POI>) : LLActionStart()
    object HighlightPOIPolygonsFinish : LLActionFinish()
}
