/* Stand-in for the Mapbox Maps SDK renderer (not the real library): the box around a set of
 * positions. It keeps the north, south, east and west edges of the positions it is given. */
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

public final class LatLngBounds {
    private final double latNorth;
    private final double latSouth;
    private final double lonEast;
    private final double lonWest;

    private LatLngBounds(double latNorth, double lonEast, double latSouth, double lonWest) {
        this.latNorth = latNorth;
        this.lonEast = lonEast;
        this.latSouth = latSouth;
        this.lonWest = lonWest;
    }

    public double getLatNorth() {
        return latNorth;
    }

    public double getLatSouth() {
        return latSouth;
    }

    public double getLonEast() {
        return lonEast;
    }

    public double getLonWest() {
        return lonWest;
    }

    @Override
    public String toString() {
        return "N:" + latNorth + "; E:" + lonEast + "; S:" + latSouth + "; W:" + lonWest;
    }

    public static final class Builder {
        private double latNorth = Double.NEGATIVE_INFINITY;
        private double latSouth = Double.POSITIVE_INFINITY;
        private double lonEast = Double.NEGATIVE_INFINITY;
        private double lonWest = Double.POSITIVE_INFINITY;
        private int count;

        public Builder() {
        }

        public Builder includes(List<LatLng> latLngs) {
            for (LatLng latLng : latLngs) {
                latNorth = Math.max(latNorth, latLng.getLatitude());
                latSouth = Math.min(latSouth, latLng.getLatitude());
                lonEast = Math.max(lonEast, latLng.getLongitude());
                lonWest = Math.min(lonWest, latLng.getLongitude());
                count++;
            }
            return this;
        }

        /** Throws IllegalStateException when no position was included: an empty box has no edges. */
        public LatLngBounds build() {
            // One position is enough here; the SDK's builder throws InvalidLatLngBoundsException
            // for fewer than two.
            if (count == 0) {
                throw new IllegalStateException("Cannot create a LatLngBounds from no positions");
            }
            return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
        }
    }
}
