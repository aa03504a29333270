/*
 * Refreshes a drawable's existing view, found by its identifier in the handler's map. If no view
 * is found, it logs a warning instead, and a missing handler also leads to that warning.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.nativecore.wrappers.Plog

class RealignMapDrawableAction(private val task: RealignMapDrawableTask) : Function0<Unit> {
    override fun invoke() {
        val mapDrawableHandler = task.fragment.mapDrawableHandler
        val view = mapDrawableHandler?.mapDrawableMap?.get(task.mapDrawable.identifier)
        view?.let {
            task.fragment.mapDrawableHandler?.doRefreshMapDrawable(task.mapDrawable, it)
        } ?: Plog.w("No existing view found for mapDrawable with identifier ${task.mapDrawable.identifier}")
    }
}
