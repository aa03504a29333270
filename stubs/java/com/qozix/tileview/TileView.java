/* Stand-in for the tile-view library's tiled map view (com.qozix.tileview, not served here; the
 * positioning SDK imports it also as map.tiles.core.BaseMapCanvas): written from the SDK's map
 * canvas, only the members it calls. Layers: tiles (with the map image as background), paths,
 * markers; coordinates are the bounds given to defineBounds; the whole content turns by
 * rotationDegrees about its middle while rotation is on. */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import com.qozix.tileview.detail.DetailLevelManager;
import com.qozix.tileview.geom.CoordinateTranslater;
import com.qozix.tileview.graphics.BitmapRecycler;
import com.qozix.tileview.graphics.BitmapSource;
import com.qozix.tileview.markers.MarkerLayout;
import com.qozix.tileview.paths.BasicPathView;
import com.qozix.tileview.paths.CompositePathView;
import com.qozix.tileview.tiles.TileCanvasViewGroup;
import com.qozix.tileview.widgets.ZoomPanLayout;

public class TileView extends ZoomPanLayout {

    private final DetailLevelManager detailLevelManager = new DetailLevelManager();
    private final CoordinateTranslater coordinateTranslater = new CoordinateTranslater();
    private final TileCanvasViewGroup tileCanvasViewGroup;
    private final BasicPathView basicPathView;
    private final CompositePathView compositePathView;
    private final MarkerLayout markerLayout;
    private boolean rotational;
    private int rotationDegrees;
    private boolean renderWhilePanning = true;
    private boolean paused;
    private int viewportPadding;
    private final Set<View> uprightMarkers = Collections.newSetFromMap(new WeakHashMap<>());

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tileCanvasViewGroup = new TileCanvasViewGroup(context);
        basicPathView = new BasicPathView(context);
        compositePathView = new CompositePathView(context);
        markerLayout = new MarkerLayout(context);
        addView(tileCanvasViewGroup);
        addView(compositePathView);
        addView(basicPathView);
        addView(markerLayout);
    }

    public DetailLevelManager getDetailLevelManager() { return detailLevelManager; }

    public CoordinateTranslater getCoordinateTranslater() { return coordinateTranslater; }

    public TileCanvasViewGroup getTileCanvasViewGroup() { return tileCanvasViewGroup; }

    public BasicPathView getBasicPathView() { return basicPathView; }

    public CompositePathView getCompositePathView() { return compositePathView; }

    public MarkerLayout getMarkerLayout() { return markerLayout; }

    public void setBitmapProvider(BitmapSource source) { tileCanvasViewGroup.setBitmapSource(source); }

    public void setBitmapRecycler(BitmapRecycler recycler) { tileCanvasViewGroup.setBitmapRecycler(recycler); }

    @Override
    public void setSize(int width, int height) {
        detailLevelManager.setSize(width, height);
        coordinateTranslater.setSize(width, height);
        super.setSize(width, height);
        updateTiles();
    }

    /** Adds a zoom level of tiles drawn at levelScale; data is handed to the bitmap source with each tile. */
    public void addDetailLevel(float levelScale, Object data) {
        detailLevelManager.addDetailLevel(levelScale, data);
        updateTiles();
    }

    public void defineBounds(double left, double top, double right, double bottom) {
        coordinateTranslater.setBounds(left, top, right, bottom);
    }

    public void setShouldRenderWhilePanning(boolean shouldRender) { renderWhilePanning = shouldRender; }

    /** Fetches tiles this many pixels beyond each side of the view. */
    public void setViewportPadding(int padding) {
        viewportPadding = padding;
        updateTiles();
    }

    @Override
    protected void onScaleApplied(float newScale) {
        tileCanvasViewGroup.setScale(newScale);
        basicPathView.setScale(newScale);
        compositePathView.setScale(newScale);
        markerLayout.setScale(newScale);
        detailLevelManager.setScale(newScale);
        updateTiles();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (renderWhilePanning) updateTiles();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateTiles();
    }

    private void updateTiles() {
        Rect visible = detailLevelManager.drawScreenRect;
        visible.set(getScrollX() - getOffsetX(), getScrollY() - getOffsetY(),
                getScrollX() - getOffsetX() + getWidth(), getScrollY() - getOffsetY() + getHeight());
        if (paused) return;
        Rect padded = new Rect(visible);
        padded.inset(-viewportPadding, -viewportPadding);
        if (!padded.intersect(0, 0, getScaledWidth(), getScaledHeight())) padded.setEmpty();
        tileCanvasViewGroup.updateTileSet(detailLevelManager.currentDetailLevel, padded);
    }

    /** Adds a marker view at (x, y), shifted by anchor times its size; keepUpright turns it back while the map is turned. */
    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY, boolean keepUpright) {
        markerLayout.addMarker(view, (int) coordinateTranslater.translateX(x), (int) coordinateTranslater.translateY(y),
                anchorX != null ? anchorX : -0.5f, anchorY != null ? anchorY : -1f);
        if (keepUpright) {
            uprightMarkers.add(view);
            view.setRotation(-rotationDegrees);
        }
        return view;
    }

    public void moveMarker(View view, double x, double y) {
        markerLayout.moveMarker(view, (int) coordinateTranslater.translateX(x), (int) coordinateTranslater.translateY(y));
    }

    public boolean isRotational() { return rotational; }

    public void setRotational(boolean rotational) { this.rotational = rotational; }

    public int getRotationDegrees() { return rotationDegrees; }

    /** Turns the map to the given angle about its middle. */
    public void rotate(int degrees) {
        rotationDegrees = degrees;
        for (View marker : uprightMarkers) marker.setRotation(-degrees);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotationDegrees, getOffsetX() + coordinateTranslater.pixelX(coordinateTranslater.originX + coordinateTranslater.extentX / 2, getScale()),
                getOffsetY() + coordinateTranslater.pixelY(coordinateTranslater.originY + coordinateTranslater.extentY / 2, getScale()));
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    /** Scrolls so the point (x, y) is at the view's top left corner. */
    public void scrollTo(double x, double y) {
        scrollTo((int) coordinateTranslater.pixelX(x, getScale()), (int) coordinateTranslater.pixelY(y, getScale()));
    }

    public void scrollToAndCenter(double x, double y) {
        scrollToAndCenter((int) coordinateTranslater.pixelX(x, getScale()), (int) coordinateTranslater.pixelY(y, getScale()));
    }

    public void scrollToAndCenter(float x, float y) {
        scrollToAndCenter((double) x, (double) y);
    }

    public void scrollToAndNearCenter(double x, double y) {
        scrollToAndNearCenter((int) coordinateTranslater.pixelX(x, getScale()), (int) coordinateTranslater.pixelY(y, getScale()));
    }

    /** Scrolls so the content pixel (x, y) is near the middle of the view (here: in it). */
    public void scrollToAndNearCenter(int x, int y) { scrollToAndCenter(x, y); }

    public void slideToAndCenter(double x, double y) {
        slideToAndCenter((int) coordinateTranslater.pixelX(x, getScale()), (int) coordinateTranslater.pixelY(y, getScale()));
    }

    public void slideToAndCenterWithScale(double x, double y, float scale) {
        setScale(scale);
        slideToAndCenter(x, y);
    }

    public void slideToAndCenterWithScale(float x, float y, float scale) {
        slideToAndCenterWithScale((double) x, (double) y, scale);
    }

    public void pause() { paused = true; }

    public void resume() {
        paused = false;
        updateTiles();
    }

    /** Drops the tiles, paths and markers. */
    public void destroy() {
        pause();
        tileCanvasViewGroup.cancelRender();
        tileCanvasViewGroup.updateTileSet(null);
        basicPathView.paths.clear();
        compositePathView.paths.clear();
        markerLayout.removeAllViews();
    }
}
