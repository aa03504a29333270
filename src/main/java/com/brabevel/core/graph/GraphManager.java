package com.brabevel.core.graph;

import com.brabevel.core.management.models.Venue;

/**
 * <p>API for the path graph of a venue</p>
 */
public interface GraphManager {
    /**
     * Whether the path graph holds content for the given venue.
     */
    boolean hasContentForVenue(Venue venue);
}
