/*
 * Adapts a Kotlin lambda from LatLng to Boolean to the Mapbox map-click listener, logging failures
 * instead of throwing.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import kotlin.jvm.functions.Function1;

public  final class LLFaultTolerantOnMapClickListener implements MapboxMap.OnMapClickListener {
    private final Function1<LatLng, Boolean> llFaultTolerantOnClick;

    public LLFaultTolerantOnMapClickListener(Function1<? super LatLng, Boolean> llFaultTolerantOnClick) {
        this.llFaultTolerantOnClick = (Function1<LatLng, Boolean>)llFaultTolerantOnClick;
    }

    public final Function1<LatLng, Boolean> getLlFaultTolerantOnClick() {
        return llFaultTolerantOnClick;
    }

    @Override
    public boolean onMapClick(LatLng point) {
        try {
            // The lambda's Boolean is unboxed and returned to Mapbox as the click result; a null
            // result throws here and is logged.
            return llFaultTolerantOnClick.invoke(point).booleanValue();
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
        // Reached only after a failure, so a failed click handler reports the click as not
        // handled.
        return false;
    }
}
