/*
 * A point of interest that native code builds through its constructor. Its place comes from
 * Location, and its own fields hold ids, text, extra data and a zoom range. A null extra-data map
 * becomes an empty one, and the two zoom integers become ZoomLevel values through fromOrdinal.
 * Identity rests only on identifier: equals and hashCode ignore name, place and everything else.
 * Two POIs with one identifier therefore count as one in sets and maps. For the map it is always
 * interactive and never rotated.
 */
package com.brabevel.core.dataaccess.models.poi;

import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.R;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.util.JniAccess;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

/**
 * A point of interest on a level, as native code builds it: its place, names, the zoom range it
 * shows in and any extra key/value data (for example "Url").
 */
@JniAccess
public class Poi extends Location implements MapDrawable, Serializable {

    private final String id;
    private final String identifier;
    private final String name;
    private final String description;
    private final Map<String, String> extraData;
    private final ZoomLevel minZoomLevel;
    private final ZoomLevel maxZoomLevel;

    @JniAccess
    public Poi(float x, float y, double latitude, double longitude, Venue venue, Facility facility,
               Level level, String id, String identifier, String name, String description,
               Map<String, String> extraData, int minZoomLevel, int maxZoomLevel) {
        super(x, y, latitude, longitude, venue, facility, level);
        this.id = id;
        this.identifier = identifier;
        this.name = name;
        this.description = description;
        // A null map becomes the immutable empty map, so getExtraData never returns null and
        // lookups such as "Url" need no null check. A non-null map is kept as passed.
        this.extraData = extraData != null ? extraData : Collections.<String, String>emptyMap();
        this.minZoomLevel = ZoomLevel.fromOrdinal(minZoomLevel);
        this.maxZoomLevel = ZoomLevel.fromOrdinal(maxZoomLevel);
    }

    public String getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtraData() {
        return extraData;
    }

    public ZoomLevel getMinZoomLevel() {
        return minZoomLevel;
    }

    public ZoomLevel getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /** Marker image of the POI. */
    public int getDefaultPoiImage() {
        // The same marker drawable is returned for every POI.
        return R.drawable.poi_marker;
    }

    /**
     * Every POI is interactive, whatever its data.
     */
    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isRotatable() {
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Only identifier is compared. This needs the other POI's identifier to be non-null, as
        // hashCode needs this one's.
        return other instanceof Poi && ((Poi) other).identifier.equals(identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "Poi[" + identifier + ", " + name + "]";
    }
}
