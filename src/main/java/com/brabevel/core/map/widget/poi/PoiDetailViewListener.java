package com.brabevel.core.map.widget.poi;

import com.brabevel.core.poi.models.PoiContainer;

/**
 * The callback for POI detail view handling.
 */
@FunctionalInterface
public interface PoiDetailViewListener {
  /**
   * @param poiDetailViewEvent User action on the POI detail view
   * See [PoiDetailViewEvent]
   * @param selectedPoi contains the information related to POI for which selected action was performed
   * See [PoiContainer]
   */
  void onPoiDetailViewAction(PoiDetailViewEvent poiDetailViewEvent, PoiContainer selectedPoi);
}
