/* Stand-in for the Mapbox Maps SDK renderer (not the real library): a plain FrameLayout that draws
 * nothing. It keeps one MapboxMap and the did-finish-rendering and did-fail-loading listeners;
 * getMapAsync hands the map over on the main looper. The lifecycle methods do nothing. A tap
 * (touch down and up within the touch slop) goes to the map's click listeners. */
package com.mapbox.mapboxsdk.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {
    private final MapboxMap mapboxMap = new MapboxMap(this);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnDidFinishRenderingMapListener> onDidFinishRenderingMapListeners = new ArrayList<>();
    private final List<OnDidFailLoadingMapListener> onDidFailLoadingMapListeners = new ArrayList<>();
    private float downX;
    private float downY;

    public MapView(Context context) {
        super(context);
    }

    /**
     * In the Mapbox MapView these calls create, pause and free the renderer and its resources;
     * here they have no effect at all.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> callback.onMapReady(mapboxMap));
    }

    public void addOnDidFinishRenderingMapListener(OnDidFinishRenderingMapListener listener) {
        onDidFinishRenderingMapListeners.add(listener);
    }

    public void addOnDidFailLoadingMapListener(OnDidFailLoadingMapListener listener) {
        onDidFailLoadingMapListeners.add(listener);
    }

    void notifyDidFinishRenderingMap(boolean fully) {
        for (OnDidFinishRenderingMapListener listener : new ArrayList<>(onDidFinishRenderingMapListeners)) {
            listener.onDidFinishRenderingMap(fully);
        }
    }

    void notifyDidFailLoadingMap(String errorMessage) {
        for (OnDidFailLoadingMapListener listener : new ArrayList<>(onDidFailLoadingMapListeners)) {
            listener.onDidFailLoadingMap(errorMessage);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                mapboxMap.onTap(new PointF(event.getX(), event.getY()));
            }
        }
        return true;
    }

    public interface OnDidFinishRenderingMapListener {
        void onDidFinishRenderingMap(boolean fully);
    }

    public interface OnDidFailLoadingMapListener {
        void onDidFailLoadingMap(String errorMessage);
    }
}
