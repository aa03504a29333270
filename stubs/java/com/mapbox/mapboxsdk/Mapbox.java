/* Stand-in for the Mapbox Maps SDK renderer (not the real library): the SDK entry point. It keeps the
 * application context and access token it is given; nothing is downloaded or checked. */
package com.mapbox.mapboxsdk;

import android.content.Context;

public final class Mapbox {
    private static Mapbox instance;

    private final Context context;
    private final String accessToken;

    private Mapbox(Context context, String accessToken) {
        this.context = context;
        this.accessToken = accessToken;
    }

    public static synchronized Mapbox getInstance(Context context, String accessToken) {
        // Replaces the instance on every call; the SDK keeps its first instance and only updates
        // the token.
        instance = new Mapbox(context.getApplicationContext(), accessToken);
        return instance;
    }
}
