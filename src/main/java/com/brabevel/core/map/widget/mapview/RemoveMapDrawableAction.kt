/*
 * Callable action that hands a RemoveMapDrawableTask, which holds this action, to AsyncDispatch
 * with the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

internal class RemoveMapDrawableAction(
    val fragment: PTRMapFragment,
    val mapDrawable: MapDrawable
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, RemoveMapDrawableTask(this))
    }
}
