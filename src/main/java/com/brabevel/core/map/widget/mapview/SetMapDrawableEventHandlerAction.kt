/*
 * Callable action that carries a drawable event handler; invoking it installs nothing itself and
 * only hands a SetMapDrawableEventHandlerTask to AsyncDispatch with the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.widget.drawable.MapDrawableEventHandler

internal class SetMapDrawableEventHandlerAction(
    val fragment: PTRMapFragment,
    val mapDrawableEventHandler: MapDrawableEventHandler
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, SetMapDrawableEventHandlerTask(this))
    }
}
