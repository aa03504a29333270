/* Stand-in for the Mapbox Maps SDK renderer (not the real library): turns positions into view pixels
 * and back from the map's camera (target at the view centre, zoom, bearing; tilt is ignored) and
 * view size, in Web Mercator with a world 512 dp wide at zoom 0. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    private static final double WORLD_SIZE_DP_AT_ZOOM_0 = 512.0;
    private static final double MAX_LATITUDE = 85.05112878;

    private final MapboxMap mapboxMap;

    Projection(MapboxMap mapboxMap) {
        this.mapboxMap = mapboxMap;
    }

    public PointF toScreenLocation(LatLng latLng) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double world = worldSizePx(camera.zoom);
        double dx = (mercatorX(latLng.getLongitude()) - mercatorX(camera.target.getLongitude())) * world;
        double dy = (mercatorY(latLng.getLatitude()) - mercatorY(camera.target.getLatitude())) * world;
        // The bearing direction points up, so world offsets turn by minus the bearing.
        double angle = Math.toRadians(-camera.bearing);
        double x = dx * Math.cos(angle) - dy * Math.sin(angle);
        double y = dx * Math.sin(angle) + dy * Math.cos(angle);
        return new PointF((float) (mapboxMap.getWidth() / 2 + x), (float) (mapboxMap.getHeight() / 2 + y));
    }

    /**
     * Package-private here; the SDK's fromScreenLocation is public.
     */
    LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = mapboxMap.getCameraPosition();
        double world = worldSizePx(camera.zoom);
        double x = point.x - mapboxMap.getWidth() / 2;
        double y = point.y - mapboxMap.getHeight() / 2;
        double angle = Math.toRadians(camera.bearing);
        double dx = x * Math.cos(angle) - y * Math.sin(angle);
        double dy = x * Math.sin(angle) + y * Math.cos(angle);
        double mx = mercatorX(camera.target.getLongitude()) + dx / world;
        double my = mercatorY(camera.target.getLatitude()) + dy / world;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my)))), mx * 360.0 - 180.0);
    }

    private double worldSizePx(double zoom) {
        return WORLD_SIZE_DP_AT_ZOOM_0 * mapboxMap.getDensity() * Math.pow(2, zoom);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI) / 2;
    }
}
