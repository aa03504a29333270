package com.dorvomex.sdk.llprivate

/**
 * Lookup tables for search: POIs by keyword, POIs by keyword for programmatic search, and POIs by ID.
 */
data class SearchIndices(val keywordIndex: Map<String, List<POI>>,
                         val programmaticSearchKeywordIndex: Map<String, List<POI>>,
                         val poiIDIndex: Map<String, POI>)
