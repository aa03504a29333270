/*
 * Callable action for removing a collection of drawables; invoking it hands a
 * RemoveMapDrawablesTask to AsyncDispatch with the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

internal class RemoveMapDrawablesAction(
    val fragment: PTRMapFragment,
    val mapDrawables: Collection<MapDrawable>
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, RemoveMapDrawablesTask(this))
    }
}
