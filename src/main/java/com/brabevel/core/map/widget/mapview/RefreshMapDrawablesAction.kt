/*
 * Callable action for refreshing a collection of drawables; invoking it hands a
 * RefreshMapDrawablesTask to AsyncDispatch with the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

internal class RefreshMapDrawablesAction(
    val fragment: PTRMapFragment,
    val mapDrawablesToRefresh: Collection<MapDrawable>
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, RefreshMapDrawablesTask(this))
    }
}
