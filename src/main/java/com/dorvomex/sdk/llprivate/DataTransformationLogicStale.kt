/*
 * Holds helpers for queue logging and category filters. The simpleDescription pair formats one
 * QueueUpdate, or a list of them one per line, and convertSelectedCategoriesToActiveCategoryIds
 * turns the chosen categories into a set of IDs.
 */
package com.dorvomex.sdk.llprivate

fun QueueUpdate.simpleDescription() : String =
    "QueueUpdate(" +
            "poiId=" + queueSummary.poiId + "," +
            "publishedDate=" + queueSummary.publishedDate + "," +
            "queueDestinations=" + queueDestinations.map{it.poiId+"->"+it.position} + ")"

fun List<QueueUpdate>.simpleDescription() : String =
    joinToString(",\n", prefix="[", postfix = "]") { queueUpdate -> queueUpdate.simpleDescription() }

/**
 * A null entry stands for every category of the venue, and any other entry adds only its child
 * categories' IDs, not its own. Duplicates collapse in the set, and an empty selection gives an
 * empty set.
 */
fun convertSelectedCategoriesToActiveCategoryIds(venue: Venue, selectedCategories: List<Category?>) : Set<String?> {
    val activeCategoryIds = selectedCategories.flatMap { selectedCategory ->
        if (selectedCategory == null) {
            venue.categories.map{it.id}
        } else {
            selectedCategory.childCategories.map { it.id }
        }
    }.toSet()
    return activeCategoryIds
}

// From BusinessLogic.kt: CacheValueWrapper exists nowhere and nothing uses this alias.
typealias CriteriaFnDef = (MutableMap.MutableEntry<String, CacheValueWrapper>) -> Boolean
