/*
 * Public wrapper over an internal Venue. Simple text fields pass through unchanged, and the
 * buildings and center are converted into public types on each call. getVenue hands back the
 * wrapped Venue itself, so changes made through it reach this wrapper too.
 */
package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.DataTransformationLogicKt;
import com.dorvomex.sdk.llprivate.Venue;

import java.util.List;
import java.util.Objects;

public final class LLVenue {
    private final Venue venue;

    public LLVenue(Venue venue) {
        this.venue = venue;
    }

    public final String getAssetVersion() {
        return this.venue.getAssetVersion();
    }

    public final List<LLBuilding> getBuildings() {
        // Each call runs the conversion again, wrapping every internal building as an LLBuilding.
        return DataTransformationLogicKt.buildingsToLLBuildings(this.venue.getBuildings());
    }

    public final String getCategory() {
        return this.venue.getCategory();
    }

    public final String getDetails() {
        return this.venue.getDetails();
    }

    public final String getId() {
        return this.venue.getId();
    }

    public final String getName() {
        return this.venue.getName();
    }

    public final Venue getVenue() {
        return this.venue;
    }

    public final LLLatLng getVenueCenter() {
        LLLatLng venueCenter = DataTransformationLogicKt.mapboxLatLngToLLatLng(this.venue.getVenueCenter());
        // Throws NullPointerException when the conversion yields null, instead of returning null
        // to the caller.
        Objects.requireNonNull(venueCenter);
        return venueCenter;
    }

    public final LLVenueFiles getVenueFiles() {
        // Returned straight from the wrapped venue, with no conversion.
        return this.venue.getVenueFiles();
    }

    @Override
    public String toString() {
        // Uses the same ID-only string form as LLBuilding and LLLevel.
        return getId();
    }
}
