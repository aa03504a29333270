/*
 * Fetches the venue list for the configured account from the base URL through a Retrofit service,
 * building a new client on every call.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueList

internal class VenueListDownloader : VenueListRetriever {

    override suspend fun retrieveVenueList(successCallback: (LLVenueList) -> Unit, errorCallback: (Throwable) -> Unit) {
        // Any throwable, including one thrown inside successCallback, goes to errorCallback
        // instead of propagating.
        try {
            val retrofit = configureRetrofit(llBaseURL()).build()
            val service = retrofit.create(VenueAssetsService::class.java)
            val accountID = llConfig().requireAccountID()
            successCallback(service.getVenueList(accountID, "v5"))
        } catch (e: Throwable) {
            errorCallback(e)
        }
    }
}
