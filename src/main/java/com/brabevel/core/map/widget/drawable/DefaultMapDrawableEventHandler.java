/*
 * Reacts to taps on map drawables by toggling highlight and the POI detail panel on a map
 * fragment. The fragment is held through a weak reference, and each step re-reads that reference
 * and does nothing if it has been cleared. Clicks on line and region drawables are accepted but
 * ignored.
 */
package com.brabevel.core.map.widget.drawable;

import android.view.View;

import com.qozix.tileview.paths.BasicPathView;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.map.ui.LineMapDrawable;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.map.ui.MapDrawableState;
import com.brabevel.core.map.widget.mapview.MapPathHandler;
import com.brabevel.core.map.widget.mapview.PTRMapFragment;
import com.brabevel.core.map.widget.util.internal.MapViewExtKt;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.positioning.model.Location;

import java.lang.ref.WeakReference;

public class DefaultMapDrawableEventHandler implements MapDrawableEventHandler {

  /**
   * Weak, so this handler does not keep the fragment alive; get() may return null once it is gone.
   */
  private final WeakReference<PTRMapFragment> mapViewFragment;

  public DefaultMapDrawableEventHandler(PTRMapFragment mapFragment) {
    this.mapViewFragment = new WeakReference<>(mapFragment);
  }

  public void onMapDrawableClick(MapDrawable mapDrawable,
                                  View view,
                                  MapDrawableState state) {
    PTRMapFragment mapView = this.mapViewFragment.get();
    // A cleared fragment yields a null path handler and passes the check below, but every later
    // step null-checks the fragment again, so nothing happens.
    MapPathHandler pathHandler = mapView != null ? mapView.getMapPathHandler$PointrSDK_productRelease() : null;
    // Clicks are ignored while a path session is active
    if (pathHandler == null || !pathHandler.hasActiveSession()) {
      // A highlighted drawable is unhighlighted, and for a POI the detail view is hidden; any
      // other state highlights it instead.
      if (state == MapDrawableState.HIGHLIGHTED) {
        PTRMapFragment mapView2 = this.mapViewFragment.get();
        if (mapView2 != null) {
          mapView2.unhighlightMapDrawable(mapDrawable);
        }
        if (mapDrawable instanceof Poi) {
          PTRMapFragment mapView3 = this.mapViewFragment.get();
          if (mapView3 != null) {
            mapView3.hidePoiDetailView();
          }
        }
      } else {
        PTRMapFragment mapView4 = this.mapViewFragment.get();
        if (mapView4 != null) {
          mapView4.highlightMapDrawable(mapDrawable, true);
        }
        if (mapDrawable instanceof Poi) {
          PTRMapFragment mapView5 = this.mapViewFragment.get();
          if (mapView5 != null) {
            // The cast requires the POI drawable to also be a Location; the view zooms there
            // before the panel opens.
            mapView5.zoomTo((Location) mapDrawable);
            MapViewExtKt.showMapViewComponents(mapView5);
            mapView5.showPoiDetailView(new PoiContainer((Poi) mapDrawable));
          }
        }
      }
    }
  }

  /**
   * Empty, so line taps have no default effect; subclasses may override this.
   */
  public void onMapLineDrawableClick(LineMapDrawable lineMapDrawable,
                                     BasicPathView.DrawablePath path) {
  }

  /**
   * Empty as well, so region taps do nothing unless a subclass overrides it.
   */
  public void onMapRegionDrawableClick(MapDrawable mapDrawable,
                                      View view) {
  }
}
