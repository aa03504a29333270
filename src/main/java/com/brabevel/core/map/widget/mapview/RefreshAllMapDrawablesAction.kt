/*
 * Refreshes every drawable, then posts POI clash resolution to the canvas so that it runs after
 * the refresh call returns.
 */
package com.brabevel.core.map.widget.mapview


class RefreshAllMapDrawablesAction(private val task: RefreshAllMapDrawablesTask) : Function0<Unit> {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.refreshAll()
        task.fragment.mapCanvas.post { task.fragment.poiViewClashResolver?.resolve() }
    }
}
