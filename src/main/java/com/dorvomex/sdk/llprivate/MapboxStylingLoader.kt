/*
 * Loads Mapbox styling and theme rules for the venue ID and files held in state.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun LLViewModel.mapboxStylingLoader(assetVersion: String) {
    val venueIDToLoad = state.venueIDToLoad!!
    val venueFiles = state.venueFiles!!
    loadMapBoxStylingAndThemeRules(venueIDToLoad, assetVersion, venueFiles)
}
