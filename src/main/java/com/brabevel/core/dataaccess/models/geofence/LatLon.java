/*
 * Immutable coordinate pair passed to and from native code, which calls its constructor. equals
 * compares each coordinate with Double.compare, so NaN equals NaN while 0.0 differs from -0.0.
 * hashCode agrees with this.
 */
package com.brabevel.core.dataaccess.models.geofence;

import com.brabevel.core.util.JniAccess;

import java.io.Serializable;

/**
 * A latitude/longitude pair.
 */
@JniAccess
public class LatLon implements Serializable {

    private final double latitude;
    private final double longitude;

    @JniAccess
    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object other) {
        // Any subclass instance passes this check, so fields a subclass adds play no part in
        // equality.
        if (!(other instanceof LatLon)) return false;
        LatLon latLon = (LatLon) other;
        return Double.compare(latLon.latitude, latitude) == 0 && Double.compare(latLon.longitude, longitude) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * Double.hashCode(latitude) + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return "(" + latitude + ", " + longitude + ")";
    }
}
