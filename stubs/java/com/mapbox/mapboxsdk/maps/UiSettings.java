/* Stand-in for the Mapbox Maps SDK renderer (not the real library): the map's on-screen controls. It
 * keeps the compass gravity it is given; no compass is drawn. */
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {
    private int compassGravity;

    UiSettings() {
    }

    public void setCompassGravity(int gravity) {
        // Only stored; the real SDK moves the compass.
        compassGravity = gravity;
    }
}
