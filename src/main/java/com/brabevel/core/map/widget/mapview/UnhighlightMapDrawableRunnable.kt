/*
 * Undoes a drawable's highlight on the executor: it clears the fragment's selection and redraws
 * the current level's POIs. For a POI it also clears the clash resolver's selection and schedules
 * a re-resolve on the map canvas.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.dataaccess.models.poi.Poi

internal class UnhighlightMapDrawableRunnable(private val action: UnhighlightMapDrawableAction) : () -> Unit {
    override fun invoke() {

        action.fragment.mapDrawableHandler?.unhighlightMapDrawable(action.mapDrawable)
        action.fragment.selectedMapDrawable = null
        action.fragment.apply {
            updateMapPois(mapDataHandler?.level)
        }

        if (action.mapDrawable is Poi) {
            action.fragment.poiViewClashResolver?.setSelectedPoi(null)
            action.fragment.mapCanvas.post(object: Runnable {
                override fun run() {
                    action.fragment.poiViewClashResolver?.resolve()
                }

            })
        }
    }
}
