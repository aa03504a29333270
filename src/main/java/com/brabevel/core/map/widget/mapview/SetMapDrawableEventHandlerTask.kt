/*
 * Installs the action's event handler on the fragment's drawable handler, or does nothing when
 * that handler is null.
 */
package com.brabevel.core.map.widget.mapview

internal class SetMapDrawableEventHandlerTask(
    private val action: SetMapDrawableEventHandlerAction
) : () -> Unit {
    override fun invoke() {
        action.fragment.mapDrawableHandler?.setMapDrawableEventHandler(action.mapDrawableEventHandler)
    }

}
