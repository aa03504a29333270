/*
 * Starts the Mapbox background load for the venue ID that the current state holds.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun loadMapboxBackgroundForState(model: LLViewModel, assetVersion: String) {
    val venueIDToLoad = (model.getCurrentState() as LLState).venueIDToLoad!!
    model.loadMapboxBackground(venueIDToLoad, assetVersion)
}
