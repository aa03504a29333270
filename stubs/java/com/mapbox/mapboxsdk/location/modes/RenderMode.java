/* Stand-in for the Mapbox Maps SDK renderer (not the real library): how the location puck is drawn:
 * NORMAL (position only, the starting mode) or COMPASS (with heading). Nothing is drawn. */
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {
    public static final int NORMAL = 0;
    public static final int COMPASS = 1;

    private RenderMode() {
    }
}
