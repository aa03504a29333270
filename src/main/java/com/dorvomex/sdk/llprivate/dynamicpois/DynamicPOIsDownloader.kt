/*
 * Downloads an account's venue dynamic POIs, then reports a string-keyed map or the failure
 * through suspending callbacks.
 */
package com.dorvomex.sdk.llprivate.dynamicpois

import com.dorvomex.sdk.llprivate.LLDynamicPOIListEntry

interface DynamicPOIsDownloader {
    suspend fun downloadDynamicPOIs(accountID: String, venueID: String, onSuccess: suspend (Map<String, LLDynamicPOIListEntry>) -> Unit, onFailure: suspend (Throwable) -> Unit)
}
