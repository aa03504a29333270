package com.brabevel.core.map.ui;

import com.brabevel.core.positioning.model.Location;

import java.util.List;

/**
 * <p>Interface for drawable on map defined by a list of points.
 * </p>
 */
public interface LineMapDrawable extends MapDrawable {

    /**
     * Line drawables are positioned by their points, so the single x and y default to 0.
     */
    @Override
    default float getX() {
        return 0;
    }

    @Override
    default float getY() {
        return 0;
    }

    /**
     * Returns a list of positional points as {@link Location} to draw on the map.
     * @return a list of positional points to draw on the specified area.
     */
    List<Location> getPointsArray();
}
