/*
 * Wraps a matched POI so it can be returned as a SearchResult.
 */
package com.dorvomex.sdk.llprivate

data class SearchResultPOI(
    val poi: POI
) : SearchResult
