/*
 * Declares the closed set of action values for venue loading, theming, search, level selection,
 * the POI view, map panning and zooming, navigation and analytics. Each action is either a
 * singleton object, which signals a step by identity alone, or a data class whose constructor
 * properties carry the step's inputs or results. Two data-class actions with equal fields compare
 * equal. Path calculation adds a middle layer: starts extend CalculateNavPathStart, and each
 * result class extends CalculateNavPathFinish, which exposes the path and segment maps through
 * abstract properties. The Pan, Zoom and FitBounds actions take Mapbox LatLng, while the
 * ChangeMapParams and marker actions near the end take the public LLLatLng.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLLatLng
import com.dorvomex.sdk.llpublic.LLVenueFiles
import android.graphics.Bitmap
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Actions for this package's state updates; singleton objects carry no data, data classes carry
 * the payload a step needs. Some actions extend LLActionStart or LLActionFinish instead of
 * LLAction directly, so code can tell the two ends of a step apart by type.
 *
 * Closed set of state changes: a `when` over an LLAction with no `else` branch must name every
 * subclass, so adding one here makes each such `when` fail to compile until it is handled.
 *
 * Every action the SDK can dispatch; being sealed, a `when` over LLAction must cover each subclass
 * or add an else branch.
 *
 * Each UI step comes as a Start/Finish pair of singletons or data classes, with LLActionStart and
 * LLActionFinish as the shared supertypes; plain LLAction subclasses are single-step state changes
 * with no pairing.
 *
 * Base type of the map and navigation actions. Most steps come as a Start subtype carrying the
 * parameters and a parameterless Finish object. Objects are singletons, so every Finish of one
 * kind compares equal.
 *
 * Navigation-related action objects and data classes: start and finish markers
 * for security lane selection, directions summary, route guidance, no-route dialogs,
 * and accessibility toggling, plus the calculate-path finish data holders.
 *
 * Base for every action; the constructor payload is nullable, and SetMarkers and SetCustomBadges
 * pass null, carrying their data in their own properties instead.
 *
 * Closed set of actions: every subtype is declared here, so a `when` over LLAction can be
 * exhaustive. Most flows come as a Start/Finish pair, while the plain LLAction subtypes are
 * single-step.
 */
sealed class LLAction(val payload: Any? = null) {
    /**
     * Progress comes as a Double with a separate text label. Nothing here bounds fractionComplete,
     * so any range is kept only by whoever builds the action.
     */
    data class UpdateInitializationProgress(val fractionComplete: Double, val progressDescription: String) : LLAction()
    /**
     * Has the same shape as UpdateInitializationProgress but is a distinct type, so a handler
     * matching one does not receive the other.
     */
    data class UpdateLevelLoadingProgressListener(val fractionComplete: Double, val progressDescription: String) : LLAction()

    /**
     * Carries the venue ID, the asset version and the LLVenueFiles in one action. InitializeFinish
     * is a bare object and carries no result back.
     */
    data class InitializeStart(
        val venueIDToLoad: String,
        val assetVersionToDownload: String,
        val venueFilesToDownload: LLVenueFiles) : LLActionStart()
    object InitializeFinish : LLActionFinish()

    /**
     * This is the only action here that holds an LLUITheme; the ApplyLLUITheme pairs that follow
     * carry no theme of their own.
     */
    data class SetLLUITheme(val llUITheme: LLUITheme) : LLAction()

    /**
     * Each ApplyLLUITheme pair names one fragment and extends LLAction directly rather than
     * LLActionStart or LLActionFinish. A check such as `is LLActionStart` is therefore false for
     * them, and they can only be told apart by their own types.
     */
    object ApplyLLUIThemeToLLLocusMapsFragmentStart : LLAction()
    object ApplyLLUIThemeToLLLocusMapsFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationInputFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationInputFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentFinish : LLAction()

    object ApplyLLUIThemeToAboutDialogFragmentStart : LLAction()
    object ApplyLLUIThemeToAboutDialogFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationDirectionsSummaryFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationDirectionsSummaryFragmentFinish : LLAction()

    object ApplyLLUIThemeToSearchFragmentStart : LLAction()
    object ApplyLLUIThemeToSearchFragmentFinish : LLAction()

    object ApplyLLUIThemeToLevelsSelectorFragmentStart : LLAction()
    object ApplyLLUIThemeToLevelsSelectorFragmentFinish : LLAction()

    object ApplyLLUIThemeToPOIViewFragmentStart : LLAction()
    object ApplyLLUIThemeToPOIViewFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationRouteGuidanceFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationRouteGuidanceFragmentFinish : LLAction()

    object ApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentStart : LLAction()
    object ApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentFinish : LLAction()

    /**
     * Equality compares the list by content, so two starts with equal lists are equal.
     */
    data class SetCustomActionsStart(val customActions: List<CustomAction>) : LLActionStart()
    object SetCustomActionsFinish : LLActionFinish()

    object PrepareInBackgroundStart : LLActionStart()
    object PrepareInBackgroundFinish : LLActionFinish()

    /**
     * The class does not tie the two flags together, so all four true/false combinations can be
     * built, including the version flag set without the venue flag.
     */
    data class SetVenueAvailabilityOnDevice(val isVenueAvailableOnDevice: Boolean, val isVersionOfVenueAvailableOnDevice: Boolean) : LLAction()

    // Venue Data
    data class SetVenueData(val venueIDToLoad: String, val venueFiles: LLVenueFiles, val venue: Venue) : LLAction()

    /**
     * Bundles the style JSON as a raw String with two rule maps. Selection rules map a String to a
     * Set, so duplicate rules under one key collapse by their equality. Theme rules are keyed
     * first by a Boolean, which allows at most two top-level entries, then by two String levels
     * down to values of type Any.
     */
    data class SetMapboxStylingAndThemeRules(val mapboxStyleJSON: String,
                                             val mapBoxLayerPropertySelectionRules: Map<String, Set<MapboxLayerPropertySelectionRule>>,
                                             val mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>) : LLAction()
    data class SetMapboxSpriteSheetIsAvailableOnDisk(val mapboxSpriteSheetIsAvailableOnDisk: Boolean) : LLAction()
    /**
     * The background collection travels as a String rather than a parsed object;
     * SetMapboxFeatureCollectionForLevel does the same for each Level.
     */
    data class SetMapboxFeatureCollectionForBackground(val mapboxFeatureCollectionForBackground: String) : LLAction()
    /**
     * Holds a single Level with its own collection String, so covering several levels takes one
     * dispatch per level.
     */
    data class SetMapboxFeatureCollectionForLevel(val level: Level, val mapboxFeatureCollectionForLevel : String) : LLAction()
    /**
     * Maps a category String to a Bitmap. As a data class, its equals and toString walk the map
     * and compare bitmaps through Bitmap's own equals.
     */
    data class SetCategoryToBitmap(val categoryToBitmap: Map<String, Bitmap>) : LLAction()
    data class SetPOIs(val pois: List<POI>) : LLAction()
    /**
     * keywordIndex maps a String to a list of POIs, so one key can lead to many. poiIDIndex maps a
     * String to a single POI, so each key yields at most one.
     */
    data class SetSearchIndices(val keywordIndex: Map<String, List<POI>>, val poiIDIndex: Map<String, POI>) : LLAction()
    /**
     * Carries nodes and edges in one action, so a receiver gets both lists from the same dispatch.
     */
    data class SetNavGraph(val navNodes: List<NavNode>, val navEdges: List<NavEdge>) : LLAction()

    // ********************************************************************************************
    // Navigation
    // ********************************************************************************************

    data class SetNavEdgesFiltered(val navEdgesFiltered: Map<String, List<NavEdge>>) : LLAction()

    /**
     * The same NavAccessibilityType keys the path and segment maps that CalculateNavPathFinish
     * exposes below.
     */
    data class SetNavAccessibilityType(val navAccessibilityType: NavAccessibilityType) : LLAction()

    /**
     * A QueueType mapped to an empty list is a different value from a QueueType left out of the
     * map.
     */
    data class SetSelectedQueueSubtypes(val selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>) : LLAction()

    // ********************************************************************************************
    // Base Map
    // ********************************************************************************************

    object RenderBaseMapStart : LLActionStart()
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
     * These three plain objects set the search view's size in a single step. The Maximize,
     * HalfExpand and Minimize Start/Finish pairs above have two ends instead.
     */
    object SetSearchViewMaximized : LLAction()
    object SetSearchViewHalfExpanded : LLAction()
    object SetSearchViewMinimized : LLAction()

    /**
     * Holds the query String with no trimming or checks. LLSearchInputChangedStart at the end
     * carries a query the same way but is a separate type.
     */
    data class SetQueryStart(val query: String) : LLActionStart()
    object SetQueryFinish : LLActionFinish()

    data class ProximitySearchStart(val proximitySearchQuery: ProximitySearchQuery) : LLActionStart()
    object ProximitySearchFinish : LLActionFinish()

    /**
     * Holds the same two lists, in the same order, as each Pair in SetSearchResultCache:
     * suggestions first, then POI locations.
     */
    data class ShowSearchResultsStart(val searchSuggestions: List<SearchSuggestion>, val suggestedLocations: List<SearchResultPOI>) : LLActionStart()
    object ShowSearchResultsFinish : LLActionFinish()


    /**
     * Navigation input receives only the POI list and no suggestions, unlike
     * ShowSearchResultsStart.
     */
    data class ShowSearchResultsForNavigationInputStart(
        val suggestedLocationsForNavigation: List<SearchResultPOI>
    ) : LLActionStart()
    object ShowSearchResultsForNavigationInputFinish : LLActionFinish()


    object ShowAboutDialogStart : LLActionStart()
    object ShowAboutDialogFinish : LLActionFinish()

    object HideAboutDialogStart : LLActionStart()
    object HideAboutDialogFinish : LLActionFinish()

    data class RecentSearchesLoaded(val recentSearches: List<SearchResult>) : LLAction()

    /**
     * Uses the same SearchResult element type as RecentSearchesLoaded, so new entries match a
     * loaded list without conversion.
     */
    data class AddSearchSuggestionsToRecentSearches(val searchSuggestions: List<SearchResult>) : LLAction()

    /**
     * Carries the whole cache at once, keyed by a String. For example, one key might map to a Pair
     * of two suggestions and three POIs.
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

    /**
     * ShowPOIView and PopulatePOIView are separate pairs, so showing the view and filling it with
     * a POI are distinct steps.
     */
    object ShowPOIViewStart : LLActionStart()
    object ShowPOIViewFinish : LLActionFinish()

    object HidePOIViewStart : LLActionStart()
    object HidePOIViewFinish : LLActionFinish()

    /**
     * Besides the POI, carries a nullable referrer String and an isUserInitiated flag.
     * LogSearchAnalyticsEvent uses the same flag name.
     */
    data class PopulatePOIViewStart(val poi: POI, val referrer: String?, val isUserInitiated: Boolean) : LLActionStart()
    object PopulatePOIViewFinish : LLActionFinish()

    object HalfExpandPOIViewStart : LLActionStart()
    object HalfExpandPOIViewFinish : LLActionFinish()

    /**
     * Level is nullable, so handlers must cover a start with no level. ChangeLevelFinish carries
     * no level back.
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
     * The list is nullable, so null and an empty list are distinct values of this action.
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

    /**
     * HighlightPOIsStart and HighlightPOIPolygonsStart take the same List<POI> but are different
     * types. Their counterparts, DehighlightPOIsStart and DehighlightPOIPolygonsStart, are objects
     * that carry nothing.
     */
    data class HighlightPOIsStart(val pois: List<POI>) : LLActionStart()
    object HighlightPOIsFinish : LLActionFinish()
    object DehighlightPOIsStart : LLActionStart()
    object DehighlightPOIsFinish : LLActionFinish()
    data class HighlightPOIPolygonsStart(val pois: List<POI>) : LLActionStart()
    object HighlightPOIPolygonsFinish : LLActionFinish()

    // Dehighlight
    internal object DehighlightPOIPolygonsStart: LLActionStart()
    internal object DehighlightPOIPolygonsFinish: LLActionFinish()

    // Pan
    internal data class PanStart(val panLatLng: LatLng, val doAnimate: Boolean): LLActionStart()
    /**
     * Pan, Zoom and Heading starts carry a target plus doAnimate. The Finish objects carry
     * nothing, so completion only reports that the step ended.
     */
    internal object PanFinish: LLActionFinish()

    // Zoom
    internal data class ZoomStart(val zoomRadius: Int, val doAnimate: Boolean): LLActionStart()
    /**
     * zoomRadius is an Int. PanAndZoom, PanAndZoomAndSetHeading and ChangeMapParamsZoom use the
     * same Int field.
     */
    internal object ZoomFinish: LLActionFinish()

    // PanAndZoom (both at the same time)
    internal data class PanAndZoomStart(
        val panLatLng: LatLng,
        val zoomRadius: Int,
        val doAnimate: Boolean
    ): LLActionStart()
    /**
     * PanAndZoomStart joins the pan and zoom fields in one action. The combined move ends with
     * this single finish rather than separate PanFinish and ZoomFinish.
     */
    internal object PanAndZoomFinish: LLActionFinish()

    // PanAndZoomAndHeading
    internal data class PanAndZoomAndSetHeadingStart(
        val panLatLng: LatLng,
        val zoomRadius: Int,
        val heading: Double,
        val doAnimate: Boolean
    ): LLActionStart()
    /**
     * heading is a Double, and nothing here bounds it.
     */
    internal object PanAndZoomAndSetHeadingFinish: LLActionFinish()

    // Heading
    internal data class SetHeadingStart(
        val heading: Double,
        val doAnimate: Boolean
    ): LLActionStart()
    internal object SetHeadingFinish: LLActionFinish()

    // FitBounds
    internal data class FitBoundsStart(val latLngs: List<LatLng>, val doAnimate: Boolean = true): LLActionStart()
    /**
     * Among the Pan, Zoom, Heading and FitBounds starts, only FitBoundsStart gives doAnimate a
     * default, so callers may omit it. Its end is FitPOIBoundsFinish, whose name differs from the
     * start's. The type allows latLngs to be an empty list.
     */
    internal object FitPOIBoundsFinish: LLActionFinish()

    // ShowNavigationInput ---------------------------------------------------------------------------------------------
    internal object ShowNavigationInputStart: LLActionStart()
    internal object ShowNavigationInputFinish: LLActionFinish()
    /**
     * The POI is nullable, so this start may carry no POI to show on return.
     */
    internal data class ShowNavigationInputFromPOIViewStart(val poiToShowUponReturnToPOIView: POI?):
        LLActionStart()
    internal object ShowNavigationInputFromPOIViewFinish: LLActionFinish()
    /**
     * ShowNavigationInput has three entry variants: plain, from the POI view and from a back tap.
     * Each has its own Finish, and a handler matching one does not catch the others.
     */
    internal object ShowNavigationInputFromBackTapStart: LLActionStart()
    internal object ShowNavigationInputFromBackTapFinish: LLActionFinish()

    // Single action, neither a start nor a finish, used by the show-directions API
    internal object ShowNavigationInputForShowDirectionsAPI: LLAction()

    // HideNavigationInput ---------------------------------------------------------------------------------------------
    internal object HideNavigationInputStart: LLActionStart()
    internal object HideNavigationInputFinish: LLActionFinish()

    // RemoveNavigationLines -------------------------------------------------------------------------------------------
    internal object RemoveNavigationLinesStart: LLActionStart()
    internal object RemoveNavigationLinesFinish: LLActionFinish()

    // SetOrigin  ------------------------------------------------------------------------------------------------------
    internal data class SetOriginStart(val origin: LLLocation?): LLActionStart()
    /**
     * origin is nullable. SetDestinationStart takes a nullable LLLocation the same way, while
     * SwapOriginAndDestinationStart carries no values.
     */
    internal object SetOriginFinish: LLActionFinish()

    // SetDestination -------------------------------------------------------------------------------------------------
    internal data class SetDestinationStart(val destination: LLLocation?): LLActionStart()

    /**
     * Both maps use NavAccessibilityType keys, and nothing here forces them to hold the same set
     * of keys.
     */
    data class CalculateNavPathForNavigationSecurityLaneSelectionFinish(
        override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>,
        override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    ) : CalculateNavPathFinish()

    /**
     * Has the same fields as the other finishes. Only the type tells which flow the result belongs
     * to, because CalculateNavPathForDirectionsSummaryStart is a bare object.
     */
    data class CalculateNavPathForDirectionsSummaryFinish(
        override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>,
        override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    ) : CalculateNavPathFinish()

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
     * Lets code read results from any path calculation through one type. Each concrete finish
     * declared here is a data class that overrides both maps in its constructor. Each
     * CalculateNavPathStart subclass declared here is an object that carries no input.
     */
    abstract class CalculateNavPathFinish : LLActionFinish() {
        // Looking up a NavAccessibilityType that is absent from this map yields null.
        abstract val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>
        // Holds one NavSegment list per accessibility type, keyed the same way as the path map
        // above.
        abstract val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>
    }

    // Action of CalculateNavPath for NavigationSecurityLaneSelection
    object CalculateNavPathForNavigationSecurityLaneSelectionStart : CalculateNavPathStart()

    // Action of showNavigationSecurityLaneSelection
    object ShowNavigationSecurityLaneSelectionStart : LLActionStart()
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
    /**
     * ToggleNavAccessibilityStart names no target type, unlike SetNavAccessibilityType, which
     * carries one.
     */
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

    object PopulateNavigationRouteGuidanceStart : LLActionStart()
    object PopulateNavigationRouteGuidanceFinish : LLActionFinish()

    /**
     * Recalculation has its own start and finish for directions summary and for route guidance,
     * apart from the first-calculation types. A handler can therefore tell a repeat from a first
     * run by type alone.
     */
    object RecalculateNavPathForDirectionsSummaryStart : CalculateNavPathStart()
    data class RecalculateNavPathForDirectionsSummaryFinish(override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>, override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>) : CalculateNavPathFinish()

    object RecalculateNavPathForRouteGuidanceStart : CalculateNavPathStart()
    data class RecalculateNavPathForRouteGuidanceFinish(override val navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>, override val navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>) : CalculateNavPathFinish()

    /**
     * Picks a step by an Int navSegmentIndex, and nothing here checks it against the size of any
     * segment list.
     */
    data class ShowNavigationStepXStart(val navSegmentIndex: Int) : LLActionStart()
    object ShowNavigationStepXFinish : LLActionFinish()

    /**
     * location may be null while userPositionSource is a required String, so a start can name a
     * source but carry no position.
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

    /**
     * The flag carries the target state rather than a toggle, so two dispatches with true are two
     * equal actions.
     */
    data class SetFollowMeModeStart(val active: Boolean) : LLActionStart()
    object SetFollowMeModeFinish : LLActionFinish()

    /**
     * Holds the full marker list. ChangeMarkerSetLocation and RemoveMarker near the end address
     * single markers by a String markerID.
     */
    data class SetMarkers(val markers: List<Marker>) : LLAction(null)
    object ShowMarkersStart : LLActionStart()
    object ShowMarkersFinish : LLActionFinish()
    object HideMarkersStart : LLActionStart()
    object HideMarkersFinish : LLActionFinish()

    /**
     * Has the same shape as SetMarkers: a full list, plus Show and Hide pairs that carry nothing.
     */
    data class SetCustomBadges(val customBadges: List<CustomBadge>) : LLAction(null)
    object ShowCustomBadgesStart : LLActionStart()
    object ShowCustomBadgesFinish : LLActionFinish()
    object HideCustomBadgesStart : LLActionStart()
    object HideCustomBadgesFinish : LLActionFinish()

    object InitGrabFoodOrderingStart : LLActionStart()
    object InitGrabFoodOrderingFinish : LLActionFinish()

    object ShowGrabForVenueStart: LLActionStart()
    object ShowGrabForVenueFinish: LLActionFinish()
    object ShowGrabForSelectedPOIStart: LLActionStart()
    object ShowGrabForSelectedPOIFinish: LLActionFinish()

    /**
     * Each TapExternalAction start carries the one String its tap needs: a URL, a phone number or
     * a label. None of these is parsed or checked here, and each start has its own Finish.
     */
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
     * The MaybeLog pair carries no IDs; this action carries the visible entity IDs as Strings, and
     * the list may be empty.
     */
    data class LogMapImpressionAnalyticsEvent(val visibleEntityIDs: List<String>): LLAction()

    /**
     * timestamp defaults to null, so callers can leave it out. searchMethod is nullable but has no
     * default, so it must be passed, even as null.
     */
    data class LogSearchAnalyticsEvent(val searchQuery: String, val searchResultPOIs: List<SearchResultPOI>, val searchMethod: String?, val isUserInitiated: Boolean, val timestamp: String? = null): LLAction()

    data class SetSearchInputFocused(val isFocused: Boolean): LLAction()

    // Map parameters, markers and the navigation input's search field, as the public API and the
    // navigation input dispatch them
    data class ChangeMapParamsZoom(val zoomRadius: Int) : LLAction()
    object ChangeMapParamsResetTransientData : LLAction()
    /**
     * Takes an LLLatLng and an optional theme String. ChangeMapParamsMapThemeChange takes the
     * theme alone, and there it is non-null.
     */
    data class ChangeMapParamsCenter(val latLng: LLLatLng, val mapTheme: String?) : LLAction()
    data class ChangeMapParamsMapThemeChange(val mapTheme: String) : LLAction()
    /**
     * Targets one marker by its String ID; RemoveMarker uses the same markerID key.
     */
    data class ChangeMarkerSetLocation(val markerID: String, val latLng: LLLatLng) : LLAction()
    data class RemoveMarker(val markerID: String) : LLAction()
    /**
     * Carries a query String like SetQueryStart but as its own type, so handlers for one do not
     * receive the other.
     */
    data class LLSearchInputChangedStart(val query: String) : LLActionStart()
}
