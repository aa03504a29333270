package com.brabevel.core.positioning.model;

import com.brabevel.core.util.JniAccess;

/**
 * A beacon as shown on the map: how far it is estimated to be, in metres.
 */
@JniAccess
public final class DisplayBeacon {

    /**
     * Metres, as native code passes it. No range check is made.
     */
    private final double distance;

    @JniAccess
    public DisplayBeacon(double distance) {
        this.distance = distance;
    }

    public double getDistance() {
        return distance;
    }
}
