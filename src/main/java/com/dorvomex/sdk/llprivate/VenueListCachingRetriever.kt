/*
 * Retrieves the venue list, preferring a copy stored on the device and refreshing it from the
 * network. Network availability is checked once, at the start of each call. With no stored list,
 * it downloads one, passes only the entries that pass the Data 3.0 POI file check to the caller,
 * then caches the full unfiltered list. With a stored list, it delivers that list through the
 * loader and then, if online, downloads again only to refresh the cache.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueList

/**
 * Strategy
 *
 * * Use cached list as soon as it is available
 * * If the Internet is available, start a network download afterwards and cache the result to disk
 */
internal class VenueListCachingRetriever : VenueListRetriever {

    private val venueListLoader = VenueListLoader()
    private val venueListDownloader = VenueListDownloader()

    /**
     * The downloaded list goes only to disk and never to the caller, but download failures still
     * reach errorCallback.
     */
    private suspend fun downloadInBackground(errorCallback: (Throwable) -> Unit) {
        venueListDownloader.retrieveVenueList({
            // cache it for next time
            cacheVenueListToDisk(it)
        }, errorCallback)
    }

    override suspend fun retrieveVenueList(successCallback: (LLVenueList) -> Unit, errorCallback: (Throwable) -> Unit) {
        val isInternetAvailable = isNetworkAvailable(llConfig().requireApplicationContext())
        // Without a stored list and without Internet, the call fails straight away through
        // errorCallback.
        if (!isVenueListAvailableOnDevice()) {
            if (isInternetAvailable) {
                // Ensure listed venues are in the Data 3.0 format
                val successCallbackWithData3Point0Filtering:(LLVenueList)->Unit = { venueList ->
                    val filteredVenueList = LLVenueList()
                    for ((venueID, venueListEntry) in venueList) {
                        val venueHasDate3Point0Format = validPOISFileNameForData3Point0Format(venueListEntry.files.pois)
                        if (!venueHasDate3Point0Format) {
                            warnAboutSkippingVenueIDDueToMissingDate3Point0Format(venueID)
                        }
                        // Entries that fail the check are logged and dropped, so the caller may
                        // receive an empty list.
                        if (venueHasDate3Point0Format) {
                            filteredVenueList[venueID] = venueListEntry
                        }
                    }
                    successCallback(filteredVenueList)
                    cacheVenueListToDisk(venueList)
                }
                venueListDownloader.retrieveVenueList(successCallbackWithData3Point0Filtering, errorCallback)
            } else {
                errorCallback( Exception("No venue list available on device and no Internet to download new one") )
            }
        } else {
            venueListLoader.retrieveVenueList(successCallback, errorCallback)
            if (isInternetAvailable) {
                downloadInBackground(errorCallback)
            }
        }
    }

}
