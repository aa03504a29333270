/*
 * Holds every value the venue map screens read: loaded venue data, map styling, POIs and their
 * lookup maps, the navigation graph and computed paths, search results, which screens are open,
 * camera and location state, and one LiveData in-progress flag for each Start/Finish action pair.
 * The plain var fields are read and overwritten directly, while the flags are observed.
 * inProgressFlagFor finds a flag by its pair's name through a map built lazily. The derived
 * getters at the end compute the current path, segments and way point from navAccessibilityType,
 * the per-type maps and navSegmentIndex on every read, so none of them is cached.
 */
package com.dorvomex.sdk.llprivate

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * The venue map's state, held by LLViewModel.llState and changed only by LLViewModel.dispatchAction.
 * Data fields hold what was loaded and chosen; each Start/Finish pair has an in-progress flag that
 * the screens observe.
 */
class LLState {

    // Venue being loaded and its assets
    var venueIDToLoad: String? = null
    /**
     * Like most nullable fields here, this starts null, so code that reads it must handle the
     * not-yet-set case.
     */
    var assetVersionToDownload: String? = null
    var venueFilesToDownload: LLVenueFiles? = null
    var venueFiles: LLVenueFiles? = null
    var venue: Venue? = null
    /**
     * A nullable Boolean, so null (never set) stays distinct from false, as with
     * isVersionOfVenueAvailableOnDevice; test it with == true rather than using it as a plain
     * Boolean.
     */
    var isVenueAvailableOnDevice: Boolean? = null
    var isVersionOfVenueAvailableOnDevice: Boolean? = null
    var isInitialized = false
    /**
     * InitialStateCreatorImpl fills this when it makes a state, but a state built directly with
     * LLState() keeps null here.
     */
    var applicationContext: Context? = null

    // Map styling
    var mapboxStyleJSON: String? = null
    /**
     * Starts null until styling is loaded, whereas mapboxFeatureCollectionForLevel below starts as
     * an empty map and needs no null check.
     */
    var mapBoxLayerPropertySelectionRules: Map<String, Set<MapboxLayerPropertySelectionRule>>? = null
    /**
     * The outer key is a Boolean, followed by two levels of string keys down to untyped values, so
     * readers must cast those values themselves.
     */
    var mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>? = null
    var mapboxSpriteSheetIsAvailableOnDisk = false
    var mapboxFeatureCollectionForBackground: String? = null
    /**
     * Keyed by Level, so lookups rely on Level's equals and hashCode, and an unknown level gives
     * null.
     */
    var mapboxFeatureCollectionForLevel: Map<Level, String> = mapOf()
    /**
     * categoryToBitmap starts null, while categories and categoryToBitmapURLs start empty, so an
     * unset value reads as null here but as empty there.
     */
    var categoryToBitmap: Map<String, Bitmap>? = null
    var categories: List<String>? = listOf()
    var categoryToBitmapURLs: Map<String, String>? = mapOf()

    // POIs and their indices
    var pois: List<POI>? = null
    /**
     * poisByID and poiIDIndex share the type Map<String, POI>; both start null, and an unknown ID
     * yields null from either.
     */
    var poisByID: Map<String, POI>? = null
    var poiIDIndex: Map<String, POI>? = null
    /**
     * One keyword maps to a list, so a keyword shared by several POIs returns all of them.
     */
    var keywordIndex: Map<String, List<POI>>? = null

    // Navigation graph
    var navNodes: List<NavNode>? = null
    /**
     * navEdges starts null, whereas navEdgesFiltered starts as an empty map keyed by string.
     */
    var navEdges: List<NavEdge>? = null
    var navEdgesFiltered: Map<String, List<NavEdge>> = mapOf()

    // Theme, custom actions, badges and markers
    var llUITheme: LLUITheme? = null
    /**
     * customActions starts null and customBadges starts empty, so only customActions can tell
     * never set from empty.
     */
    var customActions: List<CustomAction>? = null
    var customBadges: List<CustomBadge> = listOf()
    var areCustomBadgesShown = false
    var markers: List<Marker> = listOf()

    // Levels
    var selectedLevel: Level? = null
    /**
     * Starts at 0, so before any level is rendered it reads as ordinal 0.
     */
    var renderedOrdinal: Int = 0

    // POI view and highlighting
    var selectedPOI: POI? = null
    var poiToShowUponReturnToPOIView: POI? = null
    /**
     * highlightedPOIs and highlightedPOIPolygons are separate lists, each of them null when
     * nothing is set.
     */
    var highlightedPOIs: List<POI>? = null
    var highlightedPOIPolygons: List<POI>? = null

    // Search
    var searchResultPOIs: List<POI>? = null
    /**
     * Nullable but starting as an empty list, unlike the search lists below, which are non-null
     * and also start empty.
     */
    var searchSuggestions: List<SearchSuggestion>? = listOf()
    var suggestedLocations: List<SearchResultPOI> = listOf()
    var suggestedLocationsForNavigation: List<SearchResultPOI> = listOf()
    var recentSearches: List<SearchResult> = listOf()
    /**
     * Maps a string key to a pair of suggestions and POI results, and starts empty.
     */
    var resultCache: Map<String, Pair<List<SearchSuggestion>, List<SearchResultPOI>>> = mapOf()
    /**
     * Starts as the empty string and is never null.
     */
    var query: String = ""
    var proximitySearchQuery: ProximitySearchQuery? = null
    var isSearchInputFocused = false

    // Which screens are displayed
    var isMaximizedSearchScreenDisplayed = false
    /**
     * Each of these screen flags starts false, and nothing in this class stops several of them
     * from being true at once.
     */
    var isLevelsSelectorDisplayed = false
    var isPOIViewDisplayed = false
    var isNavigationInputDisplayed = false
    var isSecurityLaneSelectionDisplayed = false
    var isDirectionsSummaryDisplayed = false
    var isRouteGuidanceDisplayed = false

    // Directions
    var origin: LLLocation? = null
    /**
     * origin and destination are LLLocation values, and CurrentLocation extends LLLocation, so a
     * current location can be stored in either of them.
     */
    var destination: LLLocation? = null
    var currentLocation: CurrentLocation? = null
    /**
     * Selects which entry of the two per-type maps the derived getters read; when null,
     * currentNavPath falls back to EMPTY_NAV_PATH and currentNavSegments to an empty list.
     */
    var navAccessibilityType: NavAccessibilityType? = null
    var selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>> = mapOf()
    /**
     * This map and navSegmentsByNavAccessibilityType are looked up with the same key, so a type
     * present in one but not the other gives a path without segments, or segments without a path.
     */
    var navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>? = null
    var navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>? = null
    /**
     * Indexes currentNavSegments, and currentWayPoint reads it on every access; it starts at 0,
     * the first segment.
     */
    var navSegmentIndex: Int = 0
    var automaticallyGetDirections = false
    var isShowDirectionsAPICall = false
    var referrerDirections: String? = null

    // Current location and camera
    var followMeMode = false
    /**
     * Starts true, unlike followMeMode, which starts false.
     */
    var isPositioningEnabled = true
    var panLatLng: LatLng? = null
    var zoomRadius: Int? = null
    var heading: Double? = null
    var zoomBoundsLatLngs: List<LatLng>? = null
    /**
     * Starts true.
     */
    var doAnimateCamera = true
    /**
     * These are Int counters starting at 0, not flags, so they can count several operations of one
     * kind that overlap.
     */
    var pansInProgress = 0
    var zoomsInProgress = 0
    var panAndZoomsInProgress = 0
    var panAndZoomsAndSetHeadingsInProgress = 0
    var setHeadingsInProgress = 0
    var fitPOIBoundsInProgress = 0

    // External actions and analytics
    var externalActionWebSiteURL: String? = null
    var externalActionPhoneNumber: String? = null
    var externalActionMenuURL: String? = null
    var externalActionShopURL: String? = null
    var externalActionExtraButtonLabel: String? = null
    /**
     * Starts as an empty list.
     */
    var visibleEntityIDs: List<String> = listOf()

    // In-progress flags, one per Start/Finish pair
    val isApplyLLUIThemeToAboutDialogFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToLLLocusMapsFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToNavigationDirectionsSummaryFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToNavigationInputFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToNavigationRouteGuidanceFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToSearchFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToLevelsSelectorFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToPOIViewFragmentInProgress: MutableLiveData<Boolean> = mldF()
    val isApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentInProgress: MutableLiveData<Boolean> = mldF()
    /**
     * Each path calculation pair has its own flag, so the Finish of one lowers only its own.
     */
    val isCalculateNavPathInProgress: MutableLiveData<Boolean> = mldF()
    val isCalculateNavPathForNavigationSecurityLaneSelectionInProgress: MutableLiveData<Boolean> = mldF()
    val isCalculateNavPathForDirectionsSummaryInProgress: MutableLiveData<Boolean> = mldF()
    val isCalculateNavPathForRouteGuidanceForShowDirectionsAPIInProgress: MutableLiveData<Boolean> = mldF()
    val isRecalculateNavPathForDirectionsSummaryInProgress: MutableLiveData<Boolean> = mldF()
    val isRecalculateNavPathForRouteGuidanceInProgress: MutableLiveData<Boolean> = mldF()
    val isChangePositioningEnabledInProgress: MutableLiveData<Boolean> = mldF()
    val isClearSearchInputFieldInProgress: MutableLiveData<Boolean> = mldF()
    val isDehighlightPOIPolygonsInProgress: MutableLiveData<Boolean> = mldF()
    val isDisableLevelsSelectorButtonInProgress: MutableLiveData<Boolean> = mldF()
    val isEnableLevelsSelectorButtonInProgress: MutableLiveData<Boolean> = mldF()
    val isFitPOIBoundsInProgress: MutableLiveData<Boolean> = mldF()
    val isHalfExpandSearchViewInProgress: MutableLiveData<Boolean> = mldF()
    val isHideAboutDialogInProgress: MutableLiveData<Boolean> = mldF()
    val isHideFollowMeModeButtonInProgress: MutableLiveData<Boolean> = mldF()
    /**
     * Stored in the map under the name HideMarkers, in the plural, so the action's pair name must
     * use that spelling.
     */
    val isHideMarkerInProgress: MutableLiveData<Boolean> = mldF()
    val isHideMoreResultsIndicatorInProgress: MutableLiveData<Boolean> = mldF()
    val isHideMoreResultsTooltipInProgress: MutableLiveData<Boolean> = mldF()
    val isHideNavigationDirectionsSummaryInProgress: MutableLiveData<Boolean> = mldF()
    val isHideNavigationInputInProgress: MutableLiveData<Boolean> = mldF()
    val isHideNavigationNoRouteFoundDialogInProgress: MutableLiveData<Boolean> = mldF()
    val isHideNavigationRouteGuidanceInProgress: MutableLiveData<Boolean> = mldF()
    val isHideRelevantToMeInProgress: MutableLiveData<Boolean> = mldF()
    val isHideSearchViewInProgress: MutableLiveData<Boolean> = mldF()
    val isHighlightPOIPolygonsInProgress: MutableLiveData<Boolean> = mldF()
    val isInitGrabFoodOrderingInProgress: MutableLiveData<Boolean> = mldF()
    val isInitSearchViewInProgress: MutableLiveData<Boolean> = mldF()
    val isMaximizeSearchViewInProgress: MutableLiveData<Boolean> = mldF()
    val isMaybeLogMapImpressionAnalyticsEventInProgress: MutableLiveData<Boolean> = mldF()
    val isMinimizeSearchViewInProgress: MutableLiveData<Boolean> = mldF()
    val isPanAndZoomAndSetHeadingInProgress: MutableLiveData<Boolean> = mldF()
    val isPanAndZoomInProgress: MutableLiveData<Boolean> = mldF()
    val isPanInProgress: MutableLiveData<Boolean> = mldF()
    val isPopulateNavigationDirectionsSummaryInProgress: MutableLiveData<Boolean> = mldF()
    val isPopulateNavigationRouteGuidanceInProgress: MutableLiveData<Boolean> = mldF()
    val isRemoveNavigationLinesInProgress: MutableLiveData<Boolean> = mldF()
    val isRenderBaseMapInProgress: MutableLiveData<Boolean> = mldF()
    val isRenderCurrentOrdinalInProgress: MutableLiveData<Boolean> = mldF()
    val isRenderNavigationDirectionsSummaryMapInProgress: MutableLiveData<Boolean> = mldF()
    val isRenderNavigationRouteGuidanceMapInProgress: MutableLiveData<Boolean> = mldF()
    val isSetCurrentLocationInProgress: MutableLiveData<Boolean> = mldF()
    val isSetCustomActionsInProgress: MutableLiveData<Boolean> = mldF()
    val isSetDestinationInProgress: MutableLiveData<Boolean> = mldF()
    val isSetFollowMeModeInProgress: MutableLiveData<Boolean> = mldF()
    val isSetHeadingInProgress: MutableLiveData<Boolean> = mldF()
    val isSetOriginInProgress: MutableLiveData<Boolean> = mldF()
    val isSetQueryInProgress: MutableLiveData<Boolean> = mldF()
    val isShowAboutDialogInProgress: MutableLiveData<Boolean> = mldF()
    val isShowFollowMeModeButtonInProgress: MutableLiveData<Boolean> = mldF()
    val isShowGrabForSelectedPOIInProgress: MutableLiveData<Boolean> = mldF()
    val isShowGrabForVenueInProgress: MutableLiveData<Boolean> = mldF()
    val isShowMarkersInProgress: MutableLiveData<Boolean> = mldF()
    val isShowMoreResultsIndicatorInProgress: MutableLiveData<Boolean> = mldF()
    val isShowMoreResultsTooltipInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationDirectionsSummaryInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationInputFromBackTapInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationInputFromPOIViewInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationInputInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationNoRouteFoundDialogInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationRouteGuidanceInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationStepXInProgress: MutableLiveData<Boolean> = mldF()
    val isShowRelevantToMeInProgress: MutableLiveData<Boolean> = mldF()
    val isShowSearchResultsForNavigationInputInProgress: MutableLiveData<Boolean> = mldF()
    val isShowSearchResultsInProgress: MutableLiveData<Boolean> = mldF()
    val isShowSearchViewInProgress: MutableLiveData<Boolean> = mldF()
    val isSwapOriginAndDestinationInProgress: MutableLiveData<Boolean> = mldF()
    val isTapExternalActionExtraButtonInProgress: MutableLiveData<Boolean> = mldF()
    val isTapExternalActionMenuInProgress: MutableLiveData<Boolean> = mldF()
    val isTapExternalActionPhoneInProgress: MutableLiveData<Boolean> = mldF()
    val isTapExternalActionShopInProgress: MutableLiveData<Boolean> = mldF()
    val isTapExternalActionWebSiteInProgress: MutableLiveData<Boolean> = mldF()
    val isToggleNavAccessibilityInProgress: MutableLiveData<Boolean> = mldF()
    val isUpdateMainLevelStatusInProgress: MutableLiveData<Boolean> = mldF()
    val isUpdateNavigationLevelStatusInProgress: MutableLiveData<Boolean> = mldF()
    val isZoomInProgress: MutableLiveData<Boolean> = mldF()
    val isInitializeInProgress: MutableLiveData<Boolean> = mldF()
    val isPrepareInBackgroundInProgress: MutableLiveData<Boolean> = mldF()
    val isProximitySearchInProgress: MutableLiveData<Boolean> = mldF()
    val isLevelsSelectorInitializeInProgress: MutableLiveData<Boolean> = mldF()
    val isShowLevelsSelectorInProgress: MutableLiveData<Boolean> = mldF()
    val isHideLevelsSelectorInProgress: MutableLiveData<Boolean> = mldF()
    val isHighlightSelectedLevelInProgress: MutableLiveData<Boolean> = mldF()
    val isShowPOIViewInProgress: MutableLiveData<Boolean> = mldF()
    val isHidePOIViewInProgress: MutableLiveData<Boolean> = mldF()
    val isPopulatePOIViewInProgress: MutableLiveData<Boolean> = mldF()
    val isHalfExpandPOIViewInProgress: MutableLiveData<Boolean> = mldF()
    val isChangeLevelInProgress: MutableLiveData<Boolean> = mldF()
    val isShowNavigationSecurityLaneSelectionInProgress: MutableLiveData<Boolean> = mldF()
    val isHideNavigationSecurityLaneSelectionInProgress: MutableLiveData<Boolean> = mldF()
    val isShowCustomBadgesInProgress: MutableLiveData<Boolean> = mldF()
    val isHideCustomBadgesInProgress: MutableLiveData<Boolean> = mldF()
    /**
     * Despite its Start suffix, this is stored in the map as the flag for the HighlightPOIs pair,
     * as isDehighlightPOIsStart is for DehighlightPOIs.
     */
    val isHighlightPOIsStart: MutableLiveData<Boolean> = mldF()
    val isDehighlightPOIsStart: MutableLiveData<Boolean> = mldF()

    /**
     * Built on the first call to inProgressFlagFor, when every flag above already exists. Keys
     * mostly equal the property name without the is prefix and the InProgress suffix. A new pair
     * needs both a flag and an entry here, or inProgressFlagFor returns null for it.
     */
    private val inProgressFlagsByPairName: Map<String, MutableLiveData<Boolean>> by lazy {
        // mapOf keeps only the last value given for a repeated key, so each pair name must appear
        // once.
        mapOf(
            "ApplyLLUIThemeToAboutDialogFragment" to isApplyLLUIThemeToAboutDialogFragmentInProgress,
            "ApplyLLUIThemeToLLLocusMapsFragment" to isApplyLLUIThemeToLLLocusMapsFragmentInProgress,
            "ApplyLLUIThemeToNavigationDirectionsSummaryFragment" to isApplyLLUIThemeToNavigationDirectionsSummaryFragmentInProgress,
            "ApplyLLUIThemeToNavigationInputFragment" to isApplyLLUIThemeToNavigationInputFragmentInProgress,
            "ApplyLLUIThemeToNavigationNoRouteFoundDialogFragment" to isApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentInProgress,
            "ApplyLLUIThemeToNavigationRouteGuidanceFragment" to isApplyLLUIThemeToNavigationRouteGuidanceFragmentInProgress,
            "ApplyLLUIThemeToSearchFragment" to isApplyLLUIThemeToSearchFragmentInProgress,
            "ApplyLLUIThemeToLevelsSelectorFragment" to isApplyLLUIThemeToLevelsSelectorFragmentInProgress,
            "ApplyLLUIThemeToPOIViewFragment" to isApplyLLUIThemeToPOIViewFragmentInProgress,
            "ApplyLLUIThemeToNavigationSecurityLaneSelectionFragment" to isApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentInProgress,
            "CalculateNavPath" to isCalculateNavPathInProgress,
            "CalculateNavPathForNavigationSecurityLaneSelection" to isCalculateNavPathForNavigationSecurityLaneSelectionInProgress,
            "CalculateNavPathForDirectionsSummary" to isCalculateNavPathForDirectionsSummaryInProgress,
            "CalculateNavPathForRouteGuidanceForShowDirectionsAPI" to isCalculateNavPathForRouteGuidanceForShowDirectionsAPIInProgress,
            "RecalculateNavPathForDirectionsSummary" to isRecalculateNavPathForDirectionsSummaryInProgress,
            "RecalculateNavPathForRouteGuidance" to isRecalculateNavPathForRouteGuidanceInProgress,
            "ChangePositioningEnabled" to isChangePositioningEnabledInProgress,
            "ClearSearchInputField" to isClearSearchInputFieldInProgress,
            "DehighlightPOIPolygons" to isDehighlightPOIPolygonsInProgress,
            "DisableLevelsSelectorButton" to isDisableLevelsSelectorButtonInProgress,
            "EnableLevelsSelectorButton" to isEnableLevelsSelectorButtonInProgress,
            "FitPOIBounds" to isFitPOIBoundsInProgress,
            "HalfExpandSearchView" to isHalfExpandSearchViewInProgress,
            "HideAboutDialog" to isHideAboutDialogInProgress,
            "HideFollowMeModeButton" to isHideFollowMeModeButtonInProgress,
            "HideMarkers" to isHideMarkerInProgress,
            "HideMoreResultsIndicator" to isHideMoreResultsIndicatorInProgress,
            "HideMoreResultsTooltip" to isHideMoreResultsTooltipInProgress,
            "HideNavigationDirectionsSummary" to isHideNavigationDirectionsSummaryInProgress,
            "HideNavigationInput" to isHideNavigationInputInProgress,
            "HideNavigationNoRouteFoundDialog" to isHideNavigationNoRouteFoundDialogInProgress,
            "HideNavigationRouteGuidance" to isHideNavigationRouteGuidanceInProgress,
            "HideRelevantToMe" to isHideRelevantToMeInProgress,
            "HideSearchView" to isHideSearchViewInProgress,
            "HighlightPOIPolygons" to isHighlightPOIPolygonsInProgress,
            "InitGrabFoodOrdering" to isInitGrabFoodOrderingInProgress,
            "InitSearchView" to isInitSearchViewInProgress,
            "MaximizeSearchView" to isMaximizeSearchViewInProgress,
            "MaybeLogMapImpressionAnalyticsEvent" to isMaybeLogMapImpressionAnalyticsEventInProgress,
            "MinimizeSearchView" to isMinimizeSearchViewInProgress,
            "PanAndZoomAndSetHeading" to isPanAndZoomAndSetHeadingInProgress,
            "PanAndZoom" to isPanAndZoomInProgress,
            "Pan" to isPanInProgress,
            "PopulateNavigationDirectionsSummary" to isPopulateNavigationDirectionsSummaryInProgress,
            "PopulateNavigationRouteGuidance" to isPopulateNavigationRouteGuidanceInProgress,
            "RemoveNavigationLines" to isRemoveNavigationLinesInProgress,
            "RenderBaseMap" to isRenderBaseMapInProgress,
            "RenderCurrentOrdinal" to isRenderCurrentOrdinalInProgress,
            "RenderNavigationDirectionsSummaryMap" to isRenderNavigationDirectionsSummaryMapInProgress,
            "RenderNavigationRouteGuidanceMap" to isRenderNavigationRouteGuidanceMapInProgress,
            "SetCurrentLocation" to isSetCurrentLocationInProgress,
            "SetCustomActions" to isSetCustomActionsInProgress,
            "SetDestination" to isSetDestinationInProgress,
            "SetFollowMeMode" to isSetFollowMeModeInProgress,
            "SetHeading" to isSetHeadingInProgress,
            "SetOrigin" to isSetOriginInProgress,
            "SetQuery" to isSetQueryInProgress,
            "ShowAboutDialog" to isShowAboutDialogInProgress,
            "ShowFollowMeModeButton" to isShowFollowMeModeButtonInProgress,
            "ShowGrabForSelectedPOI" to isShowGrabForSelectedPOIInProgress,
            "ShowGrabForVenue" to isShowGrabForVenueInProgress,
            "ShowMarkers" to isShowMarkersInProgress,
            "ShowMoreResultsIndicator" to isShowMoreResultsIndicatorInProgress,
            "ShowMoreResultsTooltip" to isShowMoreResultsTooltipInProgress,
            "ShowNavigationDirectionsSummary" to isShowNavigationDirectionsSummaryInProgress,
            "ShowNavigationInputFromBackTap" to isShowNavigationInputFromBackTapInProgress,
            "ShowNavigationInputFromPOIView" to isShowNavigationInputFromPOIViewInProgress,
            "ShowNavigationInput" to isShowNavigationInputInProgress,
            "ShowNavigationNoRouteFoundDialog" to isShowNavigationNoRouteFoundDialogInProgress,
            "ShowNavigationRouteGuidance" to isShowNavigationRouteGuidanceInProgress,
            "ShowNavigationStepX" to isShowNavigationStepXInProgress,
            "ShowRelevantToMe" to isShowRelevantToMeInProgress,
            "ShowSearchResultsForNavigationInput" to isShowSearchResultsForNavigationInputInProgress,
            "ShowSearchResults" to isShowSearchResultsInProgress,
            "ShowSearchView" to isShowSearchViewInProgress,
            "SwapOriginAndDestination" to isSwapOriginAndDestinationInProgress,
            "TapExternalActionExtraButton" to isTapExternalActionExtraButtonInProgress,
            "TapExternalActionMenu" to isTapExternalActionMenuInProgress,
            "TapExternalActionPhone" to isTapExternalActionPhoneInProgress,
            "TapExternalActionShop" to isTapExternalActionShopInProgress,
            "TapExternalActionWebSite" to isTapExternalActionWebSiteInProgress,
            "ToggleNavAccessibility" to isToggleNavAccessibilityInProgress,
            "UpdateMainLevelStatus" to isUpdateMainLevelStatusInProgress,
            "UpdateNavigationLevelStatus" to isUpdateNavigationLevelStatusInProgress,
            "Zoom" to isZoomInProgress,
            "Initialize" to isInitializeInProgress,
            "PrepareInBackground" to isPrepareInBackgroundInProgress,
            "ProximitySearch" to isProximitySearchInProgress,
            "LevelsSelectorInitialize" to isLevelsSelectorInitializeInProgress,
            "ShowLevelsSelector" to isShowLevelsSelectorInProgress,
            "HideLevelsSelector" to isHideLevelsSelectorInProgress,
            "HighlightSelectedLevel" to isHighlightSelectedLevelInProgress,
            "ShowPOIView" to isShowPOIViewInProgress,
            "HidePOIView" to isHidePOIViewInProgress,
            "PopulatePOIView" to isPopulatePOIViewInProgress,
            "HalfExpandPOIView" to isHalfExpandPOIViewInProgress,
            "ChangeLevel" to isChangeLevelInProgress,
            "ShowNavigationSecurityLaneSelection" to isShowNavigationSecurityLaneSelectionInProgress,
            "HideNavigationSecurityLaneSelection" to isHideNavigationSecurityLaneSelectionInProgress,
            "ShowCustomBadges" to isShowCustomBadgesInProgress,
            "HideCustomBadges" to isHideCustomBadgesInProgress,
            "HighlightPOIs" to isHighlightPOIsStart,
            "DehighlightPOIs" to isDehighlightPOIsStart
        )
    }

    /**
     * The flag of a Start/Finish pair, found by the pair's name (the action's class name less
     * "Start" or "Finish"); null for an action that is not part of a pair.
     */
    internal fun inProgressFlagFor(pairName: String): MutableLiveData<Boolean>? = inProgressFlagsByPairName[pairName]

    // Derived members

    /**
     * The path for the chosen accessibility type; EMPTY_NAV_PATH when there is none.
     */
    val currentNavPath: NavPath
        get() = navAccessibilityType?.let { navPathsByNavAccessibilityType?.get(it) } ?: ConstantsKt.getEMPTY_NAV_PATH()

    /**
     * Uses the same lookup as currentNavPath but falls back to an empty list when
     * navAccessibilityType is null or has no entry.
     */
    val currentNavSegments: List<NavSegment>
        get() = navAccessibilityType?.let { navSegmentsByNavAccessibilityType?.get(it) } ?: emptyList()

    /**
     * Reads the Accessible entry whatever navAccessibilityType is, and gives null when the map is
     * null or lacks that entry.
     */
    val accessibleNavPath: NavPath?
        get() = navPathsByNavAccessibilityType?.get(NavAccessibilityType.Accessible)

    /**
     * Reads the Direct entry in the same way, independent of navAccessibilityType.
     */
    val directNavPath: NavPath?
        get() = navPathsByNavAccessibilityType?.get(NavAccessibilityType.Direct)

    /**
     * The way point of the route guidance step being shown.
     */
    val currentWayPoint: NavNode?
        get() = getWayPointForNavSegmentAtIndex(navSegmentIndex)

    /**
     * With no type chosen or no path stored for it, this tests the fallback that currentNavPath
     * returns.
     */
    fun hasCurrentNavPath(): Boolean = currentNavPath.navEdges.isNotEmpty()

    /**
     * Uses two lookups: the segment at index gives wayPointIndex, which then indexes
     * currentNavPath.wayPoints. For example, index 1 with segment 1 holding wayPointIndex 4
     * returns wayPoints[4]. An index that is out of range or negative at either step returns null
     * instead of throwing.
     */
    fun getWayPointForNavSegmentAtIndex(index: Int): NavNode? {
        val wayPointIndex = currentNavSegments.getOrNull(index)?.wayPointIndex ?: return null
        return currentNavPath.wayPoints.getOrNull(wayPointIndex)
    }
}
