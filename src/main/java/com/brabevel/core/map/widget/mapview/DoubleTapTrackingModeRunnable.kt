/*
 * Switches the map to the given tracking mode, first through the fragment's coordinator when one
 * is set and then directly on the canvas.
 */
package com.brabevel.core.map.widget.mapview

import android.view.MotionEvent
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode

class DoubleTapTrackingModeRunnable(private val canvas: PTRMapCanvas,
                                    private val internalMapMode: MapTrackingMode,
                                    private val fragment: PTRMapFragment,
                                    private val event: MotionEvent) : Runnable {
    override fun run() {
        fragment.mapTrackingModeCoordinator?.setMapTrackingMode(internalMapMode)
        // The canvas mode is set even when no coordinator exists, so the canvas changes in either
        // case.
        canvas.mapMode = internalMapMode
    }
}
