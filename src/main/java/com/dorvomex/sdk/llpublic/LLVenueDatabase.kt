/*
 * Wraps the SDK's venue-list retrieval, venue loading and disk checks in blocking calls that
 * report results through callback interfaces. Venue IDs are lowercased before they are used as
 * list keys or passed to disk helpers. getVenueDetails uses the newest asset version already on
 * disk if there is one. Otherwise it fetches the venue list and loads the version and files listed
 * there. isVenueAvailableOnDevice also reads the list and then runs the per-version disk check for
 * the listed version.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.VenueListDownloader
import com.dorvomex.sdk.llprivate.assetVersionHasAssetFiles
import com.dorvomex.sdk.llprivate.assetVersionHasLLVenueFiles
import com.dorvomex.sdk.llprivate.assetVersionHasMapFeatureCollectionFiles
import com.dorvomex.sdk.llprivate.checkSpriteSheetOnDisk
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llPrivateDI
import com.dorvomex.sdk.llprivate.loadCachedLLVenueFiles
import com.dorvomex.sdk.llprivate.loadNewestAssetVersionOnDisk
import com.dorvomex.sdk.llprivate.loadVenue
import com.dorvomex.sdk.llprivate.venueIDToLowerCase

import kotlinx.coroutines.runBlocking

class LLVenueDatabase {

    fun getVenueList(callback: LLOnGetVenueListCallback) {
        // runBlocking keeps the calling thread blocked until the coroutine body finishes.
        runBlocking {
            val venueListRetriever = llPrivateDI().venueListRetriever
            venueListRetriever.retrieveVenueList({ venueList ->
                callback.successCallback(venueList)
            }, { throwable ->
                callback.failureCallback(throwable)
            })
        }
    }

    fun getLatestAssetVersion(venueID : String, callback : LLOnGetLatestAssetVersionListener) {
        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        runBlocking {
            // Builds a new VenueListDownloader here instead of using the venueListRetriever from
            // llPrivateDI that getVenueList uses.
            val venueListDownloader = VenueListDownloader()
            venueListDownloader.retrieveVenueList({ venueList ->
                try {
                    val venue = venueList.getValue(venueIDAsLowerCase)
                    val latestAssetVersion = venue.assetVersion
                    callback.successCallback(latestAssetVersion)
                } catch (throwable : kotlin.Throwable) {
                    callback.failureCallback(throwable)
                }
            }, { throwable ->
                callback.failureCallback(throwable)
            })
        }
    }

    fun getVenueDetailsForAssetVersion(venueID : String, assetVersion : String, venueFiles : LLVenueFiles, callback: LLOnGetVenueDetailsCallback) {
        runBlocking {
            // This method has no catch, so exceptions from loadVenue or the callback leave
            // runBlocking and go to the caller. The offline path of getVenueDetails catches them
            // in its own try.
            val venue = loadVenue(venueID, assetVersion, venueFiles)
            callback.successCallback(LLVenue(venue))
        }
    }

    fun getVenueDetails(venueID : String, callback: LLOnGetVenueDetailsCallback) {
        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        try {
            val accountID = llConfig().requireAccountID()

            // Does assetVersion of venueID exist on disk?
            val newestAssetVersionOnDisk = loadNewestAssetVersionOnDisk(accountID, venueIDAsLowerCase)
            // A cached version wins even if the list now names a newer one, and in that case no
            // list is fetched.
            if(newestAssetVersionOnDisk !== null) {
                // Yes, so then offline mode
                getVenueDetailsForAssetVersion(venueIDAsLowerCase, newestAssetVersionOnDisk, loadCachedLLVenueFiles(venueIDAsLowerCase, newestAssetVersionOnDisk), callback)
            } else {
                // No, so then online mode
                getVenueList(object : LLOnGetVenueListCallback {
                    override fun failureCallback(throwable: Throwable) {
                        callback.failureCallback(throwable)
                    }

                    override fun successCallback(venueList: LLVenueList) {
                        val venue = venueList.getValue(venueIDAsLowerCase)
                        // Uses the file set from the list entry, while the offline branch loads
                        // the cached files for the disk version.
                        getVenueDetailsForAssetVersion(venueIDAsLowerCase, venue.assetVersion, venue.files, callback)
                    }
                })
            }
        } catch(throwable : kotlin.Throwable) {
            callback.failureCallback(throwable)
        }
    }

    fun isVersionOfVenueAvailableOnDevice(venueID : String, assetVersion : String, callback: LLIsVenueAvailableOnDeviceCallback) {
        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        try {
            // If this throws, the catch reports it and no disk check runs.
            val accountID = llConfig().requireAccountID()

            // Later checks only run while the earlier ones succeed
            val isVersionOfVenueAvailableOnDevice =
                assetVersionHasLLVenueFiles(accountID, venueIDAsLowerCase, assetVersion) &&
                    assetVersionHasAssetFiles(venueIDAsLowerCase, assetVersion) &&
                    assetVersionHasMapFeatureCollectionFiles(venueIDAsLowerCase, assetVersion) &&
                    checkSpriteSheetOnDisk(venueIDAsLowerCase, assetVersion)

            // The result is true only if all four checks pass. For example, venue files present
            // but no sprite sheet gives false.
            callback.successCallback(isVersionOfVenueAvailableOnDevice)
        } catch(throwable : kotlin.Throwable) {
            callback.failureCallback(throwable)
        }
    }

    fun isVenueAvailableOnDevice(venueID : String, callback: LLIsVenueAvailableOnDeviceCallback) {
        val venueIDAsLowerCase = venueIDToLowerCase(venueID)

        getVenueList(object : LLOnGetVenueListCallback {
            override fun failureCallback(throwable: Throwable) {
                callback.failureCallback(throwable)
            }

            override fun successCallback(venueList: LLVenueList) {
                // Indexing returns null for an unlisted ID, which the next line turns into false
                // rather than a failure.
                val venue = venueList[venueIDAsLowerCase]
                if(venue !== null) {
                    // Only the version currently in the list is checked, so a device holding only
                    // an older cached version gets false.
                    isVersionOfVenueAvailableOnDevice(venueIDAsLowerCase, venue.assetVersion, callback)
                } else {
                    // Venue is not in the venue list
                    callback.successCallback(false)
                }
            }
        })
    }
}
