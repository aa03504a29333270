/*
 * Decides which POI views on the map show their icon and label so that none overlap. A scale
 * change registers a one-shot global layout listener, which calls resolve once the map has laid
 * out. resolve first computes a zoom level from the map scale and pins the selected POI's icon and
 * bottom label. It then admits the other icons, in the drawable map's iteration order, when their
 * zoom range covers the level and they clash with no icon already shown. A second pass places each
 * shown icon's label on a free side. Per-view rectangles are cached in poiViewRectsMap for the
 * pass and rotated when the orientation is nonzero.
 */
package com.brabevel.core.map.widget.mapview;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.dataaccess.models.poi.ZoomLevel;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.map.ui.PoiView;
import com.brabevel.core.map.widget.drawable.MapDrawableHandler;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.model.PositioningTypes;

import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiViewClashResolver {

    /**
     * Held weakly, like the map below; every method checks get() for null, logs, and returns a
     * default or does nothing.
     */
    private final WeakReference<MapDrawableHandler> mapDrawableHandler;
    private final WeakReference<PTRMapCanvas> map;
    /**
     * Rebuilt on each resolve; a view added earlier wins any clash against views tested after it.
     */
    private List<PoiView> visibleIcons;
    private PoiView selectedView = null;
    private Poi selectedPoi;
    /**
     * Rebuilt on each resolve and holds only the selected view and views that passed the zoom
     * check; the clash helpers read it without null checks, so they may only be given such views.
     */
    private Map<PoiView, PoiViewRects> poiViewRectsMap;

    public PoiViewClashResolver(PTRMapCanvas mapView, MapDrawableHandler mapDrawableHandler) {
        this.map = new WeakReference<>(mapView);
        this.mapDrawableHandler = new WeakReference<>(mapDrawableHandler);
        attachMapViewObservers();
    }

    private void attachMapViewObservers() {
        PTRMapCanvas mapView = map.get();
        if (mapView == null) {
            Plog.v("MapCanvas reference is cleared, won't take any action");
            return;
        }

        mapView.addScaleChangeListener(this::onScaleChanged);
    }

    /**
     * Returns mid when the map is gone. Example: effective min scale 1, max 8, current 2 gives
     * (ln2 - 0) / (ln8 - 0) = 1/3, times 3 = 1, so ordinal 1.
     */
    private ZoomLevel getCurrentZoomLevel() {
        PTRMapCanvas mapView = map.get();
        if (mapView == null) {
            ZoomLevel zoomLevel = ZoomLevel.mid;
            Plog.v("MapCanvas reference is cleared, returning " + zoomLevel);
            return zoomLevel;
        }

        float currentMapScale = mapView.getDetailLevelManager().scale;
        int zoomLevelSteps = 3;
        double min = Math.log(mapView.getEffectiveMinScale());
        double max = Math.log(mapView.getMaxZoomScale());
        // map the logarithmic scale position between min and max onto the zoom levels
        int scale = (int) (((Math.log(currentMapScale) - min) / (max - min)) * zoomLevelSteps);
        // At the maximum scale the ratio is 1 and the product is 3, one past the highest ordinal
        // 2, so it is clamped.
        scale = (scale > 2) ? 2 : scale;
        return ZoomLevel.fromOrdinal(scale);
    }

    /**
     * An icon is rejected if it touches the selected view's bottom label or the icon of any other
     * view still marked icon-visible in visibleIcons.
     */
    private boolean canIconOfPOIBeVisible(PoiView poiView) {

        Rect iconRect = poiViewRectsMap.get(poiView).iconRect;

        if (selectedView != null &&
                Rect.intersects(iconRect, poiViewRectsMap.get(selectedView).getLabelRect(PoiView.LabelLocation.bottom))) {
            return false;
        }

        for (PoiView iconVisible : visibleIcons) {
            if (iconVisible == poiView) {
                continue;
            }

            boolean isIconVisible = iconVisible.iconVisible;
            if (isIconVisible && Rect.intersects(iconRect, poiViewRectsMap.get(iconVisible).iconRect)) {
                return false;
            }
        }

        return true;
    }

    /**
     * A label is rejected if it touches the off-screen bands, another shown icon, or another shown
     * icon's label at that view's current side. Views later in the pass still carry their label
     * state from the previous resolve.
     */
    private boolean canLabelOfPOIBeVisibleAt(PoiView poiView, PoiView.LabelLocation labelLocation, float orientation
    ) {
        Rect labelRect = poiViewRectsMap.get(poiView).getLabelRect(labelLocation);
        if (isViewIntersectsBoundaries(labelRect, orientation)) {
            return false;
        }

        for (PoiView iconVisible : visibleIcons) {
            if (iconVisible == poiView || !iconVisible.iconVisible) {
                continue;
            }

            if (Rect.intersects(labelRect, poiViewRectsMap.get(iconVisible).iconRect)) {
                return false;
            }

            if (iconVisible.labelVisible &&
                    Rect.intersects(labelRect, poiViewRectsMap.get(iconVisible).getLabelRect(iconVisible.getLabelLocation()))
                    ) {
                return false;
            }
        }

        return true;
    }

    /**
     * False when the handler is gone or the view has no drawable; otherwise the zoom range check
     * is inclusive at both ends. Example: min low, max mid, current high gives false.
     */
    private boolean checkPOICanBeVisible(PoiView poiView, ZoomLevel zoomLevel) {
        MapDrawableHandler mapDrawableHandler = this.mapDrawableHandler.get();
        if (mapDrawableHandler == null) {
            Plog.v("MapDrawable reference is cleared, returning false for checkPOICanBeVisible");
            return false;
        }

        MapDrawable mapDrawableFromView = mapDrawableHandler.getMapDrawableFromView(poiView);
        if (mapDrawableFromView == null) {
            return false;
        }

        // Assumes every drawable behind a view is a Poi.
        Poi poi = (Poi) mapDrawableFromView;
        ZoomLevel maxZoomLevel = poi.getMaxZoomLevel();
        ZoomLevel minZoomLevel = poi.getMinZoomLevel();

        return (zoomLevel.ordinal() >= minZoomLevel.ordinal()) && (zoomLevel.ordinal() <= maxZoomLevel.ordinal());
    }

    /**
     * Looks the view up by the selected POI's identifier, so a selection without a matching view
     * yields null.
     */
    private View getCurrentlySelectedPoiView() {
        if (selectedPoi == null) {
            return null;
        }

        MapDrawableHandler mapDrawableHandler = this.mapDrawableHandler.get();
        if (mapDrawableHandler == null) {
            Plog.v("MapDrawable reference is cleared, returning null for getCurrentlySelectedPoiView");
            return null;
        }

        return mapDrawableHandler.getMapDrawableMap().get(selectedPoi.getIdentifier());
    }

    /**
     * Rotating a corner p about c by θ and then back about the origin by -θ leaves p plus (R(-θ)c
     * - c), a shift that is the same for both corners, so the size is kept apart from int
     * truncation. Example: c = (100, 0) and θ = 90 give a shift of (-100, -100).
     */
    private Rect getRotatedRect(Rect rect, Point center, float angleInDegree) {
        Point zeroPoint = new Point(0, 0);
        Point centerPoint = center;
        Point leftTopPoint = new Point(rect.left, rect.top);
        Point rightBottomPoint = new Point(rect.right, rect.bottom);
        leftTopPoint = rotatePoint(centerPoint, leftTopPoint, angleInDegree);
        leftTopPoint = rotatePoint(zeroPoint, leftTopPoint, (-1) * angleInDegree);
        rightBottomPoint = rotatePoint(centerPoint, rightBottomPoint, angleInDegree);
        rightBottomPoint = rotatePoint(zeroPoint, rightBottomPoint, (-1) * angleInDegree);

        Rect resultRect = new Rect(leftTopPoint.x, leftTopPoint.y, rightBottomPoint.x, rightBottomPoint.y);
        return resultRect;
    }

    /**
     * Each call adds one more listener, so several scale changes before a layout each cause their
     * own resolve, all with orientation 0.
     */
    private void resolveOnLayoutChange() {
        PTRMapCanvas mapView = map.get();
        if (mapView == null) {
            Plog.v("MapCanvas reference is cleared, won't take any action");
            return;
        }

        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                PTRMapCanvas mapView = map.get();
                if (mapView == null) {
                    Plog.v("MapCanvas reference is cleared, won't take any action");
                    return;
                }

                // Removed before resolving so this listener fires only once.
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                resolve();
            }
        });
    }

    /**
     * Standard 2D rotation about center; each coordinate is truncated toward zero to int.
     */
    private Point rotatePoint(Point center, Point pointToRotate, float angle) {
        double angleRad = Math.toRadians(angle);
        int deltaX = pointToRotate.x - center.x;
        int deltaY = pointToRotate.y - center.y;

        int newDeltaX = (int) (deltaX * Math.cos(angleRad) - deltaY * Math.sin(angleRad));
        int newDeltaY = (int) (deltaX * Math.sin(angleRad) + deltaY * Math.cos(angleRad));
        int newX = newDeltaX + center.x;
        int newY = newDeltaY + center.y;
        Point resultPoint = new Point(newX, newY);
        return resultPoint;
    }

    /**
     * A null view, or one that is not a PoiView, clears the selection.
     */
    private void setSelectedView(View viewToSelect) {
        if (viewToSelect instanceof PoiView) {
            selectedView = (PoiView) viewToSelect;
        } else {
            selectedView = null;
        }
    }

    /**
     * Scale listener callback; the Float argument is not used, and the work waits for the next
     * layout pass.
     */
    public Unit onScaleChanged(Float sezzzzlferwerew) {
        resolveOnLayoutChange();
        return null;
    }

    /**
     * Returns the last value passed to setSelectedPoi.
     */
    public Poi getSelectedPoi() {
        return selectedPoi;
    }

    /**
     * @return true, if rect intersects the map boundaries
     */
    public boolean isViewIntersectsBoundaries(Rect poiRect, float orientation) {
        PTRMapCanvas mapView = map.get();
        if (mapView == null) {
            Plog.v("MapCanvas reference is cleared, returning false for isViewIntersectsBoundaries");
            return false;
        }

        // Four 200 px bands lie just outside the left, right, bottom and top edges, each only as
        // long as that edge. A rect only in a corner region, or wholly more than 200 px past an
        // edge, touches none of them and gives false.
        final int VIEWPORT_OFFSET_X = 200;
        final int VIEWPORT_OFFSET_Y = 200;
        final int viewHeight = mapView.getHeight();
        final int viewWidth = mapView.getWidth();
        Rect leftRect = new Rect(-VIEWPORT_OFFSET_X, 0, 0, viewHeight);
        Rect rightRect = new Rect(viewWidth, 0, viewWidth + VIEWPORT_OFFSET_X, viewHeight);
        Rect bottomRect = new Rect(0, viewHeight, viewWidth, viewHeight + VIEWPORT_OFFSET_Y);
        Rect topRect = new Rect(0, -VIEWPORT_OFFSET_Y, viewWidth, 0);

        final int viewCenterX = viewWidth / 2;
        final int viewCenterY = viewHeight / 2;
        // The bands are moved by getRotatedRect about the view centre so they follow the
        // orientation used for the POI rects.
        Point viewCenter = new Point(viewCenterX, viewCenterY);
        leftRect = getRotatedRect(leftRect, viewCenter, orientation);
        rightRect = getRotatedRect(rightRect, viewCenter, orientation);
        bottomRect = getRotatedRect(bottomRect, viewCenter, orientation);
        topRect = getRotatedRect(topRect, viewCenter, orientation);

        if (poiRect.intersect(leftRect)) {
            return true;
        }

        if (poiRect.intersect(rightRect)) {
            return true;
        }

        if (poiRect.intersect(bottomRect)) {
            return true;
        }

        if (poiRect.intersect(topRect)) {
            return true;
        }
        return false;
    }

    /**
     * Orientation 0 means the PoiViewRects are used unrotated.
     */
    public void resolve() {
        resolve(0.0f);
    }

    public void resolve(float orientationAngleDegrees) {

        // An invalid orientation is treated as north-up.
        if (orientationAngleDegrees == PositioningTypes.INVALID_ORIENTATION) {
            orientationAngleDegrees = 0;
        }

        MapDrawableHandler mapDrawableHandler = this.mapDrawableHandler.get();
        if (mapDrawableHandler == null) {
            Plog.v("MapDrawable reference is cleared, won't take any action");
            return;
        }

        Collection<View> mapDrawableViews = mapDrawableHandler.getMapDrawableMap().values();
        int hashMapSize = mapDrawableViews.size();
        visibleIcons = new ArrayList<>(hashMapSize / 2);
        poiViewRectsMap = new HashMap<>();
        ZoomLevel currentZoomLevel = getCurrentZoomLevel();
        // The selected view is looked up again from selectedPoi on every pass.
        setSelectedView(getCurrentlySelectedPoiView());

        //exclude selected poi from intersect check
        if (selectedView != null) {
            // The selected view is shown with a bottom label whatever its zoom range or clashes.
            // It is added first so every other icon is tested against it.
            selectedView.setIconVisible();
            visibleIcons.add(selectedView);
            poiViewRectsMap.put(selectedView, new PoiViewRects(selectedView, orientationAngleDegrees));
            selectedView.setLabelVisible(PoiView.LabelLocation.bottom);
        }

        Plog.v("Number of Pois to filter is = " + mapDrawableViews.size());

        // The drawable map's iteration order sets priority: earlier icons claim space first.
        for (View mapDrawableView : mapDrawableViews) {
            if (!(mapDrawableView instanceof PoiView)) {
                continue;
            }

            PoiView poiView = (PoiView) mapDrawableView;
            if (poiView == selectedView) {
                continue;
            }

            //proceed only if current zoom level is within the poi's zoom level range
            if (!checkPOICanBeVisible(poiView, currentZoomLevel)) {
                // Hidden views get no rect entry, so they are never looked up later in this pass.
                poiView.setIconInvisible();
                continue;
            }

            // The entry must exist before canIconOfPOIBeVisible, which reads this view's icon rect
            // from the map.
            poiViewRectsMap.put(poiView, new PoiViewRects(poiView, orientationAngleDegrees));

            if (!canIconOfPOIBeVisible(poiView)) {
                poiView.setIconInvisible();
                continue;
            }

            poiView.setIconVisible();
            visibleIcons.add(poiView);
        }

        Plog.v("visibleMarker count=" + visibleIcons.size());

        // enumerate over visibleMarkers
        for (PoiView visibleView : visibleIcons) {
            // The selected view's label was already fixed to bottom above.
            if (visibleView == selectedView) {
                continue;
            }

            // view is already visible try to keep the same position if possible
            PoiView.LabelLocation usedLocation;
            if (visibleView.labelVisible &&
                    canLabelOfPOIBeVisibleAt(visibleView, visibleView.getLabelLocation(), orientationAngleDegrees)) {
                continue;
            }

            // otherwise try bottom, then right, then left
            if (canLabelOfPOIBeVisibleAt(visibleView, PoiView.LabelLocation.bottom, orientationAngleDegrees)) {
                usedLocation = PoiView.LabelLocation.bottom;
            } else if (canLabelOfPOIBeVisibleAt(visibleView, PoiView.LabelLocation.right, orientationAngleDegrees)) {
                usedLocation = PoiView.LabelLocation.right;
            } else if (canLabelOfPOIBeVisibleAt(visibleView, PoiView.LabelLocation.left, orientationAngleDegrees)) {
                usedLocation = PoiView.LabelLocation.left;
            } else {
                // With no free side the label is hidden; an already hidden label is left as it is.
                if (visibleView.labelVisible) {
                    visibleView.setLabelInvisible();
                }
                continue;
            }

            visibleView.setLabelVisible(usedLocation);
        }

    }

    /**
     * Unlike resolve, this waits for the next global layout and always uses orientation 0.
     */
    public void resolveWithRefresh() {
        resolveOnLayoutChange();
    }

    /**
     * Takes effect only on the next resolve.
     */
    public void setSelectedPoi(Poi selectedPoi) {
        this.selectedPoi = selectedPoi;
    }

    /**
     * Snapshot of a view's icon and three label hit rects, taken when the pass builds it.
     */
    public class PoiViewRects {
        public PoiView poiView;
        public Rect iconRect;
        public Rect rightRect;
        public Rect leftRect;
        public Rect bottomRect;

        public PoiViewRects(PoiView poiView, float orientationAngleDegrees) {
            this.poiView = poiView;
            iconRect = poiView.getIconHitRect();
            rightRect = poiView.getLabelHitRect(PoiView.LabelLocation.right);
            bottomRect = poiView.getLabelHitRect(PoiView.LabelLocation.bottom);
            leftRect = poiView.getLabelHitRect(PoiView.LabelLocation.left);

            //orientation dependent rects
            if (orientationAngleDegrees != 0) {
                // Each rect is moved about the view's own pivot point, not the map centre.
                Point pivotPoint = poiView.getPivotPoint();
                iconRect = getRotatedRect(iconRect, pivotPoint, orientationAngleDegrees);
                rightRect = getRotatedRect(rightRect, pivotPoint, orientationAngleDegrees);
                bottomRect = getRotatedRect(bottomRect, pivotPoint, orientationAngleDegrees);
                leftRect = getRotatedRect(leftRect, pivotPoint, orientationAngleDegrees);
            }
        }

        /**
         * Gives null for any location other than bottom, left or right.
         */
        public Rect getLabelRect(PoiView.LabelLocation location) {
            Rect returnRect = null;
            switch (location) {
                case bottom:
                    returnRect = bottomRect;
                    break;
                case left:
                    returnRect = leftRect;
                    break;
                case right:
                    returnRect = rightRect;
                    break;
                default:
                    break;
            }
            return returnRect;
        }
    }
}
