/*
 * Holds a map coordinate together with the level it is on, as an immutable pair. Equality goes
 * through areLatLngLevelEqual, so it can be used as a value in comparisons and hashed collections.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class LatLngLevel {
    private final LatLng latLng;
    private final Level level;

    public LatLngLevel(LatLng latLng, Level level) {
        this.latLng = latLng;
        this.level = level;
    }

    public final LatLng getLatLng() {
        return latLng;
    }

    public final Level getLevel() {
        return level;
    }

    public String toString() {
        return "LatLngLevel(" + latLng + ',' + level + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof LatLngLevel) {
            return LLUtilKt.areLatLngLevelEqual(this, (LatLngLevel) other);
        } else {
            // For anything that is not a LatLngLevel, including null, Object.equals compares
            // identity and so returns false.
            return super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        // Equality is delegated to areLatLngLevelEqual, which compares position and level, so the
        // hash comes from the same two.
        return java.util.Objects.hash(latLng, level);
    }
}
