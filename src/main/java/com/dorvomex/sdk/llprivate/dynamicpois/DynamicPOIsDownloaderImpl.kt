/*
 * Fetches every dynamic POI for an account and environment, reporting through callbacks instead of
 * returning. Each call builds a fresh Retrofit client on llRESTAPIBaseURL and passes the
 * string-keyed map to onSuccess, or any Throwable to onError.
 */
package com.dorvomex.sdk.llprivate.dynamicpois

import com.dorvomex.sdk.llprivate.LLDynamicPOIListEntry
import com.dorvomex.sdk.llprivate.configureRetrofit
import com.dorvomex.sdk.llprivate.llRESTAPIBaseURL

class DynamicPOIsDownloaderImpl : DynamicPOIsDownloader {
    override suspend fun downloadDynamicPOIs(
        accountID: String,
        environmentName: String,
        onSuccess: suspend (dynamicPOIs: Map<String, LLDynamicPOIListEntry>) -> Unit,
        onError: suspend (Throwable) -> Unit
    ) {
        try {
            val retrofit = configureRetrofit(llRESTAPIBaseURL())
                .build()
            val getAllDynamicPOIsService = retrofit.create(GetAllDynamicPOIsService::class.java)
            val dynamicPOIs = getAllDynamicPOIsService.getAllDynamicPOIs(accountID, environmentName)
            // onSuccess runs inside the try, so an exception it throws also reaches onError.
            onSuccess(dynamicPOIs)
        } catch (e: Throwable) {
            onError(e)
        }
    }
}
