/*
 * Switches the map tracking mode: the handler's mode is set at once, then a task carrying the zoom
 * flag and scale is posted to the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode

internal class SetMapTrackingModeAction(
    private val fragment: PTRMapFragment,
    private val newTrackingMode: MapTrackingMode,
    private val shouldZoomToPosition: Boolean,
    private val zoomScale: Float
) : () -> Unit? {

    override fun invoke(): Unit? {
        // Set even when no coordinator exists and no task is posted.
        fragment.mapTrackingModeHandler?.currentMapTrackingMode = newTrackingMode

        // Null when no coordinator is available
        return fragment.mapTrackingModeCoordinator?.let {
            AsyncDispatch.post(fragment.executor, SetMapTrackingModeTask(it, fragment, newTrackingMode, shouldZoomToPosition, zoomScale))
        }
    }
}
