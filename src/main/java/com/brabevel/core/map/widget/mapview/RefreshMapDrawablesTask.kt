/*
 * Refreshes each drawable of the action's collection in iteration order; an empty collection does
 * nothing.
 */
package com.brabevel.core.map.widget.mapview

internal class RefreshMapDrawablesTask(
    val action: RefreshMapDrawablesAction
) : () -> Unit {
    override fun invoke() {
        for (mapDrawable in action.mapDrawablesToRefresh) {
            // The handler is read again for each element, so any pass that finds it null skips
            // that drawable.
            action.fragment.mapDrawableHandler?.refreshMapDrawable(mapDrawable)
        }
    }

}
