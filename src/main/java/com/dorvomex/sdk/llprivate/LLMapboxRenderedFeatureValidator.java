package com.dorvomex.sdk.llprivate;

import android.graphics.RectF;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Convenience base for `LLMapboxStateValidator` that queries the features rendered within the bounds of the
 * map view and passes them to `validateRenderedFeature(renderedFeatures: List<Feature>)`.
 */
public abstract class LLMapboxRenderedFeatureValidator implements LLMapboxStateValidator {

    /**
     * Queries the features rendered within the bounds of the map view and validates them.
     *
     * @param mapboxMap Mapbox custom data type that represents the map at its current state
     * @param mapView The Mapbox SDK MapView instance whose bounds are queried
     * @param llState The current LLState
     * @param llViewModel the view model instance whose Mapbox map is queried
     * @return the result of validateRenderedFeature
     * @see LLStateValidator
     * @see LLMapboxRenderedFeatureValidator
     * @see LLViewModel
     */
    @Override
    public boolean validateMapboxState(MapboxMap mapboxMap, MapView mapView, LLState llState, LLViewModel llViewModel) {
        Intrinsics.checkNotNullParameter(mapboxMap, "mapboxMap");
        Intrinsics.checkNotNullParameter(llState, "llState");
        Intrinsics.checkNotNullParameter(llViewModel, "llViewModel");
        // The RectF is built from the view's left, top, right and bottom edges. These are in
        // the view's own coordinates, so bounds run from (0, 0) to the view's width and height.
        float bottom = mapView.getHeight();
        float x = 0f;
        float x1 = mapView.getWidth();
        float y1 = 0f;

        float y = bottom;
        RectF rectF = new RectF(x, y1, x1, y);
        // The query runs against the view model's map, not the mapboxMap argument, which is only
        // null-checked.
        List<Feature> renderedFeatures = llViewModel.getMapboxMap().queryRenderedFeatures(rectF);
        // Both mapView and the query result are used without a null check. The result is asserted
        // non-null before it is passed on.
        Intrinsics.checkNotNullExpressionValue(renderedFeatures, "llViewModel.mapboxMap.queryRenderedFeatures(rectF)");
        return validateRenderedFeature(renderedFeatures);
    }

    /**
     * See documentation for LLMapboxRenderedFeatureValidator.
     *
     * @param renderedFeatures Result of Mapbox's MapboxMap.queryRenderedFeatures(rectF) function invoked with the bounds of the map view.
     * @return whether the rendered features are valid
     * @see LLMapboxRenderedFeatureValidator
     * @see LLStateValidator
     */
    public abstract boolean validateRenderedFeature(List<Feature> renderedFeatures);
}
