/*
 * Starts six loaders concurrently in the receiver scope, each under
 * llFaultTolerantCoroutineExceptionHandler, and appends every Job to the caller's list so the
 * caller can join or cancel them.
 */
package com.dorvomex.sdk.llprivate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.initializeSideEffectBlock(
    loadInParallelJobs: MutableList<Job?>,
    model: LLViewModel,
    assetVersion: String
): Boolean {
    // Each loader is launched in parallel and its Job is collected into loadInParallelJobs.
    loadInParallelJobs.add(launch(llFaultTolerantCoroutineExceptionHandler) { loadUITheme(model) })
    loadInParallelJobs.add(launch(llFaultTolerantCoroutineExceptionHandler) { loadMapboxBackgroundForState(model, assetVersion) })
    loadInParallelJobs.add(launch(llFaultTolerantCoroutineExceptionHandler) { cacheVenueFilesInBackground(model, assetVersion) })

    // Both loaders read state.venueIDToLoad and state.venueFiles with !!, so these must be set
    // before this runs.
    loadInParallelJobs.add(launch(llFaultTolerantCoroutineExceptionHandler) { model.spriteSheetAndCategoryLoader(assetVersion) })
    loadInParallelJobs.add(launch(llFaultTolerantCoroutineExceptionHandler) { model.mapboxStylingLoader(assetVersion) })
    // Returns the last add's result, which is true for a MutableList.
    return loadInParallelJobs.add(launch(llFaultTolerantCoroutineExceptionHandler) { model.poisAndLevelsLoader() })
}
