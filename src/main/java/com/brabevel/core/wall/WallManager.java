package com.brabevel.core.wall;

import com.brabevel.core.management.models.Venue;

/**
 * <p>API for the walls of a venue's maps</p>
 */
public interface WallManager {
    boolean hasContentForVenue(Venue venue);
}
