/*
 * Sets the map fragment's controls for plain map viewing. It shows the tracking-mode button and
 * hides the AR button, after a non-null check on the fragment.
 */
package com.brabevel.core.map.widget.util.internal;

import com.brabevel.core.map.widget.mapview.PTRMapFragment;

import kotlin.jvm.internal.Intrinsics;

public final class MapViewExtKt {
    public static final void showMapViewComponents(PTRMapFragment $this$showMapViewComponents) {
        Intrinsics.checkNotNullParameter($this$showMapViewComponents, "$this$showMapViewComponents");
        $this$showMapViewComponents.getMapTrackingModeButton$PointrSDK_productRelease().show();
        $this$showMapViewComponents.hideARButton();
    }
}
