package com.brabevel.core.dataaccess.models.poi;

/** Specifies the available zoom levels */
public enum ZoomLevel {

    out("out"),
    mid("mid"),
    in("in");

    private String zoomLevel;

    ZoomLevel(final String zoomLevelIn) {
        this.zoomLevel = zoomLevelIn;
    }

    /**
     * Any id outside 0 to 2, negatives included, falls back to out. Reordering the constants
     * changes the mapping.
     */
    public static ZoomLevel fromOrdinal(final int id) {
        for (ZoomLevel zoomLevel : ZoomLevel.values()) {
            if (zoomLevel.ordinal() == id) {
                return zoomLevel;
            }
        }
        // Default for unmatched ordinals.
        return out;
    }


    /**
     * Returns the name associated with the zoom level
     */
    public String getName() {
        return this.zoomLevel;
    }
}
