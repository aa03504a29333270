/*
 * Callable action that hands a RefreshMapDrawableTask, built from itself, to AsyncDispatch with
 * the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.ui.MapDrawable

internal class RefreshMapDrawableAction(
    val fragment: PTRMapFragment,
    val mapDrawableToRefresh: MapDrawable
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, RefreshMapDrawableTask(this))
    }
}
