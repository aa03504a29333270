/*
 * Unhighlights a map drawable by posting a runnable, which reads this action's fragment and
 * drawable, to the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

internal class UnhighlightMapDrawableAction(val fragment: PTRMapFragment, val mapDrawable: MapDrawable) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.post(fragment.executor, UnhighlightMapDrawableRunnable(this))
    }
}
