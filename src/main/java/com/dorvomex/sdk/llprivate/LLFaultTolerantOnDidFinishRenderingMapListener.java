/*
 * Adapts a no-argument Kotlin lambda to the MapView finished-rendering listener, logging any
 * failure through llLogFailure and swallowing it.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.maps.MapView;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public  final class LLFaultTolerantOnDidFinishRenderingMapListener implements MapView.OnDidFinishRenderingMapListener {
    private final Function0<Unit> llFaultTolerantOnDidFinishRenderingMap;

    public LLFaultTolerantOnDidFinishRenderingMapListener(Function0<Unit> llFaultTolerantOnDidFinishRenderingMap) {
        this.llFaultTolerantOnDidFinishRenderingMap = llFaultTolerantOnDidFinishRenderingMap;
    }

    public final Function0<Unit> getLlFaultTolerantOnDidFinishRenderingMap() {
        return llFaultTolerantOnDidFinishRenderingMap;
    }

    @Override
    public void onDidFinishRenderingMap(boolean isFullyRendered) {
        try {
            // The isFullyRendered flag is dropped, so the lambda runs the same way for partial and
            // full renders.
            llFaultTolerantOnDidFinishRenderingMap.invoke();
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
