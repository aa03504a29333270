/*
 * For a zoom scale, it first notifies the interaction handler, if one is set, and then passes an
 * InitMapZoomAction to the fragment's advertise.
 */
package com.brabevel.core.map.widget.mapview


class InitMapZoomHandler(val fragment: PTRMapFragment) : Function1<Float, Unit> {
    override fun invoke(scale: Float) {

        fragment.viewInteractionHandler?.onZoom(fragment, scale)

        fragment.advertise(InitMapZoomAction(this, scale))
    }
}
