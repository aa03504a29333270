/*
 * Caches the venue files held in the current state for the given asset version, on the IO
 * dispatcher.
 */
package com.dorvomex.sdk.llprivate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun cacheVenueFilesInBackground(model: LLViewModel, assetVersion: String) =
    withContext(Dispatchers.IO) {
        // Throws if the state is not an LLState or if either field is still null.
        val venueIDToLoad = (model.getCurrentState() as LLState).venueIDToLoad!!
        val venueFiles = (model.getCurrentState() as LLState).venueFiles!!
        cacheLLVenueFiles(venueIDToLoad, assetVersion, venueFiles)
    }
