package com.brabevel.core.map.widget.poi;

/**
 * What happened on the POI details view.
 */
public enum PoiDetailViewEvent {
    DISMISS,
    NAVIGATE_TO_POI,
    /**
     * SHOWN and HIDDEN report visibility; the others come from the user.
     */
    SHOWN,
    HIDDEN
}
