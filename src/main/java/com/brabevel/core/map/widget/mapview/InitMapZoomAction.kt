/*
 * Passes the handler's fragment and the zoom scale to one listener's onZoom callback.
 */
package com.brabevel.core.map.widget.mapview


class InitMapZoomAction(private val handler: InitMapZoomHandler, private val scale: Float) : Function1<PTRMapFragmentListener, Unit> {
    override fun invoke(it: PTRMapFragmentListener) {
        it.onZoom(handler.fragment, scale)
    }
}
