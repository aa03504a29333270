/*
 * Queues an AddMapDrawablesAction on the fragment's executor, which later adds the whole
 * collection in one pass.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

class AddMapDrawablesTask(val fragment: PTRMapFragment,
                          val mapDrawables: Collection<MapDrawable>) : Function0<Unit> {
    override fun invoke() {
        AsyncDispatch.dispatch(fragment.executor, AddMapDrawablesAction(this))
    }
}
