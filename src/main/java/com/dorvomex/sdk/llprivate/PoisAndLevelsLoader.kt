/*
 * Waits for a venue in state, then loads its POIs, loads levels for the default ordinal, builds
 * indices, and starts Grab ordering when enabled.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import kotlinx.coroutines.delay

internal suspend fun LLViewModel.poisAndLevelsLoader(
) {
    // Poll until a venue has been put into the state
    while(state.venue == null) {
        Log.d("dorvomex", "Waiting for venue or buildings to be in LLState")
        // Checks every 50 ms with no upper bound, so this suspends until another coroutine sets
        // state.venue.
        delay(50)
    }
    val venue = state.venue!!

    val pois = loadPOIsIntoLLState(venue.id, venue.assetVersion, venue.buildings, venue.queueTypes,
        state.venueFiles!!)

    val customBadges = provideCustomBadgesIfShouldBeShown(
        state.areCustomBadgesShown, state.customBadges)
    loadAllLevelsForOrdinal(state.venue!!, state.venue!!.defaultOrdinal, pois, customBadges)

    buildIndicesAndSaveIntoLLState(pois)

    if(state.venue!!.enableGrab) {
        dispatchAction(LLAction.InitGrabFoodOrderingStart)
    }
}
