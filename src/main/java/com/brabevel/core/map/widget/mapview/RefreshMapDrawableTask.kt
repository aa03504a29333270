/*
 * Refreshes the action's drawable through the fragment's drawable handler, and does nothing while
 * that handler is null.
 */
package com.brabevel.core.map.widget.mapview

internal class RefreshMapDrawableTask(
    private val action: RefreshMapDrawableAction
) : () -> Unit {
    override fun invoke() {
        action.fragment.mapDrawableHandler?.refreshMapDrawable(action.mapDrawableToRefresh)
    }

}
