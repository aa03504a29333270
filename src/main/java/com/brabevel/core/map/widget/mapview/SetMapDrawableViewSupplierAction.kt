/*
 * Callable action that carries a view supplier; invoking it only hands a
 * SetMapDrawableViewSupplierTask to AsyncDispatch with the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.map.widget.drawable.MapDrawableViewSupplier

internal class SetMapDrawableViewSupplierAction(
    val fragment: PTRMapFragment,
    val mapDrawableViewSupplier: MapDrawableViewSupplier
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, SetMapDrawableViewSupplierTask(this))
    }
}
