/*
 * Fetches the feature collection string for one venue level; state.venueFiles must already be set.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun LLViewModel.levelFeatureCollectionLoader(
    venue: Venue,
    levelOnOrdinal: Level
): String {
    return loadLevelFeatureCollectionAndMaybeCacheToDisk(
        venue.id,
        venue.assetVersion,
        levelOnOrdinal.id,
        state.venueFiles!!
    )
}
