/*
 * Contract for a source of calculated locations: listeners are added and removed and receive
 * onLocationCalculated. DefaultImpls supplies an empty body for that callback.
 */
package com.brabevel.core.map.widget.location;

import com.brabevel.core.positioning.model.CalculatedLocation;

import kotlin.Metadata;

public interface LocationSupplier {

    interface Listener {

        void onLocationCalculated(CalculatedLocation location);

        @Metadata(d1 = {}, d2 = {}, mv = {1, 4, 0})
        final class DefaultImpls {
            public static void onLocationCalculated(Listener listener, CalculatedLocation calculatedLocation) {
            }
        }

    }

    void addListener(Listener listener);
    void removeListener(Listener listener);
}
