/*
 * Computes directions between two navigation points in a venue, loading each venue's data, POIs
 * and nav graph on first use and keeping them in maps for later calls. The public getDirections
 * overloads block on a coroutine, refresh dynamic POIs and pass the updated POIs and graph to
 * getDirectionsForAssets. That method resolves both endpoints, converts the queue and
 * accessibility options, and runs the shortest-path search. Results and errors go to the callback
 * and are never returned. setCurrentLocation stores a location that later direction requests use
 * when they resolve endpoints.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.CurrentLocation
import com.dorvomex.sdk.llprivate.ConstantsKt.EMPTY_NAV_PATH
import com.dorvomex.sdk.llprivate.LLLocation
import com.dorvomex.sdk.llprivate.NavAccessibilityType
import com.dorvomex.sdk.llprivate.NavEdge
import com.dorvomex.sdk.llprivate.NavNode
import com.dorvomex.sdk.llprivate.NavPath
import com.dorvomex.sdk.llprivate.POI
import com.dorvomex.sdk.llprivate.QueueSubtype
import com.dorvomex.sdk.llprivate.QueueType
import com.dorvomex.sdk.llprivate.Venue
import com.dorvomex.sdk.llprivate.convertExternalAccessibilityTypeToInternal
import com.dorvomex.sdk.llprivate.convertExternalSelectedQueueSubtypesToInternal
import com.dorvomex.sdk.llprivate.findLevelById
import com.dorvomex.sdk.llprivate.findShortestPathForQueueSubtypesAndAccessibilityType
import com.dorvomex.sdk.llprivate.getNavGraphForLatestAssets
import com.dorvomex.sdk.llprivate.getPOIsForLatestAssets
import com.dorvomex.sdk.llprivate.getVenueForLatestAssets
import com.dorvomex.sdk.llprivate.indexPOIsByID
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llLatLngToMapboxLatLng
import com.dorvomex.sdk.llprivate.makeLLLocationForLLNavigationPoint
import com.dorvomex.sdk.llprivate.updateDynamicPOIs
import com.dorvomex.sdk.llprivate.venueIDToLowerCase

import kotlinx.coroutines.runBlocking

/**
 *
 * This class provides an API to compute multi-level nav paths.
 *
 **/
class LLNavigationDatabase
{
    // Parsed data
    private val venuesByVenueID = mutableMapOf<String, Venue>()
    // Keyed by venue ID exactly as given. getDirections lower-cases the ID before it reaches this
    // map.
    private val poisByVenueID = mutableMapOf<String, List<POI>>()
    // Holds the node and edge lists of each venue's graph. The graph is built once, from the POIs
    // passed on the first request for that venue.
    private val navGraphByVenueID = mutableMapOf<String, Pair<List<NavNode>, List<NavEdge>>>()

    // Cached nav data
    private var navEdgesFilteredByVenueID = mutableMapOf<String, Map<String, List<NavEdge>>>()

    // Dynamic data
    private var currentLocation: CurrentLocation? = null

    // Fetches the venue only on a cache miss. A call with the same ID returns the stored instance,
    // and the ID is not normalised here.
    internal suspend fun getVenueForLatestAssetsLazily(venueID: String): Venue
    {
        val venueIDLocal: String = venueID
        if(venuesByVenueID.containsKey(venueIDLocal) == false)
        {
            val newVenue = getVenueForLatestAssets(venueIDLocal)
            venuesByVenueID[venueIDLocal] = newVenue
        }
        return venuesByVenueID.getValue(venueIDLocal)
    }

    // Same lazy pattern as the venue cache. POIs are fetched once per venue ID and then reused
    // unchanged.
    private suspend fun getPOIsForLatestAssetsLazily(venueID: String): List<POI>
    {
        val venueIDLocal = venueID
        if(poisByVenueID.containsKey(venueIDLocal) == false)
        {
            val newPOIList: List<POI> = getPOIsForLatestAssets(venueIDLocal)
            poisByVenueID[venueIDLocal] = newPOIList
        }
        return poisByVenueID.getValue(venueIDLocal)
    }

    internal suspend fun getNavGraphForLatestAssetsLazily(
        venueID: String,
        pois: List<POI>
    ): Pair<List<NavNode>, List<NavEdge>>
    {
        // Lower-cases the ID itself, so "ABC" and "abc" share one cached graph.
        val venueIDLocal = venueIDToLowerCase(venueID)
        if(navGraphByVenueID.containsKey(venueIDLocal) == false) {
            // On a cache hit the pois argument is ignored, so POIs updated on later requests do
            // not rebuild the graph.
            val newNavGraphForLatestAssets = getNavGraphForLatestAssets(venueIDLocal, pois)
            navGraphByVenueID[venueIDLocal] = newNavGraphForLatestAssets
        }
        return navGraphByVenueID.getValue(venueIDLocal)
    }

    internal suspend fun getDirectionsForAssets(
        venue: Venue,
        pois: List<POI>,
        navGraph: Pair<List<NavNode>, List<NavEdge>>,
        originNavigationPoint: LLNavigationPoint,
        destinationNavigationPoint: LLNavigationPoint,
        selectedQueueSubtypes: Map<String, List<String>>,
        accessibilityType: LLNavAccessibilityType,
        callback: LLOnGetDirectionsCallback
    )
    {
        // May be null if the point cannot be resolved. currentLocation is passed in, so the result
        // can depend on the last setCurrentLocation call, and that location may also be null.
        val origin: LLLocation? = makeLLLocationForLLNavigationPoint(
            originNavigationPoint,
            pois,
            venue.buildings,
            currentLocation
        )

        val destination: LLLocation? = makeLLLocationForLLNavigationPoint(
            destinationNavigationPoint,
            pois,
            venue.buildings,
            currentLocation
        )

        // Maps the caller's string selections onto the venue's own queue types, which is why
        // venue.queueTypes is needed.
        val queueSubtypesSortedBySpecificity: Map<QueueType, List<QueueSubtype>> =
            convertExternalSelectedQueueSubtypesToInternal(
                selectedQueueSubtypes,
                venue.queueTypes
            )

        val accessibilityTypeInternal: NavAccessibilityType =
            convertExternalAccessibilityTypeToInternal(accessibilityType)

        val venueIDLocal: String = venue.id
        // Seeds an empty map on the first request for a venue so that getValue below cannot throw.
        if(navEdgesFilteredByVenueID.containsKey(venueIDLocal) == false)
        {
            navEdgesFilteredByVenueID[venueIDLocal] = mapOf<String, List<NavEdge>>()
        }
        val navEdgesFiltered: Map<String, List<NavEdge>> =
            navEdgesFilteredByVenueID.getValue(venueIDLocal)

        // Lets the path finder store updated filtered edges back under this venue's ID.
        val cacheNavEdgesFilteredFunction = { newNavEdgesFiltered: Map<String, List<NavEdge>> ->
            navEdgesFilteredByVenueID[venueIDLocal] = newNavEdgesFiltered
        }

        // If either endpoint is unresolved, no search runs. The caller still gets successCallback,
        // with EMPTY_NAV_PATH and the null endpoint inside LLNavPath, not failureCallback.
        val path: NavPath =
            if ((origin == null) || (destination == null))
            {
                EMPTY_NAV_PATH
            }
            else
            {
                val navNodes = navGraph.first
                val navEdges = navGraph.second
                findShortestPathForQueueSubtypesAndAccessibilityType(
                    navNodes,
                    navEdges,
                    navEdgesFiltered,
                    origin,
                    destination,
                    queueSubtypesSortedBySpecificity,
                    accessibilityTypeInternal,
                    cacheNavEdgesFilteredFunction
                )
            }
        callback.successCallback(
            LLNavPath(
                origin,
                destination,
                path
            )
        )
    }

    fun getDirections(
        venueID: String,
        originNavigationPoint: LLNavigationPoint,
        destinationNavigationPoint: LLNavigationPoint,
        accessibilityType: LLNavAccessibilityType,
        selectedQueueSubtypes: Map<String, List<String>>,
        callback: LLOnGetDirectionsCallback
    ) {
        // Normalising here gives the venue and POI caches the same lower-case key that the graph
        // cache uses.
        val venueIDLocal = venueIDToLowerCase(venueID)

        try
        {
            // Blocks the calling thread until the coroutine, with its lazy loading and POI update,
            // completes.
            runBlocking {
                val venue = getVenueForLatestAssetsLazily(venueIDLocal)
                val pois = getPOIsForLatestAssetsLazily(venueIDLocal)

                // The account ID is needed by updateDynamicPOIs below.
                val accountID = llConfig().requireAccountID()

                // Passes both the original list and an ID index of it, and the lambda receives the
                // updated list.
                val originalPOIsIndexedByID = indexPOIsByID(pois)
               updateDynamicPOIs(accountID, venueIDLocal, originalPOIsIndexedByID, pois)
               {
                   updatedPOIs ->
                   val navGraph = getNavGraphForLatestAssetsLazily(venueIDLocal, updatedPOIs)
                   getDirectionsForAssets(
                       venue,
                       updatedPOIs,
                       navGraph,
                       originNavigationPoint,
                       destinationNavigationPoint,
                       selectedQueueSubtypes,
                       accessibilityType,
                       callback
                   )
               }
                                      
            }
        }
        catch(throwable: Throwable)
        {
            // Any Throwable thrown inside runBlocking ends here, including failures in loading,
            // the POI update or the path search.
            callback.failureCallback(throwable)
            return
        }
    }

    // Convenience overload that wraps the two POI IDs as navigation points and delegates to the
    // main getDirections.
    fun getDirections(
        venueID: String,
        originPOIID: String,
        destinationPOIID: String,
        accessibilityType: LLNavAccessibilityType,
        selectedQueueSubtypes: Map<String, List<String>>,
        callback: LLOnGetDirectionsCallback
    )
    {
        getDirections(
            venueID,
            LLNavigationPointForPOI(originPOIID),
            LLNavigationPointForPOI(destinationPOIID),
            accessibilityType,
            selectedQueueSubtypes,
            callback
        )
    }

    // Clears the stored location when any input is missing. For example, a valid latLng with
    // venueID "v1" and levelID null leaves currentLocation null.
    fun setCurrentLocation(latLng: LLLatLng?, venueID: String?, levelID: String?)
    {
        runBlocking {
            val mapboxLatLng = llLatLngToMapboxLatLng(latLng)
            // Covers both a null latLng and one the converter rejects.
            if (mapboxLatLng == null) {
                currentLocation = null
                return@runBlocking
            }

            if ((venueID == null) || (levelID == null))
            {
                currentLocation = null
                return@runBlocking
            }

            val venueIDLocal = venueIDToLowerCase(venueID)
            // May trigger a blocking venue load and cache it for later direction requests.
            val venue = getVenueForLatestAssetsLazily(venueIDLocal)
            // levelID is passed as given and is not lower-cased like the venue ID.
            val level = findLevelById(
                venue.buildings,
                levelID
            )
            currentLocation = CurrentLocation(
                mapboxLatLng,
                level,
                5
            )
        }
    }
}
