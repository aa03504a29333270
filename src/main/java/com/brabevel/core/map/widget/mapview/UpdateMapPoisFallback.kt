package com.brabevel.core.map.widget.mapview

import b.e.a.d.x.d_2

/**
 * Clears the map on the executor when no drawable list could be obtained.
 */
internal class UpdateMapPoisFallback(private val action: UpdateMapPoisAction) : () -> Unit {
    override fun invoke() {
        d_2.K(action.fragment.executor) {
            action.fragment.mapDrawableHandler?.run {
                removeAllDrawables()
            }
        }
    }
}
