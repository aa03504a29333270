/* Stand-in for the Mapbox Maps SDK renderer (not the real library): keeps the strict-mode switch it
 * is given; the stand-in has no renderer errors to make strict. */
package com.mapbox.mapboxsdk;

public final class MapStrictMode {
    private static volatile boolean strictModeEnabled;

    private MapStrictMode() {
    }

    public static synchronized void setStrictModeEnabled(boolean strictModeEnabled) {
        // Only stored: in the SDK, strict mode turns logged renderer errors into thrown
        // exceptions.
        MapStrictMode.strictModeEnabled = strictModeEnabled;
    }
}
