/*
 * Collects camera and level-change actions from optional parameters and dispatches them as one
 * batch through the fragment's view model. Camera actions are added before level actions, and when
 * every parameter is null an empty list is still dispatched.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter
import com.dorvomex.sdk.llprivate.findLevelById
import com.mapbox.mapboxsdk.geometry.LatLng

class ChangeMapParamsAction(
    private val latLng: LLLatLng?,
    private val zoomRadius: Int?,
    private val levelID: String?,
    private val fragment: LLLocusMapsFragment
) :
    () -> Unit {
    override fun invoke() {
        val actions = mutableListOf<LLAction>()

        // Pan and/or zoom, depending on which parameters were given
        val _latLng = latLng?.let { llLatLng ->
            LatLng(llLatLng.latitude, llLatLng.longitude)
        }
        val _zoomRadius = zoomRadius
        // At most one camera action is added: a position plus a radius becomes a single
        // pan-and-zoom, and either one alone becomes a pan or a zoom.
        if (_latLng != null && _zoomRadius != null) {
            actions.add(
                LLAction.PanAndZoomStart(
                    _latLng,
                    _zoomRadius,
                    true
                )
            )
        } else if (_latLng != null) {
            actions.add(
                LLAction.PanStart(
                    _latLng,
                    true
                )
            )
        } else if (_zoomRadius != null) {
            actions.add(
                LLAction.ZoomStart(
                    _zoomRadius,
                    true
                )
            )
        }

        // Change level when a level ID was given
        val _levelID = levelID
        if (_levelID != null) {
            // The !! throws if the state has no venue, so passing a level ID requires a loaded
            // venue.
            val venue = fragment.llState().venue!!
            val level = findLevelById(venue.buildings, _levelID)
            val llState = fragment.llState()
            // The camera is read here, before any action queued above has been dispatched, so the
            // level actions start from the current view.
            val center = fragment.llViewModel.mapboxMap.cameraPosition.target
            val cameraPosition = fragment.llViewModel.mapboxMap.cameraPosition
            actions.addAll(
                actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(
                    llState,
                    level,
                    center,
                    cameraPosition,
                    true,
                    true
                )
            )
        }
        fragment.llViewModel.dispatchMultipleActions(actions)
    }
}
