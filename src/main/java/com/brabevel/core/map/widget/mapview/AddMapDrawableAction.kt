/*
 * Adds the task's single drawable through the fragment's drawable handler, or does nothing when no
 * handler is set.
 */
package com.brabevel.core.map.widget.mapview


class AddMapDrawableAction(private val task: AddMapDrawableTask) : Function0<Unit> {
    override fun invoke() {
        task.fragment.mapDrawableHandler?.addMapDrawable(task.mapDrawable)
    }
}
