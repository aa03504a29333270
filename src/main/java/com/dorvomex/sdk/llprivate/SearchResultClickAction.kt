/*
 * Click callback for a search result: it collapses the search view, builds the actions for the
 * clicked result's subtype, and dispatches them together in one call.
 */
package com.dorvomex.sdk.llprivate

/**
 * Handles POIs and SearchSuggestions.
 * For POIs, show the POI on the map.
 * For suggestions, search for POIs matching that suggestion.
 */
internal class SearchResultClickAction(private val fragment: SearchFragment,
                                       private val searchResult: SearchResult) : () -> Unit {

    override fun invoke() {
        fragment.defocusSearchFieldAndMinimizeSearchView()

        val dispatchListOfActions = mutableListOf<LLAction>()
        val actionsForSearchResultClicked = when (searchResult) {
            is SearchSuggestion -> {
                // Passes the suggestion both as the query and as the only autocompletion; the
                // non-null assertion on llState fails if no state has been set yet.
                searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(
                    fragment.llViewModel,
                    fragment.llViewModel.llState.value!!,
                    searchResult.searchSuggestion,
                    listOf(searchResult.searchSuggestion),
                    fragment.llViewModel.mapboxMap.cameraPosition,
                    locale(fragment.requireContext()),
                    "keyword"
                )
            }
            is SearchResultPOI -> {
                actionsForPOISelected(
                    searchResult.poi,
                    fragment.llViewModel,
                    fragment.llViewModel.mapboxMap.cameraPosition,
                    "searchResultList")
            }
            else -> {
                // Only these two subtypes are handled; any other SearchResult throws after the
                // search view has already been minimized.
                throw IllegalArgumentException("Unhandled subtype |${searchResult}|")
            }
        }
        dispatchListOfActions.addAll(actionsForSearchResultClicked)
        // Sent as one batch rather than one dispatch per action.
        fragment.llViewModel.dispatchMultipleActions(dispatchListOfActions)
    }

}
