package com.brabevel.core.pathfinding;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.session.PathSession;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.positioning.model.Location;

import java.util.List;

/**
 * <p>API for paths through a venue</p>
 */
public interface PathManager {

    /**
     * Starts guidance from the user's position to the nearest of the given POIs.
     */
    PathSession startPathSession(PoiContainer destination);

    /**
     * Starts guidance from the user's position to the given location.
     */
    PathSession startPathSession(Location destination);

    /**
     * The path from the user's position through the given POIs, or null when there is none.
     */
    Path calculatePath(List<Poi> pois);

    /**
     * Walking distance in metres between two locations.
     */
    float getApproximateDistance(Location from, Location to);
}
