/* Stand-in for the Mapbox Maps SDK renderer (not the real library): keeps the two HTTP logging
 * switches it is given; the stand-in makes no tile or style requests of its own. */
package com.mapbox.mapboxsdk.module.http;

public final class HttpRequestUtil {
    private static volatile boolean logEnabled;
    private static volatile boolean printRequestUrlOnFailure;

    private HttpRequestUtil() {
    }

    public static void setLogEnabled(boolean enabled) {
        // Only stored; the real SDK applies it to its HTTP logging.
        logEnabled = enabled;
    }

    public static void setPrintRequestUrlOnFailure(boolean enabled) {
        printRequestUrlOnFailure = enabled;
    }
}
