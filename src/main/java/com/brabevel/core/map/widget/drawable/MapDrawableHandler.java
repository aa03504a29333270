/*
 * Keeps a PTRMapCanvas in step with MapDrawable objects through several lookup maps that record
 * what is currently shown. Line drawables become DrawablePath entries in the canvas's
 * BasicPathView. All other drawables become marker views, which the view supplier creates and
 * which are placed on the canvas as markers. Each drawable's highlight state is kept in its own
 * map and handed to the supplier, so a state change only shows after the drawable is removed and
 * added again. The user's position is a fixed pin drawable that moves smoothly through a
 * FloatPairInterpolator. The view supplier must be set before anything is added, and the event
 * handler must be set before a registered marker can be clicked.
 */
package com.brabevel.core.map.widget.drawable;

import android.util.ArrayMap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.qozix.tileview.paths.BasicPathView;

import com.brabevel.core.dataaccess.models.poi.ZoomLevel;
import com.brabevel.core.management.ConfigurationManager;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.map.ui.LineMapDrawable;
import com.brabevel.core.map.ui.MapDrawable;
import com.brabevel.core.map.ui.MapDrawableState;
import com.brabevel.core.map.ui.PortalHighlightDrawable;
import com.brabevel.core.map.ui.SimpleDrawable;
import com.brabevel.core.map.ui.internal.FloatPairInterpolator;
import com.brabevel.core.map.ui.internal.FloatPairInterpolatorExtKt;
import com.brabevel.core.map.ui.internal.PinView;
import com.brabevel.core.map.widget.mapview.PTRMapCanvas;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.model.NodeBase;
import com.brabevel.core.pathfinding.model.NodeType;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.Location;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * [MapDrawableHandler] is responsible of adding/removing/refreshing {@link MapDrawable}s
 */
public final class MapDrawableHandler {

    public static final Companion Companion = new Companion(null);
    /**
     * Reverse lookup from a placed marker view to its drawable. The click listener uses it, and
     * refreshAll treats it as the list of non-line drawables to put back.
     */
    private final Map<View, MapDrawable> viewMapDrawableMap;
    /**
     * Maps an identifier to its marker view. There is only one view per identifier, so adding a
     * drawable whose identifier is already present moves the existing view instead of placing a
     * second one.
     */
    private final Map<String, View> mapDrawableMap;
    /**
     * Maps a line drawable's identifier to the DrawablePath currently in the canvas's path list.
     */
    private final Map<String, BasicPathView.DrawablePath> lineDrawableMap;
    /**
     * Reverse of lineDrawableMap. refreshAll rebuilds every path from its values.
     */
    private final Map<BasicPathView.DrawablePath, LineMapDrawable> pathDrawableMap;
    /**
     * Keyed by drawable object, not identifier. A drawable with no entry passes a null state to
     * the supplier. Neither removeAllDrawables nor refreshAll clears this map, so states survive
     * both.
     */
    private final Map<MapDrawable, MapDrawableState> mapDrawableStateMap;
    private MapDrawableViewSupplier mapDrawableViewSupplier;

    private MapDrawableEventHandler mapDrawableEventHandler;

    /**
     * @see com.brabevel.core.map.ui.MapDrawable.isInteractive
     */
    private SimpleDrawable userPinDrawable;
    /**
     * Drives the pin animation between successive user locations. hideUserPosition cancels it.
     */
    private final FloatPairInterpolator floatPairInterpolator;

    /**
     * The last PinView the supplier returned. Smooth moves need it to be non-null.
     */
    private PinView userPinView;
    /**
     * Portal type of the highlight currently shown. A different type forces the old highlight view
     * to be removed before the new one is added.
     */
    private NodeType latestPortalType;

    /**
     * Held weakly, so every canvas access checks get() and quietly skips the canvas work if the
     * canvas has been collected.
     */
    private final WeakReference<PTRMapCanvas> mapCanvas;

    private final ConfigurationManager configurationManager;

    /**
     * The level on which addPortalsIfNeeded looks for the portal node to highlight.
     */
    private Level mapLevel;

    //region constructor
    public MapDrawableHandler(PTRMapCanvas mapCanvas, ConfigurationManager configurationManager) {
        this.configurationManager = configurationManager;
        this.mapCanvas = new WeakReference<PTRMapCanvas>(mapCanvas);
        // Created once under a fixed identifier, so showUserPosition can find the pin's view in
        // mapDrawableMap. It is marked non-interactive.
        SimpleDrawable drawable = new SimpleDrawable();
        drawable.setIdentifier("userPinDrawableKey");
        drawable.setInteractive(false);
        userPinDrawable = drawable;
        floatPairInterpolator = new FloatPairInterpolator();
        mapDrawableMap = new ArrayMap<>();
        viewMapDrawableMap = new ArrayMap<>();
        lineDrawableMap = new ArrayMap<>();
        pathDrawableMap = new ArrayMap<>();
        mapDrawableStateMap = new ArrayMap<>();
        // Clicks on views this handler did not register find no drawable and are ignored. For
        // registered ones, the handler receives the drawable, its view and its current state,
        // which may be null.
        mapCanvas.setMarkerClickListener$PointrSDK_productRelease(new MarkerClickListener() {
            @Override
            public void onMarkerClicked(View view, MotionEvent eventPoint) {
                MapDrawable drawable = viewMapDrawableMap.get(view);
                if (drawable != null) {
                    mapDrawableEventHandler.onMapDrawableClick(drawable, view, mapDrawableStateMap.get(drawable));
                }
            }
        });
    }

    /**
     * Routing by runtime type matters because line drawables and markers are stored in separate
     * maps and on separate canvas layers.
     */
    public final void addMapDrawable(MapDrawable mapDrawable) {
        if (mapDrawable instanceof LineMapDrawable) {
            addOrRefreshPathDrawable((LineMapDrawable) mapDrawable);
        } else {
            addOrRefreshMapDrawable(mapDrawable);
        }

    }

    /**
     * Moves an already placed marker to the drawable's current coordinates without asking the
     * supplier for a new view. Both repeated adds and every pin animation frame use it.
     */
    public final void doRefreshMapDrawable(MapDrawable mapDrawable, View existingDrawableView) {
        PTRMapCanvas canvas = mapCanvas.get();
        if (canvas != null) {
            canvas.moveMarker(existingDrawableView, mapDrawable.getX(), mapDrawable.getY());
        }
    }

    public final MapDrawable getMapDrawableFromView(View view) {
        return viewMapDrawableMap.get(view);
    }

    /**
     * Returns the live map itself, so any change a caller makes to it alters this handler's record
     * of what is displayed.
     */
    public final Map<String, View> getMapDrawableMap() {
        return mapDrawableMap;
    }

    public final Level getMapLevel() {
        return mapLevel;
    }

    /**
     * Cancelling first and clearing userPinView means any frame still delivered finds no pin view
     * and moves nothing. The next showUserPosition then places the pin directly.
     */
    public final void hideUserPosition() {
        floatPairInterpolator.cancel();
        userPinView = null;
        removeMapDrawable(userPinDrawable);
    }

    /**
     * Works only when the drawable is displayed. Every other entry marked HIGHLIGHTED is first set
     * to NORMAL and redrawn, so after this call only the given drawable is HIGHLIGHTED. It is then
     * refreshed so the supplier builds its view in the new state.
     */
    public final void highlightMapDrawable(MapDrawable mapDrawable) {
        if (mapDrawableMap.containsKey(mapDrawable.getIdentifier())) {
            Iterator<Map.Entry<MapDrawable, MapDrawableState>> iterator = mapDrawableStateMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<MapDrawable, MapDrawableState> entry = iterator.next();
                if (entry.getValue() == MapDrawableState.HIGHLIGHTED) {
                    entry.setValue(MapDrawableState.NORMAL);
                    unhighlightMapDrawable(entry.getKey());
                }
            }
            mapDrawableStateMap.put(mapDrawable, MapDrawableState.HIGHLIGHTED);
            refreshMapDrawable(mapDrawable);
            return;
        }
        Plog.w("Given map drawable [" + mapDrawable + "] is not currently displayed. Can't highlight");
    }

    //region publicFuns

    public final void refreshAll() {
        // Clears the canvas and all identifier maps, then re-adds everything from snapshots. The
        // snapshots are needed because adding writes back into the very maps being iterated.
        PTRMapCanvas canvas = mapCanvas.get();
        if (canvas != null) {
            canvas.clearDrawables$PointrSDK_productRelease();
        }
        mapDrawableMap.clear();
        lineDrawableMap.clear();
        // Copied before clearing so that re-adding can repopulate viewMapDrawableMap while the
        // loop runs over the copy.
        Map<View, MapDrawable> viewMapDrawableMapCopy = new HashMap<>(viewMapDrawableMap);
        viewMapDrawableMap.clear();
        for (Map.Entry<View, MapDrawable> entry : viewMapDrawableMapCopy.entrySet()) {
            MapDrawable drawable = entry.getValue();
            addMapDrawable(drawable);
        }
        // Cleared because re-adding creates new DrawablePath keys. lineDrawableMap is already
        // empty, so no old path is looked up for removal.
        Map<BasicPathView.DrawablePath, LineMapDrawable> pathMap = new HashMap<>(pathDrawableMap);
        pathDrawableMap.clear();
        for (Map.Entry<BasicPathView.DrawablePath, LineMapDrawable> entry : pathMap.entrySet()) {
            LineMapDrawable drawable = entry.getValue();
            addOrRefreshPathDrawable(drawable);
        }
    }

    /**
     * A plain add would only move the existing view. Removing first makes the supplier build a
     * fresh view that reflects the current state.
     */
    public final void refreshMapDrawable(MapDrawable mapDrawableToRefresh) {
        removeMapDrawable(mapDrawableToRefresh);
        addMapDrawable(mapDrawableToRefresh);
    }

    /**
     * Leaves mapDrawableStateMap, userPinView and latestPortalType untouched. Because the pin key
     * is gone from mapDrawableMap, the next showUserPosition places the pin again instead of
     * animating it.
     */
    public final void removeAllDrawables() {
        PTRMapCanvas canvas = mapCanvas.get();
        if (canvas != null) {
            canvas.clearDrawables$PointrSDK_productRelease();
        }
        mapDrawableMap.clear();
        lineDrawableMap.clear();
        viewMapDrawableMap.clear();
        pathDrawableMap.clear();
    }

    /**
     * Removal goes by identifier, so any drawable with the same identifier and kind is what gets
     * removed.
     */
    public final void removeMapDrawable(MapDrawable mapDrawable) {
        if (mapDrawable instanceof LineMapDrawable) {
            removePath(mapDrawable.getIdentifier());
        } else {
            removeDrawable(mapDrawable.getIdentifier());
        }
    }

    /**
     * The path map is checked first, so an identifier that is both a path and a marker removes
     * only the path.
     */
    public final void removeMapDrawableByIdentifier(String identifier) {
        if (lineDrawableMap.containsKey(identifier)) {
            Plog.v("Removing path from mapView. Path Identifier = " + identifier);
            removePath(identifier);
        } else if (mapDrawableMap.containsKey(identifier)) {
            removeDrawable(identifier);
            Plog.v("Removing map drawable with id = " + identifier);
        } else {
            Plog.v("Drawable with id = " + identifier + " is not present on the map");
        }
    }

    public final void setMapDrawableEventHandler(MapDrawableEventHandler mapDrawableEventHandler) {
        this.mapDrawableEventHandler = mapDrawableEventHandler;
    }

    public final void setMapDrawableViewSupplier(MapDrawableViewSupplier mapDrawableViewSupplier) {
        this.mapDrawableViewSupplier = mapDrawableViewSupplier;
    }

    public final void setMapLevel(Level mapLevel) {
        this.mapLevel = mapLevel;
    }

    /**
     * Animates only when both the pin view and its registered marker exist. Otherwise the pin
     * drawable is set to the location and added. For example, right after hideUserPosition,
     * userPinView is null, so the pin jumps straight to the new spot.
     */
    public final void showUserPosition(CalculatedLocation userLocation) {
        if (userPinView != null && mapDrawableMap.get("userPinDrawableKey") != null) {
            smoothMoveUserPosition(userLocation);
        } else {
            userPinDrawable.setX(userLocation.getX());
            userPinDrawable.setY(userLocation.getY());
            addMapDrawable(userPinDrawable);
        }
    }

    /**
     * Sets NORMAL even if the drawable was not highlighted, and always redraws it when it is
     * displayed.
     */
    public final void unhighlightMapDrawable(MapDrawable mapDrawable) {
        if (mapDrawableMap.containsKey(mapDrawable.getIdentifier())) {
            mapDrawableStateMap.put(mapDrawable, MapDrawableState.NORMAL);
            refreshMapDrawable(mapDrawable);
            return;
        }
        Plog.w("Given map drawable [" + mapDrawable + "] is not currently displayed. Can't unhighlight");
    }

    public final void updateMapLevel(Level level) {
        mapLevel = level;
    }

    //endregion

    //region privateFuns
    private void addOrRefreshMapDrawable(MapDrawable drawable) {
        // If the identifier is already shown, the view is only moved. The supplier is not
        // consulted, so state changes need refreshMapDrawable.
        View drawableView = mapDrawableMap.get(drawable.getIdentifier());
        if (drawableView != null) {
            doRefreshMapDrawable(drawable, drawableView);
            return;
        }
        // stays false unless the marker view was actually placed on the canvas
        boolean added = false;
        // A null view from the supplier leaves nothing registered and falls through to the log
        // below.
        View view = mapDrawableViewSupplier.viewForMapDrawable(drawable, mapDrawableStateMap.get(drawable));
        if (view != null) {
            // Any PinView the supplier returns becomes the tracked pin view, whatever drawable it
            // was built for.
            if (view instanceof PinView) {
                userPinView = (PinView) view;
            }
            Plog.v("Adding view for mapDrawable = " + drawable.getIdentifier());
            PTRMapCanvas canvas = mapCanvas.get();
            if (canvas != null) {
                // Both maps are keyed by the view that addMarker returns, and both are filled only
                // when that view is non-null and the canvas still exists.
                View markerView = canvas.addMarker(view, drawable.getX(), drawable.getY(), Float.valueOf(-0.5f), Float.valueOf(-0.5f), true);
                if (markerView != null) {
                    mapDrawableMap.put(drawable.getIdentifier(), markerView);
                    viewMapDrawableMap.put(markerView, drawable);
                    added = true;
                }
            }
        }
        if (!added) {
            Plog.i("No view is found for given map drawable. identifier = " + drawable.getIdentifier());
        }
    }

    /**
     * Only line drawables with a non-null, non-empty points collection are drawn. Anything else
     * logs an error and changes nothing.
     */
    private void addOrRefreshPathDrawable(LineMapDrawable drawable) {
        LineMapDrawable lineMapDrawable = null;
        boolean hasElements = false;
        Collection<?> points = drawable.getPointsArray();
        if (points != null) {
            hasElements = (!points.isEmpty());
        }
        if (hasElements) {
            lineMapDrawable = drawable;
        }
        boolean added = false;
        if (lineMapDrawable != null) {
            // The old path is looked up before the map is overwritten, so it can still be dropped
            // from the reverse map and from the canvas.
            BasicPathView.DrawablePath oldPathView = lineDrawableMap.get(lineMapDrawable.getIdentifier());
            // A new DrawablePath is always requested, even when one already exists for this
            // identifier, so a redraw always replaces the old path object.
            BasicPathView.DrawablePath pathView = mapDrawableViewSupplier.lineViewForMapDrawable(drawable, mapDrawableStateMap.get(drawable));
            if (pathView != null) {
                lineDrawableMap.put(drawable.getIdentifier(), pathView);
                if (oldPathView != null) {
                    pathDrawableMap.remove(oldPathView);
                }
                pathDrawableMap.put(pathView, lineMapDrawable);
                if (oldPathView != null) {
                    PTRMapCanvas canvas = mapCanvas.get();
                    if (canvas != null) {
                        BasicPathView basicPathView = canvas.getBasicPathView();
                        // Removal from the canvas is skipped when the path list is empty. Either
                        // way, the new path is then appended.
                        if (!(basicPathView == null || basicPathView.paths.size() == 0)) {
                            basicPathView.paths.remove(oldPathView);
                            basicPathView.invalidate();
                        }
                    }
                }
                PTRMapCanvas canvas = mapCanvas.get();
                if (canvas != null) {
                    BasicPathView basicPathView2 = canvas.getBasicPathView();
                    if (basicPathView2 != null) {
                        basicPathView2.paths.add(pathView);
                        basicPathView2.invalidate();
                    }
                }
                // Runs only after the path was registered, so a portal highlight exists only
                // alongside a drawn Path.
                addPortalsIfNeeded(lineMapDrawable);
                added = true;
            }
        }
        if (!added) {
            Plog.e("drawable doesn't contain a region or enough nodes");
        }
    }

    /**
     * Only Path instances are handled. The loop takes the first direction node that is on mapLevel
     * and is a portal; Objects.equals also copes with a null level. If no node matches, any
     * existing portal highlight stays as it is.
     */
    private void addPortalsIfNeeded(LineMapDrawable drawable) {
        if (drawable instanceof Path) {
            Iterator<NodeBase> iterator = ((Path) drawable).getDirectionNodes().iterator();
            SimpleDrawable simpleDrawable;
            Object foundNode;
            NodeBase startPortalNode;
            // first portal node on the currently displayed level
            do {
                if (!iterator.hasNext()) {
                    foundNode = null;
                    break;
                }
                foundNode = iterator.next();
                startPortalNode = (NodeBase) foundNode;
            } while (!(java.util.Objects.equals(startPortalNode.getLocation().getLevel(), mapLevel) && startPortalNode.isPortalType()));
            NodeBase portalNode = (NodeBase) foundNode;
            if (portalNode != null) {
                Location position = portalNode.getLocation();
                simpleDrawable = new PortalHighlightDrawable(position.getX(), position.getY(), ZoomLevel.out, ZoomLevel.in, true, false, "portalDrawableKey", portalNode.getType());
                simpleDrawable.setIdentifier("portalDrawableKey");
                // Under the shared key, a portal of the same type just moves the existing view
                // through addOrRefreshMapDrawable. A different type removes that view first so the
                // supplier builds one matching the new type.
                if (portalNode.getType() != latestPortalType) {
                    removeDrawable("portalDrawableKey");
                }
                latestPortalType = portalNode.getType();
                addMapDrawable(simpleDrawable);
            }
        }
    }

    /**
     * Removing the portal key also clears latestPortalType, so the next portal is treated as a new
     * type.
     */
    private void removeDrawable(String drawableIdentifier) {
        boolean removed = false;
        if ("portalDrawableKey".equals(drawableIdentifier)) {
            latestPortalType = null;
        }
        // The identifier map entry is removed before the canvas is checked, so the entry is gone
        // even when the warning below is logged because the canvas or its marker layout is
        // missing.
        View view = mapDrawableMap.remove(drawableIdentifier);
        if (view != null) {
            viewMapDrawableMap.remove(view);
            PTRMapCanvas canvas = mapCanvas.get();
            if (canvas != null) {
                ViewGroup layout = canvas.getMarkerLayout();
                if (layout != null) {
                    layout.removeView(view);
                    removed = true;
                }
            }
        }
        if (!removed) {
            Plog.w("No view exist for given drawable with identifier = " + drawableIdentifier);
        }
    }

    /**
     * Counts as removed once the canvas has a path view, even if its path list was empty and
     * nothing was taken out.
     */
    private void removePath(String drawableIdentifier) {
        BasicPathView.DrawablePath pathView = lineDrawableMap.remove(drawableIdentifier);
        boolean removed = false;
        if (pathView != null) {
            pathDrawableMap.remove(pathView);
            PTRMapCanvas canvas = mapCanvas.get();
            if (canvas != null) {
                BasicPathView basicPathView = canvas.getBasicPathView();
                if (basicPathView != null) {
                    if (basicPathView.paths.size() != 0) {
                        basicPathView.paths.remove(pathView);
                        basicPathView.invalidate();
                    }
                    removed = true;
                }
            }
        }
        if (!removed) {
            Plog.w("No path exist for given drawable with.getIdentifier() = " + drawableIdentifier);
        }
    }

    /**
     * The pin's orientation and accuracy are updated with the canvas scale and rotation, falling
     * back to 1 and 0 without a canvas. A FADED location fades the pin to half opacity.
     */
    private void smoothMoveUserPosition(final CalculatedLocation location) {
        PinView pinView = userPinView;
        if (pinView != null) {
            PTRMapCanvas canvas = mapCanvas.get();
            float scale = canvas != null ? canvas.getScale() : 1.0f;
            PTRMapCanvas canvas2 = mapCanvas.get();
            pinView.updateOrientationAndAccuracy(location, scale, canvas2 != null ? canvas2.getRotationDegrees() : 0);
        }
        if (location.getState() == CalculatedLocation.LocationState.FADED) {
            PinView it = userPinView;
            if (it != null) {
                it.fadeTo(0.5f);
            }
        }
        // Adapts the interpolator's two-number callback to the float overload below by unboxing
        // each argument.
        class PositionUpdater extends Lambda implements Function2 {
            public PositionUpdater() {
                super(2);
            }

            @Override
            public Object invoke(Object object, Object object2) {
                invoke(((Number) object).floatValue(), ((Number) object2).floatValue());
                return Unit.INSTANCE;
            }

            /**
             * Each frame writes the interpolated point into the pin drawable, so the next
             * animation starts from wherever the pin last was. If hideUserPosition has cleared the
             * pin view, the frame only updates coordinates.
             */
            public final void invoke(float x, float y) {
                userPinDrawable.setX(x);
                userPinDrawable.setY(y);
                PinView userPinView = MapDrawableHandler.this.userPinView;
                if (userPinView != null) {
                    doRefreshMapDrawable(userPinDrawable, userPinView);
                }
            }
        }
        ;
        // For example, with the pin drawable at (10, 20) and a new location at (30, 40), the
        // interpolator runs from (10, 20) to (30, 40) and calls the updater on each step.
        float x = userPinDrawable.getX();
        float y = userPinDrawable.getY();
        float x2 = location.getX();
        float y2 = location.getY();
        PositionUpdater xyUpdateListener = new PositionUpdater();
        FloatPairInterpolatorExtKt.start(floatPairInterpolator, x, y, x2, y2, xyUpdateListener);
    }
    //endregion

    //region companion
    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The code above uses these same strings as literals, so changing a constant here does not
     * change the keys the handler actually uses.
     */
    public static final String portalHighlightKey = "portalDrawableKey";
    public static final String userPinDrawableKey = "userPinDrawableKey";
    public static final String destinationMarkerKey = "destinationMarkerKey";
    //endregion

}
