/* Stand-in for the Mapbox Maps SDK renderer (not the real library): the map inside a MapView. It
 * keeps the style it is given (getStyle is null until setStyle has loaded it on the main looper),
 * the camera position, the UI settings, the location component and the click, camera-idle and move
 * listeners. A camera change that moves the camera tells the idle listeners on the main looper, at
 * once or, for animateCamera, after the animation's duration (the camera itself is set at once). A
 * tap on the MapView goes to the click listeners until one consumes it. queryRenderedFeatures
 * returns the point features of the GeoJSON sources that visible layers draw, topmost layer first,
 * whose projected position lies in the query box (a point query takes a 16 dp square), and the
 * polygon features whose projected outer ring holds the box's centre; layer
 * filters and zoom ranges are not evaluated. Move gestures are not simulated. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public final class MapboxMap {
    private static final float TAP_HALF_SIZE_DP = 8f;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Projection projection = new Projection(this);
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> onMapClickListeners = new ArrayList<>();
    private final List<OnCameraIdleListener> onCameraIdleListeners = new ArrayList<>();
    private final List<OnMoveListener> onMoveListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0.0, 0.0), 0.0, 0.0, 0.0);
    private Style style;

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    public Style getStyle() {
        return style;
    }

    /**
     * Loads the style on the main looper: then the callback runs with it and, after that, the
     * MapView's did-finish-rendering listeners. A style JSON that does not parse goes to the
     * MapView's did-fail-loading listeners instead.
     */
    public void setStyle(final Style.Builder builder, final Style.OnStyleLoaded callback) {
        style = null;
        mainHandler.post(() -> {
            Style loaded;
            try {
                loaded = builder.build();
            } catch (RuntimeException e) {
                mapView.notifyDidFailLoadingMap(String.valueOf(e.getMessage()));
                return;
            }
            style = loaded;
            if (callback != null) {
                callback.onStyleLoaded(loaded);
            }
            mainHandler.post(() -> mapView.notifyDidFinishRenderingMap(true));
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setCameraPosition(CameraPosition cameraPosition) {
        moveCamera(cameraPosition, 0);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update.getCameraPosition(this), durationMs);
    }

    private void moveCamera(CameraPosition newPosition, long idleDelayMs) {
        if (newPosition == null || newPosition.equals(cameraPosition)) {
            return;
        }
        // Set at once even when animating; in the SDK getCameraPosition passes through in-between
        // positions until the animation ends.
        cameraPosition = newPosition;
        mainHandler.postDelayed(() -> {
            for (OnCameraIdleListener listener : new ArrayList<>(onCameraIdleListeners)) {
                listener.onCameraIdle();
            }
        }, idleDelayMs);
    }

    public double getWidth() {
        return mapView.getWidth();
    }

    public double getHeight() {
        return mapView.getHeight();
    }

    float getDensity() {
        return mapView.getResources().getDisplayMetrics().density;
    }

    public Projection getProjection() {
        return projection;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void addOnMapClickListener(OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListeners.add(listener);
    }

    public void addOnMoveListener(OnMoveListener listener) {
        onMoveListeners.add(listener);
    }

    void onTap(PointF point) {
        LatLng latLng = projection.fromScreenLocation(point);
        for (OnMapClickListener listener : new ArrayList<>(onMapClickListeners)) {
            if (listener.onMapClick(latLng)) {
                return;
            }
        }
    }

    public List<Feature> queryRenderedFeatures(PointF point) {
        // The SDK queries the single pixel; this square widens the hit area around a point query.
        float half = TAP_HALF_SIZE_DP * getDensity();
        return queryRenderedFeatures(new RectF(point.x - half, point.y - half, point.x + half, point.y + half));
    }

    public List<Feature> queryRenderedFeatures(RectF box) {
        List<Feature> found = new ArrayList<>();
        Style current = style;
        if (current == null) {
            return found;
        }
        Set<Feature> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<Layer> layers = current.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            PropertyValue<?> visibility = layer.getPropertyValues().get("visibility");
            Source source = layer.getSourceId() == null ? null : current.getSource(layer.getSourceId());
            if ((visibility != null && "none".equals(visibility.value)) || !(source instanceof GeoJsonSource)) {
                continue;
            }
            FeatureCollection featureCollection = ((GeoJsonSource) source).getFeatureCollection();
            if (featureCollection == null || featureCollection.features() == null) {
                continue;
            }
            for (Feature feature : featureCollection.features()) {
                if (feature.geometry() instanceof Point && !seen.contains(feature)) {
                    Point point = (Point) feature.geometry();
                    PointF onScreen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                    if (onScreen.x >= box.left && onScreen.x <= box.right && onScreen.y >= box.top && onScreen.y <= box.bottom) {
                        seen.add(feature);
                        found.add(feature);
                    }
                } else if (feature.geometry() instanceof Polygon && !seen.contains(feature)
                        && ringHolds(((Polygon) feature.geometry()).coordinates().get(0), box.centerX(), box.centerY())) {
                    seen.add(feature);
                    found.add(feature);
                }
            }
        }
        return found;
    }

    /** Even-odd rule on the ring's projected corners. */
    private boolean ringHolds(List<Point> ring, float x, float y) {
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            PointF a = projection.toScreenLocation(new LatLng(ring.get(i).latitude(), ring.get(i).longitude()));
            PointF b = projection.toScreenLocation(new LatLng(ring.get(j).latitude(), ring.get(j).longitude()));
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    public interface OnMapClickListener {
        boolean onMapClick(LatLng point);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }
}
