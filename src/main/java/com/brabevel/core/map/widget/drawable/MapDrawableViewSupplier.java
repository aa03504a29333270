/*
 * Declares how map drawables become displayable objects. Line drawables and region drawables
 * become tile-view drawable paths, other drawables become Android views, and each is built from
 * the drawable plus its current state.
 */
package com.brabevel.core.map.widget.drawable;

import android.view.View;

import com.qozix.tileview.paths.BasicPathView;

import com.brabevel.core.map.ui.LineMapDrawable;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.map.ui.MapDrawableState;

public interface MapDrawableViewSupplier {

    BasicPathView.DrawablePath lineViewForMapDrawable(LineMapDrawable mapDrawable, MapDrawableState mapDrawableState);
    BasicPathView.DrawablePath viewForRegionMapDrawable(MapDrawable mapDrawable, MapDrawableState mapDrawableState);
    View viewForMapDrawable(MapDrawable mapDrawable, MapDrawableState mapDrawableState);

}
