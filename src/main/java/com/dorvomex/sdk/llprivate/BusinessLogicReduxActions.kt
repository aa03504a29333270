/*
 * Builds ordered lists of LLAction values from an LLState, an LLViewModel and Mapbox camera data;
 * none of these functions dispatch anything, they only return lists and log. The functions build
 * on one another: selecting a POI highlights it, may change level, then opens the POI view, and
 * every level change is paired with a marker show or hide action for the new ordinal. Actions are
 * returned in the order they are added, so the order of each addAll is the order the caller
 * receives. Several functions read the live llViewModel.llState.value instead of the llState
 * argument, and many force-unwrap state fields, so the view model state and fields such as
 * keywordIndex, navNodes and origin must already be set.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale

/*
This file translates the business logic LLState and Actions into listof(Action)
 */

fun searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(llViewModel: LLViewModel, llState: LLState, rawQuery: String?, autocompletions: List<String>, cameraPosition: CameraPosition, locale: Locale, selectedSearchSuggestionId: String? = null, selectedSearchTermsWereSpokenViaMicrophone: Boolean = true): MutableList<LLAction> {
    // Actions are appended in a fixed order: query start, result list, recent searches, POI
    // selection, result POIs with indicators and zoom, then analytics.
    val llActions = mutableListOf<LLAction>()

    // SetQueryStart here and the analytics event at the end are only added for a non-null
    // rawQuery.
    if (rawQuery != null) {
        llActions.add(LLAction.SetQueryStart(rawQuery))
    }
    // keywordIndex is force-unwrapped, so the index must be loaded first. Each autocompletion
    // becomes its own one-term list, e.g. ["a","b"] becomes [["a"],["b"]].
    val searchResult =
        search(llState.keywordIndex!!, autocompletions.map { listOf(it)  }, locale)
    val pois: List<POI> = searchResult.map { it.poi }

    // The results view gets the found POIs and an empty suggestion list.
    llActions.addAll(actionsForUpdateSearchViewResults(listOf(), pois.map { SearchResultPOI(it) }))

    // Cases, e.g. 3 POIs with 1 on the rendered ordinal: that POI is selected, SetSearchResultPOIs
    // and both more-results actions are added, and no bounding-box zoom is added. 1 POI on another
    // level: it is selected and nothing else is added. 0 POIs: allOnLevel is true (0 == 0), so an
    // empty highlight, an empty result list and a default pan and zoom are added.
    val singlePOI = 1 == pois.size
    // The level check uses the rendered ordinal, while the zoom below uses llState.selectedLevel.
    val poisOnLevel = poisOnOrdinal(pois, llViewModel.renderedOrdinal)
    val singleOnLevel = 1 == poisOnLevel.size
    val allOnLevel = poisOnLevel.size == pois.size
    // Read from the live view model state rather than the llState argument; the suggestions start
    // empty until something is typed.
    val searchSuggestions = llViewModel.llState.value!!.searchSuggestions!!
    // Suggestions are added to recent searches however many POIs were found.
    llActions.add(LLAction.AddSearchSuggestionsToRecentSearches(searchSuggestions))
    // A single POI on the rendered level wins over a single POI overall; both open with
    // positionType "searchResultList".
    llActions.addAll(if (singleOnLevel) {
        actionsForPOISelected(poisOnLevel.first(), llViewModel, cameraPosition, "searchResultList")
    } else if (singlePOI) {
        actionsForPOISelected(pois.first(), llViewModel, cameraPosition, "searchResultList")
    } else {
        actionsForMultiplePOIsSelected(pois)
    })
    if (!singlePOI) {
        llActions.add(LLAction.SetSearchResultPOIs(pois))

        if (!allOnLevel) {
            llActions.add(LLAction.ShowMoreResultsIndicatorStart)
            llActions.add(LLAction.ShowMoreResultsTooltipStart)
        }

        if (!singleOnLevel) { // Wait until POI is selected to zoom to it, then don't need to zoom to multiple results
            // Fits the results on llState.selectedLevel; a null level or no results on it falls
            // back to the default pan and zoom.
            llActions.addAll(actionsForPanAndZoomToResultsBoundingBoxOnLevel(llState.selectedLevel, pois, llState))
        }
    }
    if (rawQuery != null) {
        // The event carries the whole search result list plus the suggestion id and the microphone
        // flag, which defaults to true.
        llActions.add(LLAction.LogSearchAnalyticsEvent(
            rawQuery,
            searchResult,
            selectedSearchSuggestionId,
            selectedSearchTermsWereSpokenViaMicrophone
        ))
    }

    return llActions
}

/**
 * Keeps only endpoints that are POIs, origin first; null endpoints and other LLLocation kinds are
 * dropped, so the list holds zero to two POIs.
 */
fun actionForHighlightingNavigationPOIPolygons(destination: LLLocation?, origin: LLLocation?): LLAction = LLAction.HighlightPOIPolygonsStart(
    listOf(origin, destination).mapNotNull { location -> if (location is POI) location as POI else null }
)

/**
 * A bounds fit needs two points. With 0 or 1 points it pans and zooms to the given origin's
 * position and radius instead. For example, a single waypoint on the ordinal pans to the origin,
 * not to that waypoint.
 */
private fun actionForZoomToPathOrPoint(boundingBox: List<LatLng>, origin: LLLocation): LLAction =
    if (boundingBox.size < 2) {
        LLAction.PanAndZoomStart(
            origin.latLng,
            origin.radius,
            true
        )
    } else {
        LLAction.FitBoundsStart(
            boundingBox,
            true
        )
    }

/**
 * Pairs the level change with a marker action for the new ordinal, so markers follow the level.
 */
fun actionsForChangingLevel(llState: LLState, level: Level): MutableList<LLAction> {
    val llActions = mutableListOf<LLAction>()

    llActions.add(LLAction.ChangeLevelStart(level))
    llActions.addAll(actionsToShowOrHideMarkers(llState.markers, level.ordinal))

    return llActions
}

/**
 * After the level change, the camera action depends on the search results on the new level. With
 * results, it either opens the POI view or fits their bounds, and highlights them in both cases.
 * With no results, it pans to the building center only if newTarget lies outside the building's
 * bounds polygon and hasAutoZoomed is false. In every other case, no camera action is added.
 */
fun actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(
    llState: LLState,
    level: Level,
    newTarget: LatLng,
    currentCameraPosition: CameraPosition,
    zoomToSearchResultPOI: Boolean,
    hasAutoZoomed: Boolean): List<LLAction> {
    val llActions = actionsForChangingLevel(llState, level)

    val searchResultPOIs = getSearchResultPOIsForLevel(llState.searchResultPOIs, level)

    if (searchResultPOIs.isNotEmpty()) {
        // When zoomToSearchResultPOI is true, even one result takes the bounding-box branch. If
        // that POI's level id matches, this becomes a PanAndZoomStart to the POI's position and
        // radius, with no POI view.
        if (1 == searchResultPOIs.size && !zoomToSearchResultPOI) {
            val poi = searchResultPOIs.first()
            // Zoom in to only result on the level
            llActions.addAll(actionsForOpeningPOIView(poi, currentCameraPosition.bearing, "searchResultList", true))
        } else {
            llActions.addAll(actionsForPanAndZoomToResultsBoundingBoxOnLevel(level, searchResultPOIs, llState))
        }

        llActions.add(LLAction.HighlightPOIsStart(searchResultPOIs))
    } else if (!isLatLngInBoundsPolygon(newTarget, level.building.boundsPolygon) &&
        !hasAutoZoomed) {
        // The zoom radius for the building center is the building's radius approximation.
        llActions.add(
            LLAction.PanAndZoomStart(
                level.building.center,
                buildingRadiusApproximation(level.building),
                true
            )
        )
    }
    return llActions
}

/**
 * Resets search: clears the input, hides the more-results indicator, removes highlights, sets
 * result POIs to null and restores custom badges.
 */
fun actionsForClearingSearchInputField() = listOf<LLAction>(
    LLAction.ClearSearchInputFieldStart,
    LLAction.HideMoreResultsIndicatorStart,
    LLAction.DehighlightPOIsStart,
    LLAction.SetSearchResultPOIs(null),
    LLAction.ShowCustomBadgesStart
)

/**
 * Reverses actionsForShowLevelSelector: hides the selector, re-enables its button and shows the
 * search view again.
 */
fun actionsForHideLevelSelector() = listOf(
    LLAction.HideLevelsSelectorStart,
    LLAction.EnableLevelsSelectorButtonStart,
    LLAction.ShowSearchViewStart
)

fun actionsForHidingNavigationInputToReturnToMainScreen(llState: LLState, cameraPosition: CameraPosition): MutableList<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // Navigation lines and polygon highlights are removed before the navigation input is hidden
    // and the search view shown.
    llActions.add(LLAction.RemoveNavigationLinesStart)
    llActions.add(LLAction.DehighlightPOIPolygonsStart)

    llActions.add(LLAction.HideNavigationInputStart)

    llActions.add(LLAction.ShowSearchViewStart)

    val poiToShowUponReturnToPOIView = llState.poiToShowUponReturnToPOIView
    // Reopening the POI view appends HideSearchViewStart, so the search view shown above is hidden
    // again when a POI is remembered.
    if (null != poiToShowUponReturnToPOIView) {
        llActions.addAll(actionsForOpeningPOIView(poiToShowUponReturnToPOIView, cameraPosition.bearing))
        llActions.add(LLAction.HighlightPOIsStart(listOf<POI>(poiToShowUponReturnToPOIView)))
    }

    return llActions
}

/**
 * Adds a level change only for a non-null waypoint whose level differs from the selected level,
 * compared with equals; otherwise returns an empty list.
 */
fun actionsForMaybeChangeLevelsForWayPoint(llState: LLState, wayPoint: NavNode?): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    if (wayPoint != null) {
        if (wayPoint.level != llState.selectedLevel) {
            llActions.addAll(actionsForChangingLevel(llState, wayPoint.level))
        }
    }

    return llActions
}

/**
 * Only a fresh location produces actions. If any of the three navigation screens is shown, the
 * navigation variant runs; otherwise the map camera follows the location.
 */
fun actionsForMaybeFollowMeMode(llState: LLState, isFreshCurrentLocation: Boolean, currentLocation: CurrentLocation?, cameraPosition: CameraPosition, hasAutoZoomed: Boolean): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    if (isFreshCurrentLocation) {
        if (llState.isNavigationInputDisplayed ||
            llState.isDirectionsSummaryDisplayed ||
            llState.isRouteGuidanceDisplayed) {
            llActions.addAll(actionsForMaybeFollowMeModeForNavigation(llState, currentLocation, hasAutoZoomed))
        } else {
            llActions.addAll(actionsForMaybeFollowMeModeNotForNavigation(llState, currentLocation, cameraPosition))
        }
    }

    return llActions
}

/**
 * Acts only while the origin follows the current location (origin is a CurrentLocation). The
 * origin is reset when the location changed by latLng and level or when hasAutoZoomed is true. A
 * path recalculation is then added for the summary, or failing that for route guidance.
 */
private fun actionsForMaybeFollowMeModeForNavigation(llState: LLState, currentLocation: CurrentLocation?, hasAutoZoomed: Boolean): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    val isNavigationInputDisplayed = llState.isNavigationInputDisplayed
    val isDirectionsSummaryDisplayed = llState.isDirectionsSummaryDisplayed
    val isRouteGuidanceDisplayed = llState.isRouteGuidanceDisplayed

    val originalCurrentLocation = llState.currentLocation
    val originLatLngLevel = llState.origin

    // only update navigation when the origin follows the current location
    if (originLatLngLevel is CurrentLocation) {
        // either we have new non-null currentLocation info or null the geolocation is turned off
        if (!areLatLngLevelEqual(currentLocation, originalCurrentLocation) || hasAutoZoomed) {
            // A null location is passed on only while the navigation input is shown. For example,
            // losing the location during route guidance adds nothing, so the origin keeps its last
            // value.
            if (currentLocation != null || isNavigationInputDisplayed) {
                llActions.add(LLAction.SetOriginStart(currentLocation))

                if (isDirectionsSummaryDisplayed) {
                    llActions.add(LLAction.RecalculateNavPathForDirectionsSummaryStart)
                } else if (isRouteGuidanceDisplayed) {
                    llActions.add(LLAction.RecalculateNavPathForRouteGuidanceStart)
                }
            }
        }
    }
    return llActions
}

private fun actionsForMaybeFollowMeModeNotForNavigation(
    llState: LLState,
    currentLocation: CurrentLocation?,
    cameraPosition: CameraPosition): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    if (currentLocation != null) {
        // The camera pan is added on every fresh non-null location; the shown code does not check
        // followMeMode here.
        llActions.add(LLAction.PanAndZoomStart(currentLocation.latLng, currentLocation.radius, true))
        if (currentLocation.level != llState.selectedLevel) {
            // Both flags are true, so a single result on the new level is zoomed to rather than
            // opened, and the building-center fallback is skipped. These actions come after the
            // pan above.
            llActions.addAll(actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(llState, currentLocation.level, cameraPosition.target, cameraPosition, true, true))
        }
    }
    return llActions
}

fun actionsForMaybePanAndZoomAndSetHeadingToCurrentWayPoint(llState: LLState, currentWayPoint: NavNode?): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // A null currentWayPoint falls back to the path's origin node. In every branch the zoom radius
    // is the origin's radius, so origin must be non-null.
    val originNavNode = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState, llState.currentNavPath)
    val actualCurrentWayPoint: NavNode = if (currentWayPoint != null) { currentWayPoint } else { originNavNode }

    // Three cases. With no location, it pans to the waypoint. When origin equals the current
    // location (==) and followMeMode is on, it pans with a heading if the path has more than one
    // waypoint, and pans plainly otherwise. Any other case adds nothing.
    if (llState.currentLocation == null) {  // Geolocation is turned off
        llActions.add(LLAction.PanAndZoomStart(actualCurrentWayPoint.latLng, llState.origin!!.radius, true))
    } else if (llState.origin == llState.currentLocation) { // Actual current location
        if (llState.followMeMode) {
            if (llState.currentNavPath.wayPoints.size > 1) {
                val heading = calculateHeadingFromCurrentLocation(llState.currentLocation!!, llState.currentNavPath)
                llActions.add(LLAction.PanAndZoomAndSetHeadingStart(actualCurrentWayPoint.latLng, llState.origin!!.radius, heading, true))
            } else {
                llActions.add(LLAction.PanAndZoomStart(actualCurrentWayPoint.latLng, llState.origin!!.radius, true))
            }
        }
    }

    return llActions
}

fun actionsForMaybeSettingCurrentLocation(llState: LLState, currentLocation: CurrentLocation?, userPositionSource: String = "Unknown"): List<LLAction> {
    val llActions = mutableListOf<LLAction>()
    // With positioning disabled, location updates produce no actions at all.
    if (llState.isPositioningEnabled) {
        llActions.addAll(actionsForSettingCurrentLocation(currentLocation, userPositionSource))
    }
    return llActions
}

fun actionsForMaybeShowFollowMeModeButton(llState: LLState): List<LLAction> {
    val llActions = mutableListOf<LLAction>()
    // Compares with false, so the button is shown only when hideMapControls is exactly false and a
    // current location exists.
    if (null != llState.currentLocation &&
        false == llConfig().hideMapControls) {
        llActions.add(LLAction.ShowFollowMeModeButtonStart)
    }
    return llActions
}

fun actionsForMaybeTurningOffFollowMeMode(llViewModel: LLViewModel): List<LLAction> {
    val llActions = mutableListOf<LLAction>()
    // Reads the live view model state and the Mapbox camera, not an llState argument. Without a
    // current location it returns an empty list.
    val llState = llViewModel.llState.value!!
    if (llState.currentLocation != null) {
        val followMeMode = llState.followMeMode
        val isRouteGuidanceDisplayed = llState.isRouteGuidanceDisplayed
        val userPannedAway = if (isRouteGuidanceDisplayed) {
            val originIsCurrentLocation = (llState.origin is CurrentLocation)
            val navSegmentIsFirst = (0 == llState.navSegmentIndex)
            val originNavNode = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(
                llState,
                llState.currentNavPath
            )
            // Uses identity (===): the origin node must be the very object found as the closest
            // node within 20.0 of the origin on its level. navNodes and origin are
            // force-unwrapped.
            val originNavNodeIsNearest = originNavNode === findClosestNavNodeOnSameLevelWithinRange(
                llState.navNodes!!,
                LatLngLevel(llState.origin!!.latLng, llState.origin!!.level),
                20.0
            )
            val cameraIsAwayFromOriginNode = (
                    isCameraTargetAwayFromLocation(
                        llViewModel.mapboxMap.cameraPosition.target,
                        LatLngLevel(originNavNode.latLng, originNavNode.level),
                        llViewModel.renderedOrdinal,
                        llViewModel.mapboxMap.cameraPosition.zoom
                    ))

            // During route guidance the user counts as panned away unless all four hold: the
            // origin is the current location, the first segment is shown, the origin node is the
            // nearest node within 20.0, and the camera is near that node. Any other combination
            // yields true.
            !(originIsCurrentLocation && navSegmentIsFirst && originNavNodeIsNearest && !cameraIsAwayFromOriginNode)
        } else {
            // Outside route guidance, "panned away" means the camera target is away from the
            // current location, judged with the rendered ordinal and the current zoom.
            isCameraTargetAwayFromLocation(
                llViewModel.mapboxMap.cameraPosition.target,
                llState.currentLocation,
                llViewModel.renderedOrdinal,
                llViewModel.mapboxMap.cameraPosition.zoom
            )
        }

        // Only switches follow-me mode off, and only when it is currently on; this function never
        // turns it on.
        if (followMeMode && userPannedAway) {
            Log.d("dorvomex","Will dispatch SetFollowMeModeStart(false) followMeMode=|$followMeMode| userPannedAway=|$userPannedAway|")
            llActions.add(LLAction.SetFollowMeModeStart(false))
        }
    }
    return llActions
}

/**
 * Also used for a single POI, which callers wrap in a list. The list is mutable so callers can
 * append to it.
 */
fun actionsForMultiplePOIsSelected(pois: List<POI>) = mutableListOf<LLAction>(
    LLAction.HighlightPOIsStart(pois)
)

fun actionsForOpeningPOIView(poi: POI, mapBearing: Double, positionType: String? = null, hideScroller: Boolean = true): List<LLAction> {
    // Both offsets depend only on the map bearing and are added to the POI's latitude and
    // longitude to form the camera target.
    val latitudeOffset = calculateLatitudeOffsetToCenterPOIInVisibleAreaOfMapAbovePOIView(mapBearing)
    val longitudeOffset = calculateLongitudeOffsetToCenterPOIInVisibleAreaOfMapAbovePOIView(mapBearing)
    val latLng = LatLng(poi.latLng.latitude + latitudeOffset,
        poi.latLng.longitude + longitudeOffset)
    Log.d("dorvomex","Will dispatch SetFollowMeModeStart(false) from actionsForOpeningPOIView")
    // Every POI view opening first turns follow-me mode off, then pans, hides search, and shows,
    // populates and half-expands the POI view, in that order.
    return listOf(
        LLAction.SetFollowMeModeStart(false),
        LLAction.PanAndZoomStart(latLng, poi.radius, true),
        LLAction.HideSearchViewStart,
        LLAction.ShowPOIViewStart,
        LLAction.PopulatePOIViewStart(poi, positionType, hideScroller),
        LLAction.HalfExpandPOIViewStart
    )
}

/**
 * A null or empty result list removes highlights and restores custom badges; otherwise all current
 * results are highlighted again.
 */
fun actionsForPOIHighlightingChange(llState: LLState): List<LLAction> = if (llState.searchResultPOIs.isNullOrEmpty()) {
    listOf(
        LLAction.DehighlightPOIsStart,
        LLAction.ShowCustomBadgesStart)
} else {
    listOf(LLAction.HighlightPOIsStart(llState.searchResultPOIs!!))
}

fun actionsForPOISelected(poi: POI, llViewModel: LLViewModel, cameraPosition: CameraPosition, positionType: String? = null, hideScroller: Boolean = true): MutableList<LLAction> {
    val llActions = actionsForMultiplePOIsSelected(listOf(poi))

    // The level check uses the live state's selected level. Both flags are false, so a single
    // result on the new level opens its own POI view, and no results may pan to the building
    // center.
    if (poi.level != llViewModel.llState.value!!.selectedLevel) {
        llActions.addAll(
            actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(
                llViewModel.llState.value!!,
                poi.level,
                cameraPosition.target,
                cameraPosition,
                false,
                false
            )
        )
    }

    // Opening this POI's view is appended last, so its pan comes after any camera action from the
    // level change.
    llActions.addAll(
        actionsForOpeningPOIView(
            poi,
            cameraPosition.bearing,
            positionType,
            hideScroller
        )
    )

    return llActions
}

/**
 * Map taps highlight only this POI and open it with positionType "map". Unlike
 * actionsForPOISelected, no level change is added.
 */
fun actionsForPOITapped(poi: POI, cameraPosition: CameraPosition): List<LLAction> {
    val llActions = mutableListOf<LLAction>()
    llActions.add(LLAction.HighlightPOIsStart(listOf<POI>(poi)))
    llActions.addAll(actionsForOpeningPOIView(poi, cameraPosition.bearing, "map"))
    return llActions
}

fun actionsForPOIViewFragmentClose(llState: LLState, actions: List<LLAction>): List<LLAction> {
    // Hiding the POI view comes first, then highlights are refreshed from state.
    val returnActions = mutableListOf<LLAction>(LLAction.HidePOIViewStart)
    returnActions.addAll(actionsForPOIHighlightingChange(llState))
    // The search view is shown unless route guidance is displayed or the passed actions already
    // contain HideSearchViewStart (an equality check). The passed actions are appended after the
    // close actions.
    if (!llState.isRouteGuidanceDisplayed &&
        !actions.contains(LLAction.HideSearchViewStart)) {
        returnActions.add(LLAction.ShowSearchViewStart)
    }

    return returnActions + actions
}

/**
 * The default position and radius come from the state helpers; hasAutoZoomed goes into
 * PanAndZoomStart's third argument.
 */
fun actionsForPanAndZoomToDefault(llState: LLState, hasAutoZoomed: Boolean) = listOf<LLAction>(
    LLAction.PanAndZoomStart(
        getDefaultLatLng(llState),
        getDefaultZoomRadius(llState),
        hasAutoZoomed
    )
)

fun actionsForPanAndZoomToNavNodesBoundingBoxOnOrdinal(llState: LLState): List<LLAction> {
    // The ordinal comes from the Direct path's origin node. getValue throws NoSuchElementException
    // if there is no Direct path, and origin is force-unwrapped below.
    val ordinal = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState, llState.navPathsByNavAccessibilityType!!.getValue(
        NavAccessibilityType.Direct)).level.ordinal
    // Waypoints are gathered from every accessibility type's path, not just Direct; fewer than two
    // on the ordinal means a pan to the origin.
    val boundingBox = findBoundingBoxOfWaypointsOnOrdinal(ordinal, llState.navPathsByNavAccessibilityType!!)
    return listOf<LLAction>(actionForZoomToPathOrPoint(boundingBox, llState.origin!!))
}

fun actionsForPanAndZoomToResultsBoundingBoxOnLevel(level: Level?, pois: List<POI>, llState: LLState): List<LLAction> {
    // A null level skips filtering and uses the default pan and zoom.
    if (level == null) {
        return actionsForPanAndZoomToDefault(llState, true)
    }

    // Matched by level id rather than by object, and the positions of the results on the level
    // are fitted whenever any result lies on the level.
    val poisLevel = pois.filter { it.level.id == level.id }
    // For example, 3 results on the level fit their bounds, and 1 result pans to it with its
    // radius. With none, it falls back to the default pan and zoom.
    return if (poisLevel.isNotEmpty()) {
        listOf<LLAction>(
            actionForZoomToPathOrPoint(poisLevel.map { it.latLng }, poisLevel.first())
        )
    } else {
        actionsForPanAndZoomToDefault(llState, true)
    }
}

fun actionsForProceedingToDirectionsSummary() = mutableListOf<LLAction>().apply {
    // Leaving the navigation input for the summary also hides the follow-me button.
    addAll(listOf(LLAction.HideNavigationInputStart,
        LLAction.ShowNavigationDirectionsSummaryStart,
        LLAction.PopulateNavigationDirectionsSummaryStart,
        LLAction.HideFollowMeModeButtonStart))
}

fun actionsForProceedingToRouteGuidance(llState: LLState): MutableList<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // The follow-me button comes back only if actionsForMaybeShowFollowMeModeButton allows it: a
    // known location and map controls not hidden.
    llActions.addAll(listOf(LLAction.ShowNavigationRouteGuidanceStart, LLAction.PopulateNavigationRouteGuidanceStart))
    llActions.addAll(actionsForMaybeShowFollowMeModeButton(llState))

    return llActions
}

fun actionsForRenderingNavigationDirectionsSummaryAndMaybeChangingLevelsForWayPoint(llState: LLState, wayPoint: NavNode?): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // A level change for the waypoint comes first, so rendering, polygon highlighting and the
    // bounds fit happen on the waypoint's level.
    llActions.addAll(actionsForMaybeChangeLevelsForWayPoint(llState, wayPoint))
    llActions.add(LLAction.RenderNavigationDirectionsSummaryMapStart)
    llActions.add(actionForHighlightingNavigationPOIPolygons(llState.destination, llState.origin))
    llActions.addAll(actionsForPanAndZoomToNavNodesBoundingBoxOnOrdinal(llState))

    return llActions
}

fun actionsForRenderingNavigationRouteGuidanceAndMaybeChangingLevelsForWayPoint(llState: LLState, wayPoint: NavNode?): List<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // Same order as the summary variant, but the camera follows the current waypoint, possibly
    // with a heading, instead of fitting the path's bounds.
    llActions.addAll(actionsForMaybeChangeLevelsForWayPoint(llState, wayPoint))
    llActions.add(LLAction.RenderNavigationRouteGuidanceMapStart)
    llActions.add(actionForHighlightingNavigationPOIPolygons(llState.destination, llState.origin))
    llActions.addAll(actionsForMaybePanAndZoomAndSetHeadingToCurrentWayPoint(llState, wayPoint))

    return llActions
}

/**
 * A suggestion searches for the POIs matching it; a POI result selects that POI. The search view is
 * minimized first, as SearchResultClickAction does.
 */
fun actionsForSearchResultSelected(llViewModel: LLViewModel, llState: LLState, searchResult: SearchResult): List<LLAction> {
    // The camera position is read from the live map once and shared by both branches.
    val cameraPosition = llViewModel.mapboxMap.cameraPosition
    val llActions = mutableListOf<LLAction>(LLAction.MinimizeSearchViewStart)
    // A suggestion searches with itself as raw query and only autocompletion, with id "keyword";
    // the microphone flag stays at its default. Any other SearchResult subtype throws
    // IllegalArgumentException.
    llActions.addAll(when (searchResult) {
        is SearchSuggestion -> searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(
            llViewModel, llState, searchResult.searchSuggestion, listOf(searchResult.searchSuggestion),
            cameraPosition, locale(llViewModel.getApplication()), "keyword")
        is SearchResultPOI -> actionsForPOISelected(searchResult.poi, llViewModel, cameraPosition, "searchResultList")
        else -> throw IllegalArgumentException("Unhandled subtype |${searchResult}|")
    })
    return llActions
}

fun actionsForSettingCurrentLocation(currentLocation: CurrentLocation?, userPositionSource: String = "Unknown"): List<LLAction> {
    val llActions = mutableListOf<LLAction>()
    // The location is always set, null included. The relevant-to-me section is shown for a
    // non-null location and hidden for null.
    llActions.add(LLAction.SetCurrentLocationStart(currentLocation, userPositionSource))
    llActions.add(if (currentLocation != null) {
                        LLAction.ShowRelevantToMeStart
                    } else {
                        LLAction.HideRelevantToMeStart
                    })
    return llActions
}

/**
 * The theme is stored first, then one apply action follows for each listed fragment.
 */
fun actionsForSettingLLUITheme(llUITheme: LLUITheme) = listOf(
    LLAction.SetLLUITheme(llUITheme),
    LLAction.ApplyLLUIThemeToLLLocusMapsFragmentStart,
    LLAction.ApplyLLUIThemeToNavigationInputFragmentStart,
    LLAction.ApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentStart,
    LLAction.ApplyLLUIThemeToAboutDialogFragmentStart,
    LLAction.ApplyLLUIThemeToNavigationDirectionsSummaryFragmentStart,
    LLAction.ApplyLLUIThemeToSearchFragmentStart,
    LLAction.ApplyLLUIThemeToLevelsSelectorFragmentStart,
    LLAction.ApplyLLUIThemeToPOIViewFragmentStart,
    LLAction.ApplyLLUIThemeToNavigationRouteGuidanceFragmentStart,
    LLAction.ApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentStart
)

/**
 * The level selector button is disabled while the selector is shown, and the search view is hidden
 * alongside it.
 */
fun actionsForShowLevelSelector() = listOf<LLAction>(
    LLAction.DisableLevelsSelectorButtonStart,
    LLAction.ShowLevelsSelectorStart,
    LLAction.HideSearchViewStart
)

fun actionsForShowNavigationStepX(llState: LLState, index: Int): MutableList<LLAction> {
    val llActions = mutableListOf<LLAction>()

    val isDirectionsSummaryDisplayed = llState.isDirectionsSummaryDisplayed
    val isRouteGuidanceDisplayed     = llState.isRouteGuidanceDisplayed

    // An out-of-range index yields an empty list. With a valid index the step is shown even when
    // no waypoint is found, but the map is then not re-rendered.
    if (navSegmentIndexIsNotOutOfBounds(llState, index)) {
        llActions.add(LLAction.ShowNavigationStepXStart(index))

        val wayPoint = llState.getWayPointForNavSegmentAtIndex(index)
        if (wayPoint != null) {
            // When both screens are flagged, the summary takes precedence over route guidance.
            if (isDirectionsSummaryDisplayed) {
                llActions.addAll(actionsForRenderingNavigationDirectionsSummaryAndMaybeChangingLevelsForWayPoint(llState, wayPoint))
            } else if (isRouteGuidanceDisplayed) {
                llActions.addAll(actionsForRenderingNavigationRouteGuidanceAndMaybeChangingLevelsForWayPoint(llState, wayPoint))
            }
        }
    }

    return llActions
}

fun actionsForShowingNavigationInput(llState: LLState, destination: POI?): MutableList<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // The origin always starts as the current location, which may be null.
    llActions.add(LLAction.SetOriginStart(llState.currentLocation))
    llActions.add(LLAction.SetDestinationStart(destination))

    // A non-null destination opens the input from the POI view; null opens the plain navigation
    // input.
    if (destination != null) {
        llActions.add(LLAction.ShowNavigationInputFromPOIViewStart(destination))
    } else {
        llActions.add(LLAction.ShowNavigationInputStart)
    }

    llActions.add(LLAction.HideSearchViewStart)

    return llActions
}

fun actionsForTappingBuildingLabel(
    llState: LLState,
    level: Level,
    newTarget: LatLng,
    currentCameraPosition: CameraPosition): MutableList<LLAction> {
    val llActions = mutableListOf<LLAction>()

    // Both flags are false, so a single result opens its POI view, and an outside target may pan
    // to the building center.
    llActions.addAll(actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(
        llState,
        level,
        newTarget,
        currentCameraPosition,
        false,
        false))
    // The zoom to the building's radius approximation is appended last, after any camera action
    // from the level change.
    llActions.add(LLAction.ZoomStart(buildingRadiusApproximation(level.building), true))

    return llActions
}

/**
 * Wraps the suggestions and suggested POIs in one ShowSearchResultsStart; the list is mutable so
 * callers can append.
 */
fun actionsForUpdateSearchViewResults(searchSuggestions: List<SearchSuggestion>, suggestedLocations: List<SearchResultPOI>) = mutableListOf<LLAction>(
    LLAction.ShowSearchResultsStart(searchSuggestions, suggestedLocations)
)

fun actionsToShowOrHideMarkers(markers: List<Marker>, ordinalIndex: Int): MutableList<LLAction> {
    // A single show or hide covers all markers. Any marker on the ordinal shows them; e.g. markers
    // on ordinals 0 and 2 with ordinal 1 give HideMarkersStart, and an empty list also hides.
    val foundMarker = markers.find { ordinalIndex == it.ordinal }
    val action =
        if (foundMarker != null) {
            LLAction.ShowMarkersStart
        } else {
            LLAction.HideMarkersStart
        }
    return mutableListOf(action)
}

private fun findBoundingBoxOfWaypointsOnOrdinal(ordinal: Int, navPathsByNavAccessiblityType: Map<NavAccessibilityType, NavPath>): List<LatLng> {
    val wayPoints = mutableListOf<NavNode>()
    // Waypoints from every path are merged without removing duplicates, in map iteration order.
    navPathsByNavAccessiblityType.forEach { (navAccessibilityType, navPath) -> wayPoints.addAll(navPath.wayPoints) }
    val wayPointsLevel = wayPoints.filter {
        it.level.ordinal == ordinal
    }
    // Only positions are returned; the caller treats fewer than two as a single point.
    return wayPointsLevel.map{ it.latLng }
}
