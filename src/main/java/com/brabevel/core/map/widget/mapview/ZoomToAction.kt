/*
 * Switches the map to the location's level when it has one, then posts the zoom runnable to the
 * canvas and returns whether posting succeeded.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.positioning.model.Location

internal class ZoomToAction(
        val fragment: PTRMapFragment,
        val location: Location,
        val zoomLevel: Float
) : () -> Boolean {
    override fun invoke(): Boolean {
        location.level?.let {
            fragment.mapDataHandler?.set(it)
        }

        return fragment.mapCanvas.post(ZoomToRunnable(this))
    }
}
