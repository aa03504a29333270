package com.brabevel.core.map.widget.mapview

import b.e.a.d.x.d_2
import com.brabevel.core.map.ui.MapDrawable

/**
 * Defers the whole unhighlight to the fragment executor via UnhighlightMapDrawableRunnable.
 */
internal class UnhighlightMapDrawableAction(val fragment: PTRMapFragment, val mapDrawable: MapDrawable) : () -> Unit {
    override fun invoke() {
        d_2.K(fragment.executor, UnhighlightMapDrawableRunnable(this))
    }
}
