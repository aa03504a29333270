/*
 * Clears every drawable through the fragment's drawable handler, and is skipped while that handler
 * is null.
 */
package com.brabevel.core.map.widget.mapview

internal class RemoveAllMapDrawablesTask(
    private val action: RemoveAllMapDrawablesAction
) : () -> Unit {
    override fun invoke() {
        action.fragment.mapDrawableHandler?.removeAllDrawables()
    }

}
