/*
 * Removes each drawable of the action's collection one at a time; an empty collection removes
 * nothing.
 */
package com.brabevel.core.map.widget.mapview

internal class RemoveMapDrawablesTask(
    private val action: RemoveMapDrawablesAction
) : () -> Unit {
    override fun invoke() {
        for (mapDrawable in action.mapDrawables) {
            // The handler is read again for each element, so any pass that finds it null skips
            // that drawable.
            action.fragment.mapDrawableHandler?.removeMapDrawable(mapDrawable)
        }
    }

}
