package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.nativecore.wrappers.Plog

/**
 * A null level clears every drawable, and a missing supplier or list does the same through
 * UpdateMapPoisFallback.
 */
internal class UpdateMapPoisAction(
       val fragment: PTRMapFragment,
       private val level: Level?
) : () -> Unit {
    override fun invoke() {
        if (level == null) {
            Plog.w("Level is null on call to updateMapForPois. Removing all map drawables!")
            AsyncDispatch.post(fragment.executor, UpdateMapPoisClear(this))
            return
        }

        // Without a supplier or a drawable list for the level, the map is cleared instead
        fragment.mapDrawableSupplier?.getListOfDrawablesForLevel(level)?.run {
            Plog.v("Available poi size for (level = ${fragment.mapDataHandler?.level} is ${this.size}")
            val listOfDrawablesFinal: MutableList<MapDrawable> = mutableListOf()
            listOfDrawablesFinal.addAll(this)
            // The selected drawable is appended so it stays visible even when the level list lacks
            // it, unless it is a POI of another level; it may then appear twice.
            fragment.selectedMapDrawable?.let {
                if (((it as? Poi)?.level ?: level) == level) listOfDrawablesFinal.add(it)
            }

            // The list is copied first, so the executor works on a snapshot rather than the
            // supplier's list.
            AsyncDispatch.post(fragment.executor, UpdateMapPoisLetLambda(listOfDrawablesFinal, this@UpdateMapPoisAction))
        } ?: UpdateMapPoisFallback(this).invoke()
    }



}
