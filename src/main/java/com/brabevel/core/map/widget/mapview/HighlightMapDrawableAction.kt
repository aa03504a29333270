/*
 * Adds a drawable and marks it selected on the fragment. Once its view is found in the handler's
 * map, it highlights the drawable, optionally scrolls to it and settles POI overlaps.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.map.ui.PoiView

class HighlightMapDrawableAction(private val task: HighlightMapDrawableTask) : Function0<Unit> {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.addMapDrawable(task.mapDrawable)
        // The selection is stored even when the view lookup below finds nothing.
        task.fragment.selectedMapDrawable = task.mapDrawable
        val mapDrawableHandler = task.fragment.mapDrawableHandler
        val targetMapDrawableView = mapDrawableHandler?.mapDrawableMap?.get(task.mapDrawable.identifier)
        // With no handler, or no view registered under the identifier, the highlight, scroll,
        // clash handling and tracking update are all skipped.
        if (targetMapDrawableView != null) {
            task.fragment.mapDrawableHandler?.highlightMapDrawable(task.mapDrawable)
            if (task.shouldScroll) {
                task.fragment.mapCanvas.scrollTo(task.mapDrawable.x, task.mapDrawable.y, true, false)
            }

            // Clash handling runs only when both the view is a PoiView and the drawable is a Poi.
            if (targetMapDrawableView is PoiView && task.mapDrawable is Poi) {
                task.fragment.poiViewClashResolver?.setSelectedPoi(task.mapDrawable)
                // Resolution is posted to the canvas, so it runs after this action returns rather
                // than immediately.
                task.fragment.mapCanvas.post { task.fragment.poiViewClashResolver?.resolve() }
            }

            task.fragment.mapTrackingModeHandler?.handlePoiHighlighted()
        }
    }
}
