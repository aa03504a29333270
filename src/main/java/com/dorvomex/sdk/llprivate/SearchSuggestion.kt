package com.dorvomex.sdk.llprivate

/**
 * A text suggestion that appears alongside POI results.
 */
internal data class SearchSuggestion(
    val searchSuggestion: String
) : SearchResult
