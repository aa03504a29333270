/*
 * Moves the map to a new tracking mode. For any mode other than NO_TRACKING, it can first slide to
 * the last calculated location. It then stores the mode on the coordinator and copies it onto the
 * canvas. Listeners hear of the change only when the mode differs from the previous one.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode

internal class SetMapTrackingModeTask(
    private val coordinator: MapTrackingModeCoordinator,
    private val fragment: PTRMapFragment,
    private val newTrackingMode: MapTrackingMode,
    private val shouldZoomToPosition: Boolean,
    private val zoomScale: Float
) : () -> Unit {
    override fun invoke() {
        if (newTrackingMode != MapTrackingMode.NO_TRACKING) {
            // The canvas is held in NO_TRACKING during the optional slide, and the requested mode
            // is applied to it only afterwards.
            fragment.mapCanvas.mapMode = MapTrackingMode.NO_TRACKING
            if(shouldZoomToPosition) {
                // No slide happens if there is no location update handler or no calculated
                // location yet, but the mode is still set.
                fragment.mapLocationUpdateHandler?.lastCalculatedLocation?.let { latestMapLocation ->
                    fragment.mapCanvas.slideToAndCenterWithScale(
                        latestMapLocation.x,
                        latestMapLocation.y,
                        zoomScale
                    )
                }
            }
        }

        val oldTrackingMode: MapTrackingMode = coordinator.mapTrackingMode
        coordinator.mapTrackingMode = newTrackingMode

        fragment.mapCanvas.mapMode = coordinator.mapTrackingMode

        // Requesting the mode already in force, such as NO_TRACKING again, sends no notification.
        if (oldTrackingMode != newTrackingMode) {
            fragment.advertise {
                it.onMapTrackingModeChangedTo(fragment, oldTrackingMode, newTrackingMode)
            }
        }
    }
}
