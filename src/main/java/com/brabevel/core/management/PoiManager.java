/*
 * Declares POI lookups (all of one level, a text search in a venue, one POI by identifier) and
 * whether a venue has POI content; Listener hears when a venue's POIs change, so earlier results
 * for it may be out of date.
 */
package com.brabevel.core.management;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.util.JniAccess;

/**
 * <p>API for the points of interest of a venue</p>
 */
public interface PoiManager extends Advertiser<PoiManager.Listener> {

    PoiContainer getPois(Level level);

    PoiContainer searchPois(Venue venue, String query);

    Poi getPoiByIdentifier(Venue venue, String identifier);

    boolean hasContentForVenue(Venue venue);

    interface Listener extends PTRListener {
        @JniAccess
        void onPoiManagerChangedPoisForVenue(Venue venue);
    }
}
