package com.dorvomex.sdk.llprivate

import androidx.lifecycle.ViewModel
import com.google.gson.JsonObject
import com.dorvomex.sdk.llpublic.LLVenueFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LLViewModel : ViewModel() {

    private val llSharedPreferences = LLSharedPreferences()

    suspend fun loadMapBoxStylingAndThemeRules(venueID: String, assetVersion: String, files: LLVenueFiles) {
        // Style loading may read from or write to disk, so it runs on the IO dispatcher; the theme
        // load below runs on the caller's dispatcher.
        val rawStyleJSON = withContext(Dispatchers.IO) {
          loadMapboxStyleAndMaybeCacheToDisk(venueID, assetVersion, files)
        }
        // Fails if the style text is not a JSON object; nothing is dispatched in that case.
        val rawMapboxStyleJSONObject: JsonObject = parseJsonElement(rawStyleJSON).asJsonObject

        val themeJSON = loadMapboxThemeAndMaybeCacheToDisk(venueID, assetVersion, files)
        val themeJsonObject: JsonObject = parseJsonElement(themeJSON).asJsonObject

        val mapboxLayerPropertySelectionRules = deriveMapBoxLayerPropertySelectionRules(rawMapboxStyleJSONObject)
        val mapboxThemeRules = deriveMapBoxThemeRules(themeJsonObject)

        // The raw style string is dispatched unparsed along with the rules derived from it.
        dispatchAction(LLAction.SetMapboxStylingAndThemeRules(rawStyleJSON, mapboxLayerPropertySelectionRules, mapboxThemeRules))
    }

    suspend fun loadMapboxBackground(venueID: String, assetVersion: String) {
        val mapboxGeoJsonForBackground = withContext(Dispatchers.IO) {
            // Requires venue files to already be in state; throws if the venue has not been
            // loaded.
            loadMapboxBackgroundAndMaybeCacheToDisk(venueID, assetVersion, llState.value!!.venueFiles!!)
        }
        dispatchAction(LLAction.SetMapboxFeatureCollectionForBackground(mapboxGeoJsonForBackground))
    }

    suspend fun loadNavGraphIntoLLState(list: List<POI>): Pair<List<NavNode>, List<NavEdge>> {
        // Venue ID, asset version, files and buildings all come from the current state, so a venue
        // must already be set.
        val (navNodes, navEdges) = loadNavGraphAndMaybeCacheToDisk(llState.value!!.venue!!.id, llState.value!!.venue!!.assetVersion, llState.value!!.venueFiles!!, list, llState.value!!.venue!!.buildings)
        dispatchAction(LLAction.SetNavGraph(navNodes, navEdges))
        return Pair(navNodes, navEdges)
    }

    // for Recent Searches
    fun loadRecentSearches(venueID: String, map: Map<String, POI>) {
        // With no saved searches for the venue, an empty list is dispatched, so the state is
        // always reset.
        val recentSearchesFromPersistence = llSharedPreferences.loadSearchResults_RecentSearchResults_Data_json(venueID)?.let { saveSearchesJSONString ->
            recentSearchesJSONToObj(saveSearchesJSONString, map)
        } ?: emptyList()
        dispatchAction(LLAction.RecentSearchesLoaded(recentSearchesFromPersistence))
    }

    private suspend fun logAnalyticsDirectionsEventSideEffect() {
        // Logs only when both endpoints exist and at least one accessibility type has segments.
        if (llState.value!!.origin != null
            && llState.value!!.destination != null
            && navSegmentsExistForAtLeastOneAccessibilityType(llState.value!!.navSegmentsByNavAccessibilityType)
        ) {
            // Origin and destination may be non-POI locations; their IDs are then null.
            val originPOIID = (llState.value!!.origin as? POI)?.id
            val destinationPOIID = (llState.value!!.destination as? POI)?.id
            // Assumes the path map has an entry for the current accessibility type; a missing
            // entry throws, since the guard above only checks that some type has segments.
            val checkpointIDsInPath = llState.value!!.navPathsByNavAccessibilityType!![llState.value!!.navAccessibilityType!!]!!.navEdges.filter {
                it.isSecurityCheckpoint && it.poi != null
            }.map { it.poi!!.id }
            logAnalyticsEvent(createAnalyticsEventJSONStringDirections(
                getInstallID(),
                llState.value!!.venue!!.id,
                llState.value!!.currentLocation,
                llState.value!!.origin!!,
                llState.value!!.destination!!,
                llState.value!!.navAccessibilityType!! == NavAccessibilityType.Accessible,
                checkpointIDsInPath,
                llState.value!!.referrerDirections,
                llState.value!!.isShowDirectionsAPICall,
                originPOIID,
                destinationPOIID,
            ))
        }
    }

    private suspend fun logAnalyticsMapImpressionEventSideEffect() {
        val currentCameraMapboxZoom = mapboxMap.cameraPosition.zoom
        // The radius is truncated to whole meters.
        val cameraDiametersMeters = convertZoomToRadius(llConfig().requireApplicationContext(),
            currentCameraMapboxZoom,
            mapboxMap.width,
            mapboxMap.height,
            mapboxMap.cameraPosition.target.latitude
        ).toInt()
        logAnalyticsEvent(createAnalyticsEventJSONStringMapImpression(
            getInstallID(),
            llState.value!!.venue!!.id,
            llState.value!!.selectedLevel,
            mapboxMap.cameraPosition,
            llState.value!!.renderedOrdinal,
            cameraDiametersMeters,
            currentCameraMapboxZoom,
            llState.value!!.visibleEntityIDs,
            llState.value!!.currentLocation
        ))
    }
}
