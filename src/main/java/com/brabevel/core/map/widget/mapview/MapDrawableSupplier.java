/*
 * Contract for supplying the list of map drawables to show for a given level.
 */
package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.map.ui.MapDrawable;

import java.util.List;

public interface MapDrawableSupplier {
    List<MapDrawable> getListOfDrawablesForLevel(Level level);
}
