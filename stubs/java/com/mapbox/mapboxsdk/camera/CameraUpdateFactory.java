/* Stand-in for the Mapbox Maps SDK renderer (not the real library): makes camera changes. A bounds
 * change keeps the box and padding it is given and fits the box, north up, into the map's view less
 * the padding, using the map's own projection for the scale (Web Mercator). */
package com.mapbox.mapboxsdk.camera;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapboxMap;

public final class CameraUpdateFactory {
    /** Closest zoom a fitted box may ask for (a box of one point asks for the closest). */
    private static final double MAX_ZOOM = 22.0;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition cameraPosition) {
        return mapboxMap -> cameraPosition;
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingLeft, final int paddingTop,
                                               final int paddingRight, final int paddingBottom) {
        return mapboxMap -> fitBounds(mapboxMap, bounds, paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    private static CameraPosition fitBounds(MapboxMap map, LatLngBounds bounds, int left, int top, int right, int bottom) {
        CameraPosition current = map.getCameraPosition();
        // World width in pixels at the current zoom, read off the map's projection: one degree of
        // longitude spans 1/360 of it at any latitude and bearing.
        PointF a = map.getProjection().toScreenLocation(current.target);
        PointF b = map.getProjection().toScreenLocation(
                new LatLng(current.target.getLatitude(), current.target.getLongitude() + 1.0));
        double worldAtCurrentZoom = 360.0 * Math.hypot(b.x - a.x, b.y - a.y);

        double west = mercatorX(bounds.getLonWest());
        double east = mercatorX(bounds.getLonEast());
        double north = mercatorY(bounds.getLatNorth());
        double south = mercatorY(bounds.getLatSouth());
        double availableWidth = map.getWidth() - left - right;
        double availableHeight = map.getHeight() - top - bottom;

        double zoom = current.zoom;
        if (availableWidth > 0 && availableHeight > 0) {
            double scale = Math.min(east > west ? availableWidth / (east - west) : Double.POSITIVE_INFINITY,
                    south > north ? availableHeight / (south - north) : Double.POSITIVE_INFINITY);
            zoom = Double.isInfinite(scale) ? MAX_ZOOM : current.zoom + Math.log(scale / worldAtCurrentZoom) / Math.log(2);
            zoom = Math.max(0.0, Math.min(MAX_ZOOM, zoom));
        }
        double world = worldAtCurrentZoom * Math.pow(2, zoom - current.zoom);
        // The box centre goes to the centre of the padded area, not of the view.
        double x = (west + east) / 2 - ((left - right) / 2.0) / world;
        double y = (north + south) / 2 - ((top - bottom) / 2.0) / world;
        LatLng target = new LatLng(latitudeOfMercatorY(y), x * 360.0 - 180.0);
        return new CameraPosition(target, zoom, 0.0, 0.0);
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double phi = Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude)));
        return (1 - Math.log(Math.tan(Math.PI / 4 + phi / 2)) / Math.PI) / 2;
    }

    private static double latitudeOfMercatorY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
