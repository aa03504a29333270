/*
 * Public read-only face of a private POI: each getter forwards to the wrapped POI. The level is
 * wrapped in a new LLLevel on every call. The hours are wrapped in a new LLWeeklyOperatingHours on
 * every call, or are null.
 */
package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.POI;

import java.util.List;

public final class LLPOI {
    private final POI poi;

    public LLPOI(POI poi) {
        this.poi = poi;
    }

    public final String getId() {
        return this.poi.getId();
    }

    public final String getName() {
        return this.poi.getName();
    }

    public final String getDescription() {
        return this.poi.getDescription();
    }

    public final String getCategory() {
        return this.poi.getCategory();
    }

    public final LLLevel getLevel() {
        // A new LLLevel on each call, so two calls give equal data in distinct objects.
        return new LLLevel(this.poi.getLevel());
    }

    public final String getPhone() {
        return this.poi.getPhone();
    }

    /**
     * The POI's primary link, or null when it has none.
     */
    public final String getUrl() {
        return this.poi.website();
    }

    public final List<String> getImageURLs() {
        return this.poi.getImages();
    }

    /**
     * Null when the POI has no opening hours.
     */
    public final LLWeeklyOperatingHours getHours() {
        // Asks the POI for its hours twice: once to test for null and once to wrap them.
        return this.poi.getWeeklyOperatingHours() == null ? null : new LLWeeklyOperatingHours(this.poi.getWeeklyOperatingHours());
    }

    @Override
    public String toString() {
        // Shows the POI as its id, so logs and default string conversions print the id.
        return getId();
    }
}
