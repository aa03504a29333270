/*
 * Queues a RealignMapDrawableAction on the fragment's executor, so the drawable's existing view is
 * refreshed when that action runs.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

class RealignMapDrawableTask(val fragment: PTRMapFragment,
                             val mapDrawable: MapDrawable) : Function0<Unit> {
    override fun invoke() {
        AsyncDispatch.dispatch(fragment.executor, RealignMapDrawableAction(this))
    }
}
