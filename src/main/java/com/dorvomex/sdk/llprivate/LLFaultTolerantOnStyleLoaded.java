/*
 * Adapts a Kotlin lambda to Mapbox's Style.OnStyleLoaded, passing it the loaded Style. Any
 * Throwable is logged through llLogFailure and swallowed.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.maps.Style;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public  final class LLFaultTolerantOnStyleLoaded implements Style.OnStyleLoaded {
    private final Function1<Style, Unit> llFaultTolerantOnStyleLoaded;

    public LLFaultTolerantOnStyleLoaded(Function1<? super Style, Unit> llFaultTolerantOnStyleLoaded) {
        this.llFaultTolerantOnStyleLoaded = (Function1<Style,Unit>)llFaultTolerantOnStyleLoaded;
    }

    public final Function1<Style, Unit> getLlFaultTolerantOnStyleLoaded() {
        return llFaultTolerantOnStyleLoaded;
    }

    @Override
    public void onStyleLoaded(Style style) {
        try {
            // A null lambda throws NullPointerException here, which is caught and logged.
            llFaultTolerantOnStyleLoaded.invoke(style);
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
