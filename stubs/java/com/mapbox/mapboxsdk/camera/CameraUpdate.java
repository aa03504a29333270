/* Stand-in for the Mapbox Maps SDK renderer (not the real library): a camera change, resolved
 * against a map into the position the camera would end at. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}
