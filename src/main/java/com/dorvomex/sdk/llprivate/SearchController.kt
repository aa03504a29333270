/*
 * Runs proximity searches against the keyword index in the view model's state. Each request
 * cancels a still-active earlier search job, waits a debounce that depends on the query, then
 * handles it in one of three ways: the about dialog, a lookup of one hidden POI, or a full
 * autocomplete and search. Full searches reuse cached suggestion and result pairs, or compute them
 * on Dispatchers.Default and dispatch an updated cache. Results are ordered, trimmed and sent to
 * the search view and/or the navigation input, depending on which state flags are set. The two job
 * fields are shared between successive proximitySearch calls.
 */
package com.dorvomex.sdk.llprivate

import android.app.Application
import android.util.Log
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

class SearchController(val llViewModel: LLViewModel) {
    /**
     * Query text of the latest launched search. It is set before the launch so that a later call
     * can name the search it cancels in its log line.
     */
    private var backgroundSearchInProgress: String? = null
    private var backgroundSearchJobInProgress: Job? = null

    /**
     * Because the job is launched inside coroutineScope, this call suspends until that job
     * finishes or is cancelled. A search is only superseded when another coroutine calls this
     * method while the first is still waiting or working.
     */
    suspend fun proximitySearch(query: ProximitySearchQuery) {
        coroutineScope {
            Log.d("dorvomex", "Search requested for |${query.query}|")
            backgroundSearchJobInProgress?.also { job ->
                if (job.isActive) {
                    Log.d("dorvomex", "Canceling search |" + backgroundSearchInProgress + "|")
                    // Cancellation takes effect at the next suspension point, such as the debounce
                    // delay or one of the yield calls in handleQueryOnBackgroundThread.
                    backgroundSearchJobInProgress?.cancel()
                    backgroundSearchInProgress = null
                }
            }
            backgroundSearchInProgress = query.query
            backgroundSearchJobInProgress = launch {
                try {
                    val debounceTime = debounceTimeForQuery(query.query)
                    Log.d(
                        "dorvomex",
                        "Will search |" + query.query + "| in |" + debounceTime + "| milliseconds"
                    )
                    // The delay can be cancelled, so a newer query that arrives within the
                    // debounce window stops this one before any search work runs.
                    delay(debounceTime)
                    val hiddenPOIID: String? = maybeExtractHiddenPOIIDFromQuery(query.query)
                    // The about check runs before the hidden POI check, so a query that matches
                    // both opens the about dialog.
                    if (tryExtractAboutColon(query.query)) {
                        handleAboutColon()
                    } else if (hiddenPOIID == null) {
                        handleQueryOnBackgroundThread(query)
                    } else {
                        handleHiddenPOI(query)
                    }
                } finally {
                    // This runs on normal completion, on an exception and on cancellation, so a
                    // search that was superseded still dispatches ProximitySearchFinish.
                    llViewModel.dispatchAction(LLAction.ProximitySearchFinish)
                }
            }
        }
    }

    private suspend fun handleQueryOnBackgroundThread(query: ProximitySearchQuery) {
        // State is read once. The cache and the keyword index both come from this snapshot, and it
        // fails if the state or the keyword index is null.
        val llState: LLState = llViewModel.llState.value!!
        val state = llState
        val input: String = query.query
        val doExpandQueriesDespiteExactMatch = query.doExpandQueriesDespiteExactMatch
        val resultCache: Map<String, Pair<List<SearchSuggestion>, List<SearchResultPOI>>> =
            state.resultCache
        Log.d("dorvomex", "Search began for |$input|")
        var searchSuggestions: List<SearchSuggestion>? = null
        var searchResults: List<SearchResultPOI>? = null
        // The cache key is only the raw input string. The locale and the expansion flag are not
        // part of it, so a hit returns whatever was stored for that string.
        if (resultCache.containsKey(input)) {
            Log.d("dorvomex", "Search found cache hit for |$input|")
            searchSuggestions = resultCache.getValue(input).first
            searchResults = resultCache.getValue(input).second
        } else {
            Log.d("dorvomex", "Search found no cache hit for  |$input|")
            // Autocomplete and search run off the calling thread. The yield calls between the
            // stages let a cancellation from a newer query stop the work early.
            withContext(Dispatchers.Default) {
                val completions: List<String> = autocomplete(
                    state.keywordIndex!!.keys,
                    input,
                    doExpandQueriesDespiteExactMatch, query.locale,
                )
                yield()
                searchSuggestions = createSearchSuggestions(completions)
                searchResults =
                    search(state.keywordIndex!!, completions.map<String, List<String>>({ s: String ->
                        listOf(
                            s
                        )
                    }), query.locale)
                yield()
                // The snapshot map is copied and not mutated. The new map reaches state only
                // through the SetSearchResultCache action.
                val newSearchResultCache:
                        MutableMap<String, Pair<List<SearchSuggestion>, List<SearchResultPOI>>> =
                    resultCache.toMutableMap()

                newSearchResultCache[input] =
                    Pair(searchSuggestions!!, searchResults!!)
                llViewModel.dispatchAction(
                    LLAction.SetSearchResultCache(newSearchResultCache)
                )
            }
        }
        val searchResultPOIs: Pair<List<SearchResultPOI>, List<SearchResultPOI>> =
            partitionSearchResultPOIsByOrdinal(searchResults!!, query.centerOrdinal)
        // Results in the first list are sorted by distance from centerLatLng and placed before the
        // second list, which keeps its own order.
        val suggestedLocations: List<SearchResultPOI> =
            sortSearchResultPOIsByLocation(
                searchResultPOIs.first,
                query.centerLatLng
            ) + searchResultPOIs.second
        val originalTopSearchSuggestions = searchSuggestions!!
        // Suggestions and locations are trimmed separately, each to the same configured maximum.
        val topSearchSuggestions: List<SearchSuggestion> =
            trimSearchSuggestions(
                input,
                originalTopSearchSuggestions
            )
        val originalSuggestedLocations = suggestedLocations
        val finalSuggestedLocations: List<SearchResultPOI> =
            trimSuggestedLocations(
                input,
                originalSuggestedLocations
            )
        maybeUpdateSearchViewResults(topSearchSuggestions, finalSuggestedLocations)
        maybeUpdateNavigationResults(finalSuggestedLocations)
        // The analytics event gets the untrimmed location list, not finalSuggestedLocations.
        maybeLogSearchAnalyticsEvent(input, suggestedLocations)
    }

    /**
     * Returns a subList view when the list is too long. For example, with a maximum of 10, a list
     * of 14 suggestions gives the first 10, while a list of 10 or fewer is returned unchanged. The
     * parameter my is used only in the log line.
     */
    private fun trimSearchSuggestions(my: String,
        searchSuggestions: List<SearchSuggestion>
    ): List<SearchSuggestion> {
        val maxSearchResults = llConfig().maxSearchResults
        var searchSuggestionsTrimmed = searchSuggestions
        if (searchSuggestions.size > maxSearchResults) {
            Log.d("dorvomex", "Search results for |$my| trimmed to |$maxSearchResults|")
            searchSuggestionsTrimmed = searchSuggestions.subList(0, maxSearchResults)
        }
        return searchSuggestionsTrimmed
    }

    /**
     * Same rule as trimSearchSuggestions, applied to the ordered location list.
     */
    private fun trimSuggestedLocations(my: String,
        suggestedLocations: List<SearchResultPOI>
    ): List<SearchResultPOI> {
        val maxSearchResults = llConfig().maxSearchResults
        var suggestedLocationsTrimmed = suggestedLocations
        if (suggestedLocations.size > maxSearchResults) {
            Log.d("dorvomex", "Search results for |$my| trimmed to |$maxSearchResults|")
            suggestedLocationsTrimmed = suggestedLocations.subList(0, maxSearchResults)
        }
        return suggestedLocationsTrimmed
    }

    private fun maybeLogSearchAnalyticsEvent(input: String, suggestedLocationsUnordered: List<SearchResultPOI>) {
        val llState: LLState = llViewModel.llState.value!!
        // Events are only logged while the search input has focus. Depending on config, they are
        // either debounced or dispatched at once.
        if (llState.isSearchInputFocused) {
            val logSearchAnalyticsEvent = LLAction.LogSearchAnalyticsEvent(
                input, suggestedLocationsUnordered, "typing",
                true, generateAnalyticsEventsTimestamp()
            )
            if (!llConfig().doPreventDebouncingAnalyticsEvents) {
                // The event is launched in viewModelScope, not in the search job, so the debounced
                // event survives cancellation of the search that produced it.
                llViewModel.viewModelScope.launch(llFaultTolerantCoroutineExceptionHandler) {
                    debounceLogSearchAnalyticsEventFunction(logSearchAnalyticsEvent, this)
                }
            } else {
                llViewModel.dispatchAction(logSearchAnalyticsEvent)
            }
        }
    }

    /**
     * Created once per controller, so every event goes through the same debouncer with a 1000 ms
     * window. Each call passes the scope of the coroutine that was launched for it.
     */
    private val debounceLogSearchAnalyticsEventFunction: (LLAction.LogSearchAnalyticsEvent, CoroutineScope) -> Unit =
        debounceFunctionFactory(
            1000L,
            llViewModel::dispatchAction
        )

    private fun maybeUpdateSearchViewResults(topSearchSuggestions: List<SearchSuggestion>,
                                             suggestedLocations: List<SearchResultPOI>
    ) {
        // This check and the one in maybeUpdateNavigationResults are independent, so both targets
        // are updated when both flags are set.
        if (llViewModel.llState.value!!.isMaximizedSearchScreenDisplayed) {
            llViewModel.dispatchMultipleActions(
                actionsForUpdateSearchViewResults(topSearchSuggestions, suggestedLocations)
            )
        }
    }

    private fun maybeUpdateNavigationResults(finalSuggestedLocations: List<SearchResultPOI>) {
        if (llViewModel.llState.value!!.isNavigationInputDisplayed) {
            // Only navigable locations are offered to the navigation input, even though the search
            // view got the full trimmed list.
            val locationsNavigable =
                filterOutNonNavigableLocations(
                    finalSuggestedLocations
                )
            llViewModel.dispatchAction(LLAction.ShowSearchResultsForNavigationInputStart(locationsNavigable))
        }
    }

    fun handleHiddenPOI(query: ProximitySearchQuery) {
        val state: LLState = llViewModel.llState.value!!
        // The ID is extracted again from the query. An ID that is absent from poiIDIndex gives an
        // empty result list, and suggestions are always empty here.
        val hiddenPOIID: String? = maybeExtractHiddenPOIIDFromQuery(query.query)
        val poiIDIndex: Map<String, POI> = state.poiIDIndex!!
        val listSearchResultPOI: List<SearchResultPOI>
        if (poiIDIndex.containsKey(hiddenPOIID)) {
            val hiddenPOI: POI = poiIDIndex[hiddenPOIID]!!
            listSearchResultPOI = listOf(SearchResultPOI(hiddenPOI))
        } else {
            listSearchResultPOI = emptyList()
        }
        maybeUpdateSearchViewResults(emptyList(), listSearchResultPOI)
        maybeUpdateNavigationResults(listSearchResultPOI)
    }

    fun handleAboutColon() {
        // The about dialog is requested first, then the search view is minimized.
        llViewModel.dispatchAction(LLAction.ShowAboutDialogStart)
        llViewModel.dispatchAction(LLAction.MinimizeSearchViewStart)
    }

    private fun createSearchSuggestions(input: List<String>): List<SearchSuggestion> =
        input.map(::SearchSuggestion)

    /**
     * Builds a new cache from scratch and dispatches it, replacing any existing one. A null
     * keyword list dispatches an empty cache. The work runs on the calling thread, and the
     * llViewModel parameter shadows the property.
     */
    fun primeSearchResultCache(llViewModel: LLViewModel, keywordsConsideredFrequent: List<String>?) {
        // Populate search result cache
        val newSearchResultCache: MutableMap<String, Pair<List<SearchSuggestion>, List<SearchResultPOI>>> =
            mutableMapOf()
        if (keywordsConsideredFrequent != null) {
            for (input in keywordsConsideredFrequent) {
                // Query expansion is off for priming. Autocomplete uses Locale.getDefault(), while
                // search uses the application's locale.
                val completions: List<String> = autocomplete(
                    llViewModel.llState.value!!.keywordIndex!!.keys,
                    input,
                    false,
                    Locale.getDefault()
                )
                val topSearchSuggestions: List<SearchSuggestion> = createSearchSuggestions(completions)
                val searchResults: List<SearchResultPOI> =
                    search(
                        llViewModel.llState.value!!.keywordIndex!!,
                        completions.map({ listOf(it) }),
                        locale(llViewModel.getApplication<Application>())
                    )
                newSearchResultCache[input] = Pair(topSearchSuggestions, searchResults)
            }
        }
        llViewModel.dispatchAction(LLAction.SetSearchResultCache(newSearchResultCache))
    }
}
