/*
 * Queues an AddMapDrawableAction on the fragment's executor, so the drawable is added when that
 * executor runs it rather than during invoke.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

class AddMapDrawableTask(val fragment: PTRMapFragment,
                         val mapDrawable: MapDrawable) : Function0<Unit> {
    override fun invoke() {
        AsyncDispatch.dispatch(fragment.executor, AddMapDrawableAction(this))
    }
}
