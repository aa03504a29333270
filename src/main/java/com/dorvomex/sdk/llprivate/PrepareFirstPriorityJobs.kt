/*
 * Launches two jobs in the receiver scope, loading recent searches and priming the search result
 * cache, and adds both to the caller's list.
 */
package com.dorvomex.sdk.llprivate

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun CoroutineScope.prepareFirstPriorityJobs(firstPriorityJobs: MutableList<Job>, model: LLViewModel, llViewModelThis: LLViewModel): Boolean {
    firstPriorityJobs.add(
        launch(llFaultTolerantCoroutineExceptionHandler) {
            // Needs venue and poisByID set beforehand, or the !! throws inside this job.
            model.loadRecentSearches(model.state.venue!!.id, model.state.poisByID!!)
        }
    )

    return firstPriorityJobs.add(
        launch(llFaultTolerantCoroutineExceptionHandler) {
            model.searchController.primeSearchResultCache(llViewModelThis, llConfig().cachePrimer)
        }
    )
}
