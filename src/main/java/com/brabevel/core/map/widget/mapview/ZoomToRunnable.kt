/*
 * Slides the canvas to centre on the location's coordinates at the zoom level.
 */
package com.brabevel.core.map.widget.mapview

internal class ZoomToRunnable(private val action: ZoomToAction) : Runnable {
    override fun run() {
        action.fragment.mapCanvas.slideToAndCenterWithScale(action.location.x, action.location.y, action.zoomLevel)
    }
}
