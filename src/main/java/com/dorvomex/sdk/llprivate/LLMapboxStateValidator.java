package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Validator like `LLStateValidator` that also receives the Mapbox map so its current state can be inspected.
 */
public interface LLMapboxStateValidator {
    /**
     * Allows the developer to validate the current MapboxMap, LLState, and/or MapView state by invoking e.g.
     * Mapbox's MapboxMap.queryRenderedFeatures(rectF) function or, say, examining the MapView.
     *
     * @param mapboxMap Mapbox custom data type that represents the map at its current state
     * @param mapView The Mapbox SDK MapView instance
     * @param llState The current LLState
     * @param llViewModel the view model instance
     * @return whether the state is valid
     * @see LLStateValidator
     * @see LLMapboxStateValidator
     */
    boolean validateMapboxState(MapboxMap mapboxMap, MapView mapView, LLState llState, LLViewModel llViewModel);
}
