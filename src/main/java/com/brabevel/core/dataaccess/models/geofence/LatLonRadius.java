package com.brabevel.core.dataaccess.models.geofence;

import com.brabevel.core.util.JniAccess;

/**
 * A circle: its centre and its radius in metres.
 */
@JniAccess
public class LatLonRadius extends LatLon {

    /**
     * Radius in metres; it takes no part in the equals and hashCode inherited from LatLon.
     */
    private final double radius;

    @JniAccess
    public LatLonRadius(double latitude, double longitude, double radius) {
        super(latitude, longitude);
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }
}
