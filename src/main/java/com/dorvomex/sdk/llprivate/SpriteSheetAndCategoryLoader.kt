/*
 * Ensures the venue sprite sheet is on disk, waits until state confirms it, then loads category
 * bitmaps for the venue in state.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import kotlinx.coroutines.delay

internal suspend fun LLViewModel.spriteSheetAndCategoryLoader(assetVersion: String) {
    val venueIDToLoad = state.venueIDToLoad!!
    val venueFiles = state.venueFiles!!
    checkSpriteSheetOnDiskOrCacheToDiskAndDispatchSetMapboxSpriteSheetIsAvailableOnDisk(
        venueIDToLoad,
        assetVersion,
        venueFiles
    )

    // Poll until state.mapboxSpriteSheetIsAvailableOnDisk becomes true
    while(!state.mapboxSpriteSheetIsAvailableOnDisk) {
        Log.d("dorvomex", "Waiting for Mapbox sprite sheet to be available on disk")
        // Rechecks every 50 ms with no upper bound on the wait.
        delay(50)
    }

    // Must wait until mapboxSpriteSheetIsAvailableOnDisk is true
    val venueToLoad = state.venue!!
    loadCategoryToBitmap(venueToLoad)
}
