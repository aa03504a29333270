package com.dorvomex.sdk.llprivate

import android.app.Application
import android.graphics.Bitmap
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLAction.CalculateNavPathFinish
import com.dorvomex.sdk.llprivate.LLAction.PopulateNavigationDirectionsSummaryStart
import com.dorvomex.sdk.llprivate.LLAction.PopulateNavigationRouteGuidanceStart
import com.dorvomex.sdk.llprivate.LLAction.PrepareInBackgroundFinish
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForDirectionsSummaryFinish
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForDirectionsSummaryStart
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForRouteGuidanceFinish
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForRouteGuidanceStart
import com.dorvomex.sdk.llprivate.LLAction.RenderCurrentOrdinalStart
import com.dorvomex.sdk.llprivate.LLAction.SetPOIs
import com.dorvomex.sdk.llprivate.LLAction.UpdateLevelLoadingProgressListener
import h.r.a
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal class LLViewModel(application: Application) : a(application) {

    private val llSharedPreferences = LLSharedPreferences()

    internal val cacheNavEdgesFilteredFunction: (Map<String, List<NavEdge>>) -> Unit

    private suspend fun prepareInBackgroundSideEffect() {
        // First fetch the map bitmaps, then the custom badge bitmaps, waiting for each batch
        val jobsIndoorMapBitmapByURLHashMap = mutableListOf<Deferred<Any?>>()
        // coroutineScope returns only once launchOnSupervisorIODispatcher has returned the
        // Deferred. The result is awaited separately below.
        coroutineScope {
            jobsIndoorMapBitmapByURLHashMap.add(
                    launchOnSupervisorIODispatcher {
                        fetchIndoorMapBitmaps(
                                (llState.value as LLState).applicationContext!!,
                                (llState.value as LLState).categories!!,
                                (llState.value as LLState).categoryToBitmapURLs!!
                        )
                    }
            )
        }
        // The indoor map bitmaps must all finish before the badge fetch starts.
        // PrepareInBackgroundFinish is dispatched only after both batches complete.
        jobsIndoorMapBitmapByURLHashMap.awaitAll()

        val jobsCustomBadgePOIBitmapByURLHashMap = mutableListOf<Deferred<Any?>>()
        coroutineScope {
            jobsCustomBadgePOIBitmapByURLHashMap.add(
                    launchOnSupervisorIODispatcher {
                        fetchPOIBitmaps((llState.value as LLState).customBadges!!)
                    }
            )
        }
        jobsCustomBadgePOIBitmapByURLHashMap.awaitAll()
        dispatchAction(PrepareInBackgroundFinish)
    }

    private suspend fun proximitySearchSideEffect() {
        searchController.proximitySearch((llState.value as LLState).proximitySearchQuery!!)
    }

    private suspend fun recalculateNavPathAndNavSegmentsSideEffect(action: LLAction) {
        // The Start actions compute a path and dispatch the matching Finish action. The Finish
        // actions arrive back here and populate the directions summary or route guidance only if
        // that view is still displayed.
        if ((action  == RecalculateNavPathForDirectionsSummaryStart)
                || (action  == RecalculateNavPathForRouteGuidanceStart)) {
            val navAccessibilityType = (llState.value as LLState).navAccessibilityType!!
            val navNodes = (llState.value as LLState).navNodes!!
            val navEdges = (llState.value as LLState).navEdges!!
            val navEdgesFiltered = (llState.value as LLState).navEdgesFiltered
            val origin = (llState.value as LLState).origin!!
            val destination = (llState.value as LLState).destination!!
            val selectedQueueSubtypes = (llState.value as LLState).selectedQueueSubtypes
            val navPath =
                    findShortestPathForQueueSubtypesAndAccessibilityType(
                            navNodes,
                            navEdges,
                            navEdgesFiltered,
                            origin,
                            destination,
                            selectedQueueSubtypes,
                            navAccessibilityType,
                            cacheNavEdgesFilteredFunction
                    )
            // Segment text is derived with the device locale at the moment of calculation. A
            // locale change later does not update segments that were already computed.
            val locale = Locale.getDefault()
            val navSegments = deriveNavSegmentsFromNavPath(
                    (llState.value as LLState).origin!!,
                    (llState.value as LLState).destination!!,
                    navPath,
                    locale
            )
            // Work on copies of the stored maps and replace only the entry for the current
            // accessibility type, so the paths already computed for the other type are kept in the
            // finish action.
            val navPathsByNavAccessibilityType = (llState.value as LLState).navPathsByNavAccessibilityType!!.toMutableMap()
            val navSegmentsByNavAccessibilityType = (llState.value as LLState).navSegmentsByNavAccessibilityType!!.toMutableMap()
            navPathsByNavAccessibilityType[navAccessibilityType] = navPath
            navSegmentsByNavAccessibilityType[navAccessibilityType] = navSegments
            val finishAction: CalculateNavPathFinish =
                    if (action == RecalculateNavPathForDirectionsSummaryStart) {
                        RecalculateNavPathForDirectionsSummaryFinish(
                                navPathsByNavAccessibilityType,
                                navSegmentsByNavAccessibilityType
                        )
                    } else if (action == RecalculateNavPathForRouteGuidanceStart) {
                        RecalculateNavPathForRouteGuidanceFinish(
                                navPathsByNavAccessibilityType,
                                navSegmentsByNavAccessibilityType
                        )
                    } else {
                        // Cannot be reached, because the enclosing branch only admits the two
                        // Start actions.
                        throw IllegalStateException("Wrong action type |" + action + "| for recalculateNavPathAndNavSegments")
                    }
            dispatchAction(finishAction)
        } else if (action is RecalculateNavPathForDirectionsSummaryFinish) {
            if ((llState.value as LLState).isDirectionsSummaryDisplayed) {
                dispatchAction(PopulateNavigationDirectionsSummaryStart)
            }
        } else if (action is RecalculateNavPathForRouteGuidanceFinish) {
            if ((llState.value as LLState).isRouteGuidanceDisplayed) {
                dispatchAction(PopulateNavigationRouteGuidanceStart)
            }
        }
    }

    private fun
    recordShowNavigationInput(
            automaticallyGetDirections: Boolean,
            showDirectionsAPICall: Boolean
    ) {
        (llState.value as LLState).navigationInputDisplayed = true
        (llState.value as LLState).navPathsByNavAccessibilityType = null
        (llState.value as LLState).navSegmentsByNavAccessibilityType = null
        (llState.value as LLState).navSegmentIndex = -123456789
        (llState.value as LLState).automaticallyGetDirections = automaticallyGetDirections
        (llState.value as LLState).showDirectionsAPICall = showDirectionsAPICall
    }

    /**
     * Removes every level whose ordinal equals the rendered ordinal. Several levels can share one
     * ordinal, so all of them are dropped, not just the first match.
     */
    private fun removeMapboxFeatureCollectionForCurrentOrdinal() {
        val renderedOrdinal = this.renderedOrdinal
        val ordinalToMapboxFeatureCollection =
                (llState.value as LLState).mapboxFeatureCollectionForLevel.toMutableMap()
        val levels = (llState.value as LLState).mapboxFeatureCollectionForLevel.keys
        levels.forEach { level ->
            if (renderedOrdinal == level.ordinal) {
                ordinalToMapboxFeatureCollection.remove(level)
            }
        }
        (llState.value as LLState).mapboxFeatureCollectionForLevel = ordinalToMapboxFeatureCollection
    }

    /**
     * Progress is reported as 0.0, then 0.5 after the level data loads, then 1.0 after the render
     * action is dispatched. Listeners see the steps in that order.
     */
    private suspend fun renderOrdinal(ordinal: Int) {
        dispatchAction(UpdateLevelLoadingProgressListener(0.0, "Started level change"))
        // When badges are hidden, the provider may return no badges, so the levels are loaded
        // without them.
        val customBadges =
                provideCustomBadgesIfShouldBeShown(
                        (llState.value as LLState).areCustomBadgesShown,
                        (llState.value as LLState).customBadges
                )
        val venue = (llState.value as LLState).venue!!
        val pois = (llState.value as LLState).pois!!
        loadAllLevelsForOrdinal(venue, ordinal, pois, customBadges)
        dispatchAction(UpdateLevelLoadingProgressListener(0.5, "Level FeatureCollection loaded"))
        dispatchAction(RenderCurrentOrdinalStart)
        dispatchAction(UpdateLevelLoadingProgressListener(1.0, "Level changed"))
    }

    private fun saveNavAccessibilityTypeSideEffect() {
        val llSharedPreferences = LLSharedPreferences()
        llSharedPreferences.saveBooleanSharedPreference(
                R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation,
                NavAccessibilityType.Accessible == (llState.value as LLState).navAccessibilityType
        )
    }

    private fun saveRecentSearchesSideEffect() {
        val recentSearchesJSON = recentSearchesObjToJSON((llState.value as LLState).recentSearches)
        val venue = (llState.value as LLState).venue!!
        // Recent searches are stored per venue id, so each venue keeps its own list.
        llSharedPreferences.saveSearchResults_RecentSearchResults_Data_json(
                venue.id,
                recentSearchesJSON
        )
    }

    private fun saveSelectedQueueSubtypesSideEffect() {
        // One preference entry is written per queue type, keyed by its id. Entries for queue types
        // missing from the map are left untouched.
        val queueTypes = (llState.value as LLState).selectedQueueSubtypes.keys
        queueTypes.forEach { queueType ->
            val queueSubtypes = (llState.value as LLState).selectedQueueSubtypes.getValue(queueType)
            val queueSubtypesJSON = queueSubtypesObjToJSON(queueSubtypes)
            llSharedPreferences.saveQueueSubtypesSelected_json(queueType.id, queueSubtypesJSON)
        }
    }

    private fun setNavPathAndMaybeToggleNavAccessibilityType(
            finishAction: CalculateNavPathFinish
    ) {
        (llState.value as LLState).navPathsByNavAccessibilityType = finishAction.navPathsByNavAccessibilityType
        (llState.value as LLState).navSegmentsByNavAccessibilityType = finishAction.navSegmentsByNavAccessibilityType
        val navAccessibilityType = (llState.value as LLState).navAccessibilityType!!
        val oppositeNavAccessibilityType =
                NavAccessibilityType.getOppositeNavAccessibilityType(navAccessibilityType)
        // Switch to the opposite accessibility type only when the current type has no segments and
        // the opposite one does. If both are empty, the current type stays selected.
        if (!navSegmentsExist(finishAction.navSegmentsByNavAccessibilityType[navAccessibilityType]) &&
                navSegmentsExist(finishAction.navSegmentsByNavAccessibilityType[oppositeNavAccessibilityType])) {
            (llState.value as LLState).navAccessibilityType = oppositeNavAccessibilityType
        }
    }

    internal val searchController = SearchController(this)

    internal fun updatePOIsWithSecurityLanesForSecurityPOIs(
            venuePOIsList: List<POI>,
            venuePOIsMap: Map<String, POI>
    ) {
        val venue = (llState.value as LLState).venue!!
        // Venues without queue types skip both the derivation and the SetPOIs dispatch, so the POI
        // list stays as it is.
        if (venue.queueTypes.isNotEmpty()) {
            deriveSecurityLanesForSecurityPOIs(
                    venuePOIsList,
                    venuePOIsMap,
                    (llState.value as LLState).venue!!.queueTypes
            )
            // deriveSecurityLanesForSecurityPOIs receives the same list that is dispatched here,
            // so SetPOIs carries whatever it changed in place.
            dispatchAction(SetPOIs(venuePOIsList))
        }
    }

    /**
     * Looks up a bitmap by category and falls back to the super category, recursively. If "a.b.c"
     * has no bitmap, the next lookup is whatever extractSuperCategoryFromCategory returns for it.
     * A blank or null category ends the search with null.
     */
    fun bitmapForPOICategory(
            category: String
    ): Bitmap? {
        if (category.isBlank()) {
            return null
        }
        // categoryToBitmap must already be set when this is called; a null value throws here.
        val categoryToBitmapValue = (llState.value as LLState).categoryToBitmap!!
        val bitmap = categoryToBitmapValue[category]
        if (bitmap != null) {
            return bitmap
        }
        val parentPOICategory = extractSuperCategoryFromCategory(category)
        if (parentPOICategory == null || parentPOICategory.isBlank()) {
            return null
        }
        return bitmapForPOICategory(parentPOICategory)
    }


}
