/*
 * Adapts a Kotlin lambda to the Mapbox OnMapReadyCallback, passing it the ready MapboxMap. Any
 * Throwable is logged through llLogFailure rather than rethrown.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public  final class LLFaultTolerantOnMapReadyCallback implements OnMapReadyCallback {
    private final Function1<MapboxMap, Unit> llFaultTolerantOnMapReady;

    public LLFaultTolerantOnMapReadyCallback(Function1<? super MapboxMap, Unit> llFaultTolerantOnMapReady) {
        this.llFaultTolerantOnMapReady = (Function1<MapboxMap, Unit>)llFaultTolerantOnMapReady;
    }

    public final Function1<MapboxMap, Unit> getLlFaultTolerantOnMapReady() {
        return llFaultTolerantOnMapReady;
    }

    @Override
    public void onMapReady(MapboxMap mapboxMap) {
        try {
            // If the lambda throws partway through, whatever it had already configured on the map
            // stays in place; only the rest of its work is skipped.
            llFaultTolerantOnMapReady.invoke(mapboxMap);
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
