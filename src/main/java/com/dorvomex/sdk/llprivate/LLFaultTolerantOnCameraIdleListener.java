/*
 * Adapts a no-argument Kotlin lambda to the Mapbox camera-idle listener, so the lambda runs each
 * time Mapbox reports the camera idle. Any Throwable it raises is logged by llLogFailure and not
 * rethrown into the map.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.maps.MapboxMap;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class LLFaultTolerantOnCameraIdleListener implements MapboxMap.OnCameraIdleListener {
    private final Function0<Unit> llFaultTolerantOnCameraIdle;

    public LLFaultTolerantOnCameraIdleListener(Function0<Unit> llFaultTolerantOnCameraIdle) {
        this.llFaultTolerantOnCameraIdle = (Function0<Unit>)llFaultTolerantOnCameraIdle;
    }

    public final Function0<Unit> getLlFaultTolerantOnCameraIdle() {
        return llFaultTolerantOnCameraIdle;
    }

    @Override
    public void onCameraIdle() {
        try {
            // A null lambda throws NullPointerException here, which is caught and logged.
            llFaultTolerantOnCameraIdle.invoke();
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
