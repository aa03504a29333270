/*
 * Callback interface through which a map fragment reports zoom, scroll, tracking-mode changes, POI
 * detail and route header events, level changes and single taps. Each method has a default body
 * that only checks its object arguments for null, so an implementer overrides just the events it
 * needs.
 */
package com.brabevel.core.map.widget.mapview;

import android.view.MotionEvent;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode;
import com.brabevel.core.map.widget.poi.PoiDetailViewEvent;
import com.brabevel.core.map.widget.route.RouteHeaderView;
import com.brabevel.core.poi.models.PoiContainer;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

public interface PTRMapFragmentListener {
    /**
     * Only mapFragment is checked, since scale is a primitive and cannot be null.
     */
    default void onZoom(PTRMapFragment mapFragment, float scale) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
    }

    /**
     * The distances are primitives, so only the three object arguments are checked, and a null
     * event throws whenever this default body runs.
     */
    default void onScroll(PTRMapFragment mapFragment, MotionEvent firstEvent, MotionEvent finalEvent, float distanceX, float distanceY) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        Intrinsics.checkNotNullParameter(firstEvent, "firstEvent");
        Intrinsics.checkNotNullParameter(finalEvent, "finalEvent");
    }

    default void onMapTrackingModeChangedTo(PTRMapFragment mapFragment, MapTrackingMode previousTrackingMode, MapTrackingMode newTrackingMode) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        Intrinsics.checkNotNullParameter(previousTrackingMode, "previousTrackingMode");
        Intrinsics.checkNotNullParameter(newTrackingMode, "newTrackingMode");
    }

    /**
     * The poi argument is not checked, so a null PoiContainer passes through this default without
     * error.
     */
    default void onPoiDetailViewEvent(PTRMapFragment mapFragment, PoiDetailViewEvent event, PoiContainer poi) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        Intrinsics.checkNotNullParameter(event, "event");
    }

    default void onRouteHeaderViewEvent(PTRMapFragment mapFragment, RouteHeaderView.Event event, RouteHeaderView view) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        Intrinsics.checkNotNullParameter(event, "event");
        Intrinsics.checkNotNullParameter(view, "view");
    }

    /**
     * A null level throws here unless an implementer overrides this method.
     */
    default void onMapChanged(PTRMapFragment mapFragment, Level level) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        Intrinsics.checkNotNullParameter(level, "level");
    }

    default void onMapSingleTapped(PTRMapFragment mapFragment, MotionEvent event) {
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        Intrinsics.checkNotNullParameter(event, "event");
    }

}
