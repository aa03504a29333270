/*
 * Queues a HighlightMapDrawableAction on the fragment's executor, carrying the drawable and
 * whether the map should scroll to it once highlighted.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

class HighlightMapDrawableTask(val fragment: PTRMapFragment,
                               val mapDrawable: MapDrawable,
                               val shouldScroll: Boolean) : Function0<Unit> {
    override fun invoke() {
        AsyncDispatch.dispatch(fragment.executor, HighlightMapDrawableAction(this))
    }
}
