/*
 * Installs the action's view supplier, then asks the clash resolver to resolve; each step is
 * skipped on its own when its object is null.
 */
package com.brabevel.core.map.widget.mapview

internal class SetMapDrawableViewSupplierTask(
    private val action: SetMapDrawableViewSupplierAction
) : () -> Unit {
    override fun invoke() {
        action.fragment.mapDrawableHandler?.setMapDrawableViewSupplier(action.mapDrawableViewSupplier)
        action.fragment.poiViewClashResolver?.resolve()
    }

}
