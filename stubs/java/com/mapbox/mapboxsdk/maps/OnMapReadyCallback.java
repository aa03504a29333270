/* Stand-in for the Mapbox Maps SDK renderer (not the real library): told when a MapView's map is
 * ready (see MapView.getMapAsync). */
package com.mapbox.mapboxsdk.maps;

public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}
