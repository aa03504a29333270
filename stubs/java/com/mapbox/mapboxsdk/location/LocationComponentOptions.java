/* Stand-in for the Mapbox Maps SDK renderer (not the real library): how the location puck looks. The
 * stand-in draws no puck, so the options keep only the context they were built with. */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public final class LocationComponentOptions {
    private final Context context;

    private LocationComponentOptions(Context context) {
        this.context = context;
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(context);
        }
    }
}
