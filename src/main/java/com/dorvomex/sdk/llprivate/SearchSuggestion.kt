/*
 * Wraps a suggested search string so it can be returned as a SearchResult.
 */
package com.dorvomex.sdk.llprivate

data class SearchSuggestion(
    val searchSuggestion: String
) : SearchResult
