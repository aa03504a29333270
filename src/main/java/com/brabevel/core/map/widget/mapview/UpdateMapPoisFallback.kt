/*
 * Posts a lambda to the fragment's executor that removes all drawables from the handler, so
 * callers need not post it themselves.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch

internal class UpdateMapPoisFallback(private val action: UpdateMapPoisAction) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.post(action.fragment.executor) {
            action.fragment.mapDrawableHandler?.run {
                removeAllDrawables()
            }
        }
    }
}
