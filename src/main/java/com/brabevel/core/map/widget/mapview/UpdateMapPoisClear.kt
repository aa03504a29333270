/*
 * Removes every drawable from the fragment's drawable handler, and does nothing when there is no
 * handler.
 */
package com.brabevel.core.map.widget.mapview

internal class UpdateMapPoisClear(private val action: UpdateMapPoisAction) : () -> Unit {
    override fun invoke() {

        action.fragment.mapDrawableHandler?.run {
            removeAllDrawables()
        }

    }

}
