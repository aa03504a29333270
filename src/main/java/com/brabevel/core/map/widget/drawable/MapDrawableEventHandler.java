/*
 * Callback contract through which a map reports taps on point, line and region drawables, leaving
 * the response to each implementation.
 */
package com.brabevel.core.map.widget.drawable;

import android.view.View;

import com.qozix.tileview.paths.BasicPathView;

import com.brabevel.core.map.ui.LineMapDrawable;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.map.ui.MapDrawableState;

public interface MapDrawableEventHandler {
  /**
   * For point drawables, state tells the handler whether the drawable is highlighted at the time
   * of the tap.
   */
  void onMapDrawableClick(MapDrawable mapDrawable,
                                   View view,
                                   MapDrawableState state);
  void onMapLineDrawableClick(LineMapDrawable lineMapDrawable,
                                       BasicPathView.DrawablePath path);
  void onMapRegionDrawableClick(MapDrawable mapDrawable,
                                          View view);
 }
