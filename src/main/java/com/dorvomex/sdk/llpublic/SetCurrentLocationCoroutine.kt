/*
 * Suspends until no route calculation or location update is in progress, then dispatches one batch
 * that sets or clears the current location and adjusts follow-me mode. The progress flags are read
 * again from the view model's state on each 50 ms poll. The batch is built from state read after
 * the wait ends.
 */
package com.dorvomex.sdk.llpublic

import android.util.Log
import com.dorvomex.sdk.llprivate.CurrentLocation
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.actionsForMaybeFollowMeMode
import com.dorvomex.sdk.llprivate.actionsForMaybeSettingCurrentLocation
import com.dorvomex.sdk.llprivate.createCurrentLocation
import com.dorvomex.sdk.llprivate.findLevelById
import com.dorvomex.sdk.llprivate.llLatLngToMapboxLatLng
import kotlinx.coroutines.delay

/**
 * Referenced/used by [LLLocusMapsFragment.setCurrentLocation]
 */
internal suspend fun setCurrentLocationCoroutine(fragment: LLLocusMapsFragment, llLatLng: LLLatLng?, llLevelId: String?) {
    var currentLocation: CurrentLocation? = null
    // A location is built only when both coordinates and a level id are given; otherwise null is
    // dispatched as the new location.
    if (llLatLng != null && llLevelId != null) {
        val latLng = llLatLngToMapboxLatLng(llLatLng)!!
        // The venue must already be loaded, since the !! throws when it is null.
        val venue = fragment.llState().venue!!
        val level = findLevelById(venue.buildings, llLevelId)
        currentLocation = createCurrentLocation(latLng, level)
    }

    Log.d("dorvomex", "setCurrentLocation " + currentLocation + " isCalculateNavPathInProgress=" + fragment.llViewModel.llState.value!!.isCalculateNavPathInProgress.value.toString() + " isSetCurrentLocationInProgress=" + fragment.llViewModel.llState.value!!.isSetCurrentLocationInProgress.value.toString())
    var isReady = false
    // Only a flag that is exactly true blocks, so a null flag counts as idle. There is no timeout:
    // the loop keeps polling until both flags clear.
    while (isReady == false){
        // Wait until no other navigation path calculation or location update is running
        if( true != fragment.llViewModel.llState.value!!.isCalculateNavPathInProgress.value &&
            true != fragment.llViewModel.llState.value!!.isSetCurrentLocationInProgress.value
        ) {
            Log.d("dorvomex", "setCurrentLocation " + currentLocation + " dispatching actionsForSettingCurrentLocation")
            val actions = mutableListOf<LLAction>()
            actions.addAll(
                    actionsForMaybeSettingCurrentLocation(fragment.llState(), currentLocation)
            )
            var isFollowMeMode = fragment.llState().followMeMode
                // Follow-me is switched on automatically only when it was off and this is the
                // first location after none was known.
                if (! isFollowMeMode && fragment.llState().currentLocation == null && currentLocation != null) {
                    Log.d("dorvomex",
                            "Will dispatch SetFollowMeModeStart(true) followMeMode=|$isFollowMeMode| llState().currentLocation=|${fragment.llState().currentLocation}| location=|$currentLocation|")
                    // The local flag is updated so the follow-me actions below are computed as if
                    // the start action had already taken effect.
                    isFollowMeMode = true
                    actions.add(LLAction.SetFollowMeModeStart(true))
                }
                actions.addAll(
                        actionsForMaybeFollowMeMode(fragment.llState(), isFollowMeMode, currentLocation, fragment.llViewModel.mapboxMap.cameraPosition, false)
                )
                fragment.llViewModel.dispatchMultipleActions.invoke(actions)
            isReady = true

        } else {
            delay(50)
        }
    }
}
