/*
 * Replaces the map's drawables with a prepared list: it hides the user position, removes every
 * drawable, and adds each list entry in order. It then asks the clash resolver to resolve with
 * refresh.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.map.ui.MapDrawable

internal class UpdateMapPoisLetLambda(private val listOfDrawablesFinal: MutableList<MapDrawable>, private val action: UpdateMapPoisAction) : () -> Unit {
    override fun invoke() {
        action.fragment.mapDrawableHandler?.run {
            hideUserPosition()
        }

        action.fragment.mapDrawableHandler?.run {
            removeAllDrawables()
        }

        listOfDrawablesFinal.forEach {
            action.fragment.mapDrawableHandler?.run {
                addMapDrawable(it)
            }

        }

        action.fragment.poiViewClashResolver?.resolveWithRefresh()
    }

}
