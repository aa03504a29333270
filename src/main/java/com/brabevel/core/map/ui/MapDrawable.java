package com.brabevel.core.map.ui;

import com.brabevel.core.dataaccess.models.poi.ZoomLevel;

/**
 * Something drawn on the map at a point (0..1 across the facility map), between two zoom levels.
 */
public interface MapDrawable {

    /**
     * Path, for one, draws no single point and is never interactive.
     */
    float getX();

    float getY();

    String getIdentifier();

    ZoomLevel getMinZoomLevel();

    ZoomLevel getMaxZoomLevel();

    /**
     * Path returns false here and for rotation.
     */
    boolean isInteractive();

    boolean isRotatable();
}
