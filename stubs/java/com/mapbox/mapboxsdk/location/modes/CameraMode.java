/* Stand-in for the Mapbox Maps SDK renderer (not the real library): how the location component moves
 * the camera. Only NONE (it leaves the camera alone) is used; the stand-in never moves it. */
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 0;

    private CameraMode() {
    }
}
