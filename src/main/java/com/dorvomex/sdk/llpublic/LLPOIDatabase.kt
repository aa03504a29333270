/*
 * Serves point-of-interest details, lists and keyword searches for a venue, delivering each answer
 * through a callback. Each public method first checks an in-memory map keyed by the lowercased
 * venue ID. On a miss it loads the newest asset version found on disk; if there is none, it
 * fetches the venue list and uses that venue's latest files. The private helpers block while they
 * load the venue and its POIs, store the POIs in the map, and then answer. Search also builds
 * keyword indices the first time it runs for a venue, caches them in a second map, and then calls
 * itself again.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.POI
import com.dorvomex.sdk.llprivate.SearchIndices
import com.dorvomex.sdk.llprivate.buildIndices
import com.dorvomex.sdk.llprivate.combineKeywordIndices
import com.dorvomex.sdk.llprivate.filterOutSearchResultsOnOtherLevelsAndSortRemainderByDistance
import com.dorvomex.sdk.llprivate.findPOIByPOIID
import com.dorvomex.sdk.llprivate.listOfPOIsToListOfLLPOIs
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.loadCachedLLVenueFiles
import com.dorvomex.sdk.llprivate.loadNewestAssetVersionOnDisk
import com.dorvomex.sdk.llprivate.loadPOIs
import com.dorvomex.sdk.llprivate.loadVenue
import com.dorvomex.sdk.llprivate.maybeFilterOutSearchResultsForCategorySearch
import com.dorvomex.sdk.llprivate.search
import com.dorvomex.sdk.llprivate.venueIDToLowerCase

import kotlinx.coroutines.runBlocking

import java.util.Locale

class LLPOIDatabase {

    /**
     * Holds the POIs loaded for each lowercased venue ID. Each helper fills or overwrites an
     * entry, and nothing in this class removes one. Once an entry exists, the public methods
     * answer from it and skip the disk and network.
     */
    internal val poisByVenueID = mutableMapOf<String, List<POI>>()
    /**
     * Holds the search indices for each lowercased venue ID. They are built only from an existing
     * poisByVenueID entry, the first time getSearchResults runs for that venue.
     */
    private val indicesByVenueID = mutableMapOf<String, SearchIndices>()

    /**
     * Loads the venue for the given asset version, then its POIs, caches them and returns the POI
     * whose ID matches poiID.
     */
    private fun getPOIDetailsForAssetVersion(
        venueID: String,
        assetVersion: String,
        venueFiles: LLVenueFiles,
        poiID: String,
        callback: LLOnGetPOIDetailsCallback
    ) {
        // runBlocking lets the suspending loaders be called from this ordinary function, so the
        // caller's thread waits until loading and the callback have finished.
        runBlocking {

            val venue = loadVenue(
                venueID,
                assetVersion,
                venueFiles)

            // loadPOIs needs the buildings and queue types of the loaded venue, so the venue must
            // be loaded first.
            val buildings = venue.buildings
            val queueTypes = venue.queueTypes

            // POIs are loaded in the system default locale. No caller-supplied locale is used
            // here.
            val locale = Locale.getDefault()
            val pois = loadPOIs(venueID, assetVersion, buildings, queueTypes, venueFiles, locale)

            // The POIs are cached before the lookup, so a later call finds them in the map even if
            // the lookup of this poiID throws.
            poisByVenueID[venueID] = pois

            val poi = findPOIByPOIID(pois, poiID)

            callback.successCallback(LLPOI(poi))
        }
    }

    /**
     * Does the same loading and caching as the details helper, but returns every POI in the venue
     * converted to the public type.
     */
    private fun getPOIListForAssetVersion(
        venueID: String,
        assetVersion: String,
        venueFiles: LLVenueFiles,
        callback: LLOnGetPOIListCallback
    ) {
        runBlocking {

            val venue = loadVenue(
                venueID,
                assetVersion,
                venueFiles)

            val buildings = venue.buildings
            val queueTypes = venue.queueTypes

            val locale = Locale.getDefault()
            val pois = loadPOIs(venueID, assetVersion, buildings, queueTypes, venueFiles, locale)

            poisByVenueID[venueID] = pois

            callback.successCallback(listOfPOIsToListOfLLPOIs(pois))
        }
    }

    /**
     * Loads and caches the venue's POIs, then passes the query to getSearchResults, which now
     * takes the cached-POI branch.
     */
    private fun getSearchResultsForAssetVersion(
        venueID: String,
        assetVersion: String,
        venueFiles: LLVenueFiles,
        searchTerms: List<List<String>>,
        latitude: Double?,
        longitude: Double?,
        levelID: String?,
        locale: Locale,
        callback: LLOnGetSearchResultsCallback
    ) {
        runBlocking {

            val venue = loadVenue(
                venueID,
                assetVersion,
                venueFiles)

            val buildings = venue.buildings
            val queueTypes = venue.queueTypes

            // POIs are loaded in the system locale, while the search that follows uses the locale
            // the caller passed in.
            val systemLocale = Locale.getDefault()
            val pois = loadPOIs(venueID, assetVersion, buildings, queueTypes, venueFiles, systemLocale)

            poisByVenueID[venueID] = pois

            // venueID is already lowercased here. The recursive call finds the POIs cached and
            // builds the indices on its first pass.
            getSearchResults(
                venueID,
                searchTerms,
                latitude,
                longitude,
                levelID,
                locale,
                callback)
        }
    }

    /**
     * Looks up a POI in three tiers: the in-memory cache, then the newest version on disk, then
     * the venue list. Exceptions thrown inside the try are reported through failureCallback.
     */
    fun getPOIDetails(
        venueID: String,
        poiID: String,
        callback: LLOnGetPOIDetailsCallback
    ) {
        // The lowercased ID is the key for both maps, so IDs that differ only in case share one
        // cache entry.
        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        try {
            if (poisByVenueID.containsKey(venueIDAsLowerCase)) {
                callback.successCallback(
                    LLPOI(
                        findPOIByPOIID(poisByVenueID.getValue(venueIDAsLowerCase),
                            poiID)
                    )
                )

            } else {

                // The configured account ID and the venue ID select the newest asset version
                // stored on disk. A null result means none is stored.
                val assetVersion = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueIDAsLowerCase)

                if (assetVersion != null) {
                    getPOIDetailsForAssetVersion(
                        venueID = venueIDAsLowerCase,
                        assetVersion = assetVersion,
                        venueFiles = loadCachedLLVenueFiles(venueIDAsLowerCase, assetVersion),
                        poiID = poiID,
                        callback = callback
                    )

                } else {

                    // Neither the cache nor the disk has this venue, so the venue list is fetched
                    // and a failure is passed on unchanged.
                    LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
                        override fun failureCallback(throwable: Throwable) {
                            callback.failureCallback(throwable)
                        }

                        override fun successCallback(venueList: LLVenueList) {
                            val latestVenueWithFiles =
                                venueList.getValue(venueIDAsLowerCase) // Throws error if no venue of that venueID

                            getPOIDetailsForAssetVersion(
                                venueID = venueIDAsLowerCase,
                                assetVersion = latestVenueWithFiles.assetVersion,
                                venueFiles = latestVenueWithFiles.files,
                                poiID = poiID,
                                callback = callback
                            )
                        }
                    })
                }
            }
        } catch (e: Throwable) {
            callback.failureCallback(e)
        }
    }

    /**
     * Returns all POIs for a venue, using the same cache, disk and venue-list order as
     * getPOIDetails.
     */
    fun getPOIList(
        venueID: String,
        callback: LLOnGetPOIListCallback
    ) {

        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        try {
            if (poisByVenueID.containsKey(venueIDAsLowerCase)) {
                callback.successCallback(
                    listOfPOIsToListOfLLPOIs(poisByVenueID.getValue(venueIDAsLowerCase))
                )

            } else {

                // A null result here sends the request to the venue-list fallback below.
                val assetVersion = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueIDAsLowerCase)

                if (assetVersion != null) {

                    getPOIListForAssetVersion(
                        venueIDAsLowerCase,
                        assetVersion,
                        loadCachedLLVenueFiles(venueIDAsLowerCase, assetVersion),
                        callback)
                } else {

                    // A failure to fetch the venue list is passed to this method's callback.
                    LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
                        override fun failureCallback(throwable: Throwable) {
                            callback.failureCallback(throwable)
                        }

                        override fun successCallback(venueList: LLVenueList) {
                            val latestVenueWithFiles =
                                venueList.getValue(venueIDAsLowerCase) // Throws error if no venue of that venueID

                            getPOIListForAssetVersion(
                                venueIDAsLowerCase, latestVenueWithFiles.assetVersion, latestVenueWithFiles.files, callback
                            )
                        }
                    })
                }
            }
        } catch (e: Throwable) {
            callback.failureCallback(e)
        }
    }

    /**
     * Searches the venue's POIs with searchTermsToORThenAND in the given locale. Results are
     * limited to one level and sorted by distance only when latitude, longitude and a non-empty
     * levelID are all given.
     */
    fun getSearchResults(
        venueID: String,
        searchTermsToORThenAND: List<List<String>>,
        latitude: Double?,
        longitude: Double?,
        levelID: String?,
        locale: Locale,
        callback: LLOnGetSearchResultsCallback
    ) {

        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        try {
            if (poisByVenueID.containsKey(venueIDAsLowerCase)) {
                if (indicesByVenueID.containsKey(venueIDAsLowerCase)) {

                    val searchResultsWithTypes =
                        indicesByVenueID.getValue(venueIDAsLowerCase).let { searchIndices ->
                            combineKeywordIndices(searchIndices.keywordIndex,
                                searchIndices.programmaticSearchKeywordIndex
                            )
                        }.let { combinedKeywordIndices ->
                            search(combinedKeywordIndices,
                                searchTermsToORThenAND,
                                locale)
                        }.let { searchResults ->
                            if (latitude != null && longitude != null && levelID != null && levelID.isNotEmpty()) {
                                // For example, latitude and longitude given with levelID "" skip
                                // this step, so the results stay in search order and are not
                                // filtered by level.
                                filterOutSearchResultsOnOtherLevelsAndSortRemainderByDistance(searchResults,
                                    latitude,
                                    longitude,
                                    levelID)
                            } else {
                                searchResults
                            }
                        }

                    // Applies the category-search filter to the output of the optional level step,
                    // using the original search terms.
                    val searchResults = maybeFilterOutSearchResultsForCategorySearch(searchResultsWithTypes, searchTermsToORThenAND)

                    // Keeps only the POI from each result and drops the rest of the result data.
                    val pois = searchResults.map { it.poi }

                    callback.successCallback(listOfPOIsToListOfLLPOIs(pois))

                } else {
                    // Build the search indices once, cache them and search again
                    val searchIndices = buildIndices(poisByVenueID.getValue(venueIDAsLowerCase)
                        )

                    // The indices are stored before the recursive call, so that call takes the
                    // cached branch. Without this store the method would keep rebuilding and
                    // recursing.
                    indicesByVenueID[venueIDAsLowerCase] = searchIndices

                    // This recursion goes only one level deep, because the indices now exist for
                    // this venue.
                    getSearchResults(
                        venueIDAsLowerCase,
                        searchTermsToORThenAND,
                        latitude,
                        longitude,
                        levelID,
                        locale,
                        callback)
                }

            } else {

                // On a cache miss, the newest asset version on disk is tried before the network.
                val assetVersion = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueIDAsLowerCase)

                if (assetVersion != null) {

                    // Loads the cached files for that version, caches the POIs and re-enters this
                    // method, which then builds the indices.
                    getSearchResultsForAssetVersion(
                        venueID = venueIDAsLowerCase,
                        assetVersion = assetVersion,
                        venueFiles = loadCachedLLVenueFiles(venueIDAsLowerCase, assetVersion),
                        searchTerms = searchTermsToORThenAND,
                        latitude = latitude,
                        longitude = longitude,
                        levelID = levelID,
                        locale = locale,
                        callback = callback
                    )

                } else {

                    // Used only when no asset version is on disk. A failure to fetch the list goes
                    // straight to the search callback.
                    LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
                        override fun failureCallback(throwable: Throwable) {
                            callback.failureCallback(throwable)
                        }

                        override fun successCallback(venueList: LLVenueList) {
                            val latestVenueWithFiles =
                                venueList.getValue(venueIDAsLowerCase) // Throws error if no venue of that venueID

                                // Uses the asset version and files of the venue-list entry rather
                                // than anything on disk.
                                getSearchResultsForAssetVersion(
                                    venueID = venueIDAsLowerCase,
                                    assetVersion = latestVenueWithFiles.assetVersion,
                                    venueFiles = latestVenueWithFiles.files,
                                    searchTerms = searchTermsToORThenAND,
                                    latitude = latitude,
                                    longitude = longitude,
                                    levelID = levelID,
                                    locale = locale,
                                    callback = callback
                                )
                        }
                    })
                }
            }
        } catch (e: Throwable) {
            // Exceptions thrown inside the try, including lookups of a missing venue or POI, are
            // reported here rather than thrown to the caller.
            callback.failureCallback(e)
        }
    }
}
