/*
 * Builds keyword indices from POIs and answers queries against them. buildIndices maps each
 * canonicalized name and tag to the POIs carrying it. search looks up canonicalized query terms as
 * exact keys, ORing the groups and ANDing the terms inside each group. The filter and sort helpers
 * then narrow the results by category prefix or level and order them by distance. Autocomplete
 * separately scores a partial query against a keyword set with fuzzy partial-ratio matching.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Collections
import java.util.Locale
import me.xdrop.fuzzywuzzy.ratios.PartialRatio
import me.xdrop.fuzzywuzzy.model.BoundExtractedResult

/**
 * Maps a canonical keyword to the POIs indexed under it; nothing deduplicates, so a POI can appear
 * twice in one list.
 */
internal typealias KeywordIndex = Map<String, List<POI>>

/**
 * The outer list is ORed and each inner list is ANDed; for example, [["cafe","wifi"],["bar"]]
 * matches POIs with both cafe and wifi, or with bar.
 */
internal typealias SearchTermsToORThenAND = List<List<String>>

/**
 * Names and tags share one index, programmatic tags go into a separate index, and ids go into a
 * map where a later POI with a repeated id replaces the earlier one; a POI whose name equals one
 * of its tags after canonicalization is appended twice.
 */
internal fun buildIndices(pois: List<POI>): SearchIndices {
    val keywordIndex = mutableMapOf<String, MutableList<POI>>()

    val programmaticSearchKeywordIndex = mutableMapOf<String, MutableList<POI>>()

    val searchIndexIDMap = mutableMapOf<String, POI>()

    pois.forEach { poi ->
        val poiName = poi.name

        val currentLocale = Locale.getDefault()

        val canonicalPOIName = canonicalizeTokens(poiName, currentLocale)

        addPOIToKeywordIndexForKeyword(keywordIndex, canonicalPOIName, poi)

        poi.tags.forEach { tag ->
            val canonicalTag = canonicalizeTokens(tag, Locale.getDefault())
            addPOIToKeywordIndexForKeyword(keywordIndex, canonicalTag, poi)
        }

        poi.programmaticSearchTags.forEach { programmaticSearchTag ->
            val canonicalProgrammaticSearchTag = canonicalizeTokens(programmaticSearchTag, Locale.getDefault())
            addPOIToKeywordIndexForKeyword(programmaticSearchKeywordIndex, canonicalProgrammaticSearchTag, poi)
        }

        searchIndexIDMap[poi.id] = poi
    }

    return SearchIndices(keywordIndex, programmaticSearchKeywordIndex, searchIndexIDMap)
}

/**
 * Used for both index keys and query terms, so the two sides only meet when they pass through this
 * function with the same locale.
 */
internal fun canonicalizeTokens(text: String, locale: Locale): String {
    val withoutDiacriticalMarks = removeDiacriticalMarks(text)
    return withoutDiacriticalMarks.lowercase(locale)
}

internal fun canonicalizeSearchTerms(searchTermsToORThenAND: SearchTermsToORThenAND, locale: Locale): SearchTermsToORThenAND {
    return searchTermsToORThenAND.map { andSearchTerms ->
        andSearchTerms.map { searchTerm ->
            canonicalizeTokens(searchTerm, locale)
        }
    }
}

// Extract category from category query.  The format is:<category>:<search term>
internal fun maybeExtractCategoryFromCategoryQuery(searchTerm: String): Pair<String?, String> {
    // The first group is greedy, so the last colon splits: "shop:a:b" gives category "shop:a" and
    // term "b", while ":pizza" or "pizza:" do not match because each side needs at least one
    // character.
    val pattern = Regex("(.+):(.+)")
    val maybeNonNullMatcher = pattern.matchEntire(searchTerm.trim())
    val maybeCategoryAndSearchTerm = maybeNonNullMatcher?.groupValues

    return if(
        maybeCategoryAndSearchTerm != null
    ) {
        val category = maybeCategoryAndSearchTerm[1]
        val searchTerm = maybeCategoryAndSearchTerm[2]
        Pair(category, searchTerm)
    } else {
        // On no match the original, untrimmed input is returned, not the trimmed text that was
        // matched.
        Pair(null, searchTerm)
    }
}

internal fun search(keywordIndex: KeywordIndex,
                    searchTermsToORThenAND: SearchTermsToORThenAND,
                    locale: Locale): List<SearchResultPOI> {

    // Terms are canonicalized before the category split, so any category prefix is lowercased
    // along with the term.
    val canonicalSearchTermsToORThenAND = canonicalizeSearchTerms(searchTermsToORThenAND, locale)

    val matchingPOIsMutable = mutableListOf<POI>()
    canonicalSearchTermsToORThenAND.forEach { andSearchTerms: List<String> ->
        val matchingPOIsForAnd =
        if(
        andSearchTerms.isEmpty()
        ) {
            // An empty AND group contributes no POIs.
            listOf()
        } else {
            // Only the part after a category prefix is looked up; the category is ignored here and
            // applied later by maybeFilterOutSearchResultsForCategorySearch.
            val maybeCategoryAndSearchTerm = maybeExtractCategoryFromCategoryQuery(andSearchTerms[0])
            val searchTerm = maybeCategoryAndSearchTerm.second

            // The lookup is an exact key match against a whole canonical name or tag, not a
            // substring match.
            if(
            keywordIndex.containsKey(searchTerm)
            ) {
                var partialMatchingPOIs = keywordIndex.getValue(searchTerm)
                andSearchTerms.subList(1, andSearchTerms.size).forEach { searchTerm ->
                    val maybeCategoryAndSearchTerm = maybeExtractCategoryFromCategoryQuery(searchTerm)
                    val searchTerm = maybeCategoryAndSearchTerm.second

                    partialMatchingPOIs = if(keywordIndex.containsKey(searchTerm)) {
                        // intersect keeps the order of the left-hand list; once any term is
                        // missing, the group stays empty for all remaining terms.
                        val lhsIntersectRhs = partialMatchingPOIs.intersect(keywordIndex.getValue(searchTerm).toSet()).toList()
                        lhsIntersectRhs
                    } else {
                        listOf()
                    }
                }
                partialMatchingPOIs
            } else {
                listOf()
            }
        }
        matchingPOIsMutable.addAll(matchingPOIsForAnd)
    }

    // A POI matched by several OR groups is collected more than once above before passing through
    // toUniqueList.
    val matchingPOIsForOR = toUniqueList(matchingPOIsMutable)

    Log.d("mapsdk", "search |" + searchTermsToORThenAND + "| found |" + matchingPOIsForOR.size + "| unique POI matches")

    return matchingPOIsForOR.map { poi ->
        SearchResultPOI(poi)
    }
}

/**
 * Collects the category from every prefixed term and keeps results whose poi.category equals one
 * of them exactly; these terms are not canonicalized here, so the comparison is case-sensitive,
 * and with no prefixed term every result passes.
 */
internal fun maybeFilterOutSearchResultsForCategorySearch(searchResults: List<SearchResultPOI>, searchTermsToORThenAND: SearchTermsToORThenAND): List<SearchResultPOI> {
    val categories = mutableListOf<String>()
    searchTermsToORThenAND.forEach { andSearchTerms ->
        andSearchTerms.forEach { searchTerm ->
            val maybeCategoryAndSearchTerm = maybeExtractCategoryFromCategoryQuery(searchTerm)
            val maybeCategory = maybeCategoryAndSearchTerm.first
            if(maybeCategory != null) {
                categories.add(maybeCategory)
            }
        }
    }

    return if(categories.isEmpty()) {
        searchResults
    } else {
        searchResults.filter { searchResult ->
            categories.contains(searchResult.poi.category)
        }
    }
}

/**
 * When both indices share a key, the programmatic list replaces the keyword list instead of being
 * merged with it.
 */
internal fun combineKeywordIndices(keywordIndex: KeywordIndex, programmaticSearchKeywordIndex: KeywordIndex): KeywordIndex {
    val combinedSearchIndex = mutableMapOf<String, List<POI>>()
    for((key, value) in keywordIndex) {
        combinedSearchIndex[key] = value
    }
    for((key, value) in programmaticSearchKeywordIndex) {
        combinedSearchIndex[key] = value
    }
    return combinedSearchIndex
}

internal fun filterOutSearchResultsOnOtherLevelsAndSortRemainderByDistance(
    searchResults: List<SearchResultPOI>,
    origin: Double,
    destination: Double,
    levelID: String
): List<SearchResultPOI> {
    // Results on other levels, the second half of the pair, are discarded.
    val partitionedSearchResults = partitionSearchResultPOIsByLevelID(searchResults, levelID)
    val searchResultPOIsForSelectedLevel = partitionedSearchResults.first
    // origin is used as the latitude and destination as the longitude of the single point that
    // distances are measured from.
    val originLatLng = LatLng(origin, destination)
    val searchResultsForLevelSortedByDistance = sortSearchResultPOIsByLocation(searchResultPOIsForSelectedLevel, originLatLng)
    return searchResultsForLevelSortedByDistance
}

/**
 * The predicate runs twice per result, so it must give the same answer each time; both halves keep
 * the input order.
 */
internal fun partitionSearchResultPOIs(searchResults: List<SearchResultPOI>, filterPredicate: (SearchResultPOI) -> Boolean): Pair<List<SearchResultPOI>, List<SearchResultPOI>> {
    val searchResultsThatMatchFilterPredicate = searchResults.filter(filterPredicate)
    val searchResultsThatDoNotMatchFilterPredicate = searchResults.filter { searchResult ->
        !filterPredicate(searchResult)
    }
    return Pair(searchResultsThatMatchFilterPredicate, searchResultsThatDoNotMatchFilterPredicate)
}

internal fun partitionSearchResultPOIsByOrdinal(
    searchResults: List<SearchResultPOI>,
    ordinal: Int
): Pair<List<SearchResultPOI>, List<SearchResultPOI>> {
    return partitionSearchResultPOIs(searchResults) { searchResult ->
        ordinal == searchResult.poi.level.ordinal
    }
}

internal fun partitionSearchResultPOIsByLevelID(
    searchResults: List<SearchResultPOI>,
    levelID: String
): Pair<List<SearchResultPOI>, List<SearchResultPOI>> {
    return partitionSearchResultPOIs(searchResults) { searchResult ->
        levelID == searchResult.poi.level.id
    }
}

internal fun sortSearchResultPOIsByLocation(
    searchResults: List<SearchResultPOI>,
    centerLatLng: LatLng): List<SearchResultPOI> {
    // Each distance is computed once; sortedBy is stable, so results at equal distance keep their
    // input order.
    return searchResults.map { searchResultPOI ->
        val distance = searchResultPOI.poi.latLng.distanceTo(centerLatLng)
        Pair(searchResultPOI, distance)
    }.sortedBy { pair ->
        pair.second
    }.map { pair ->
        pair.first
    }
}

internal fun autocomplete(
    keywords: Set<String>,
    partialQuery: String,
    isSearchOutOfScope: Boolean,
    locale: Locale
): List<String> {
    // fuzzySearch has already dropped scores below 89 and sorted the rest highest first.
    val fuzzySearchResults: List<BoundExtractedResult<String>> = fuzzySearch(partialQuery, keywords, locale)

    val maybeSearchTermScore100 = fuzzySearchResults.find {
        100 == it.score
    }

    // An exact match raises the bar to 100, or to 90 when out of scope, and otherwise the bar is
    // 89; for example, scores 100, 95 and 90 give threshold 100, or 90 if isSearchOutOfScope is
    // true, while scores 95 and 90 give 89.
    val fuzzySearchThreshold =
        if(
            maybeSearchTermScore100 != null
        ) {
            100 - (if(isSearchOutOfScope) 10 else 0)
        } else {
            89
        }

    val uniqueMatches =
    extractUniqueStringsFromStringMatches(fuzzySearchResults, fuzzySearchThreshold)

    val self = "autocomplete"

    Log.d("mapsdk", "$self |$partialQuery| found |" + uniqueMatches.size + "| unique matches")

    return uniqueMatches
}

fun fuzzySearch(
    partialQuery: String,
    keywords: Set<String>,
    locale: Locale): List<BoundExtractedResult<String>> {
    // Only the query is canonicalized; keywords are scored as given, so they must already be
    // canonical to match case-insensitively.
    val searchTermCanonicalized = canonicalizeTokens(partialQuery, locale)

    // Keywords are scored as they are, without further transformation.
    val fuzzySearchKeyword: (String) -> String = { keyword -> keyword }

    // PartialRatio scores 0 to 100 by aligning the shorter string against its best-matching part
    // of the longer one.
    val keywordScorer = PartialRatio()

    val fuzzySearchResults = mutableListOf<BoundExtractedResult<String>>()

    keywords.forEachIndexed { i, partialMatchWord ->
        val partialMatchWordCanonicalizedForFuzzySearch = fuzzySearchKeyword(partialMatchWord)
        val resultScore = keywordScorer.apply(searchTermCanonicalized, partialMatchWordCanonicalizedForFuzzySearch)
        if(
            resultScore >= 89
        ) {
            // i is the keyword's position in the set's iteration order.
            fuzzySearchResults.add(BoundExtractedResult(partialMatchWord, partialMatchWordCanonicalizedForFuzzySearch, resultScore, i))
        }
    }

    // BoundExtractedResult's natural order is by score, so the reversed order puts the highest
    // score first.
    Collections.sort(fuzzySearchResults, Collections.reverseOrder())

    return fuzzySearchResults
}

/**
 * Creates an empty list the first time a keyword is seen, then appends without checking for
 * duplicates.
 */
internal fun addPOIToKeywordIndexForKeyword(keywordIndex: MutableMap<String, MutableList<POI>>, keyword: String, poi: POI) {
    if (!keywordIndex.containsKey(keyword)) {
        keywordIndex.put(keyword, mutableListOf())
    }
    val keywordIndexValue = keywordIndex.getValue(keyword)
    keywordIndexValue.add(poi)
}
