/*
 * Removes the action's single drawable through the fragment's handler, and does nothing while that
 * handler is null.
 */
package com.brabevel.core.map.widget.mapview

internal class RemoveMapDrawableTask(
    private val action: RemoveMapDrawableAction
) : () -> Unit {
    override fun invoke() {
        action.fragment.mapDrawableHandler?.removeMapDrawable(action.mapDrawable)
    }

}
