/*
 * Adds each drawable of the task's collection in order; an empty collection adds nothing, and a
 * missing handler turns every add into a no-op.
 */
package com.brabevel.core.map.widget.mapview


class AddMapDrawablesAction(private val task: AddMapDrawablesTask) : Function0<Unit> {
    override fun invoke() {
        for (mapDrawable in task.mapDrawables) {
            task.fragment.mapDrawableHandler?.addMapDrawable(mapDrawable)
        }
    }
}
