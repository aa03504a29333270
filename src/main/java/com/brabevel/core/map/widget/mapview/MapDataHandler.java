/*
 * Keeps the map canvas in step with the selected venue, facility and level. A level chosen through
 * set, or restored from a Bundle, is recorded as pending, and updateMap draws it only when the
 * MapManager reports tiles for it. Otherwise it waits until onMapManagerChangedMap reports a
 * change for the same venue, facility and level. Drawing reads the background bitmap, size and
 * detail levels, then a task on the handler's executor rebuilds the canvas, commits the level and
 * notifies the registered callbacks. The stopped flag, guarded by the handler's monitor, decides
 * whether MapManager callbacks are queued and whether start registers the handler.
 */
package com.brabevel.core.map.widget.mapview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevelManager;
import com.qozix.tileview.tiles.TileCanvasViewGroup;
import com.qozix.tileview.widgets.ZoomPanLayout;

import com.brabevel.core.util.NamedExecutor;
import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.management.MapManager;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.venue.VenueFacilityManager;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MapDataHandler implements MapManager.Listener {
    private static final String BUNDLE_CURRENT_LEVEL = "BUNDLE_CURRENT_LEVEL";
    private static final String BUNDLE_FACILITY_ID = "BUNDLE_FACILITY_ID";
    public static final Companion Companion = new Companion(null);
    /**
     * Held weakly, as are the resources; updateMap and its posted task skip their work once either
     * reference has been cleared.
     */
    private final WeakReference<PTRMapCanvas> mapCanvas;
    private final MapManager mapManager;
    /**
     * Callbacks told of each newly drawn level; the set is read or changed only inside tasks given
     * to executor.
     */
    private final HashSet<Function1<Level, Unit>> mapFacilityAndLevelUpdatedSet;
    private final WeakReference<Resources> resources;
    private final VenueFacilityManager venueFacilityManager;
    private Venue venue = null;
    private Facility facility = null;
    /**
     * The level last drawn on the canvas; only setLevel changes it.
     */
    private Level level = null;
    /**
     * A requested level whose drawing is still waiting for tiles; setLevel clears it as soon as
     * any level is drawn.
     */
    private Level failedLevel = null;
    private final NamedExecutor executor = new NamedExecutor(String.valueOf(MapDataHandler.class), 10);
    /**
     * Guarded by this object's monitor; when true, start does not register with the MapManager and
     * onMapManagerChangedMap queues nothing.
     */
    private boolean stopped = false;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public MapDataHandler(MapManager mapManager, VenueFacilityManager venueFacilityManager, PTRMapCanvas mapCanvas, Resources resources) {
        this.mapManager = mapManager;
        this.venueFacilityManager = venueFacilityManager;
        this.mapFacilityAndLevelUpdatedSet = new HashSet<>();
        this.mapCanvas = new WeakReference<>(mapCanvas);
        this.resources = new WeakReference<>(resources);
    }

    /**
     * Besides recording the pending level, a non-null level moves facility and venue to that
     * level's. This lets updateMap look up tiles for the new facility and lets
     * onMapManagerChangedMap compare against it. Null only clears the pending level.
     */
    private final void setFailedLevel(Level level) {
        if (level != null) {
            Facility facility = level.getFacility();
            this.facility = facility;
            this.venue = facility != null ? facility.getVenue() : null;
        }
        this.failedLevel = level;
    }

    /**
     * Works in two stages: tile data is read from the MapManager on the calling thread, and the
     * canvas is changed in a task posted to executor.
     */
    private final void updateMap(final Level level) {
        Facility facility = this.facility;
        int internalIdentifier;
        if (facility != null) {
            internalIdentifier = facility.getInternalIdentifier();
        } else {
            internalIdentifier = PositioningTypes.INVALID_FACILITY;
        }
        // Without tiles the level stays pending in failedLevel and is drawn once the MapManager
        // reports a change for it.
        if (!this.mapManager.hasTiles(internalIdentifier, level.getIndex())) {
            Plog.i("Content for current level [" + level + "] and facility [" + internalIdentifier
                    + "] is not available. Update will apply in onMapManagerChangedMap. \n");
            return;
        }
        Plog.v("Map will update for facility = " + internalIdentifier + " and level = " + level);
        Resources resources = this.resources.get();
        if (resources == null) {
            Plog.v("Resources reference is cleared, won't take any action");
            return;
        }
        Bitmap mapImage = this.mapManager.getMapImage(internalIdentifier, level.getIndex());
        final BitmapDrawable drawable = new BitmapDrawable(resources, mapImage);
        final List mapWidthHeight = this.mapManager.getMapWidthHeight(internalIdentifier, level.getIndex());
        Iterable<Integer> zoomLevels = this.mapManager.getZoomLevels(internalIdentifier, level.getIndex());
        // The capacity is derived from the zoom-level count and raised to at least 16, so for
        // example a result of 4 becomes 16.
        int capacity = AsyncDispatch.mapCapacity(AsyncDispatch.collectionSizeOrDefault(zoomLevels, 10));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        // Detail levels are keyed by their scale, which is the zoom level divided by 1000
        final Map<Float, Object> detailLevelMap = new LinkedHashMap<>(initialCapacity);
        for (Integer zoomLevel : zoomLevels) {
            // Each scale maps to a list of facility id, level index and zoom level; for example
            // zoom level 500 on level index 2 gives key 0.5 with [facilityId, 2, 500].
            detailLevelMap.put(zoomLevel.intValue() / 1000.0F,
                    CollectionsKt.listOf(new Integer[]{internalIdentifier, level.getIndex(), zoomLevel}));
        }
        AsyncDispatch.post(this.executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                PTRMapCanvas canvas = MapDataHandler.this.mapCanvas.get();
                if (canvas != null) {
                    ViewGroup tileCanvasViewGroup = canvas.getTileCanvasViewGroup();
                    if (tileCanvasViewGroup != null) {
                        tileCanvasViewGroup.setBackground(drawable);
                    }
                    DetailLevelManager detailLevelManager = canvas.getDetailLevelManager();
                    if (detailLevelManager != null) {
                        // Drops the previous level's detail levels so that only the new level's
                        // scales are registered below.
                        detailLevelManager.detailLevels.clear();
                        detailLevelManager.resetCurrentDetailLevel();
                    }
                    TileCanvasViewGroup tiles = canvas.getTileCanvasViewGroup();
                    if (tiles != null) {
                        // Stops pending rendering and forgets the old level's tiles before the
                        // canvas is resized.
                        tiles.cancelRender();
                        tiles.tilesInViewport.clear();
                        tiles.drawnTiles.clear();
                        tiles.invalidate();
                    }
                    // Element 0 of the list is the width and element 1 the height.
                    int width = ((Number) mapWidthHeight.get(0)).intValue();
                    canvas.setSize(width, ((Number) mapWidthHeight.get(1)).intValue());
                    canvas.setMinimumScaleMode(ZoomPanLayout.MinimumScaleMode.FIT);
                    for (Map.Entry<Float, Object> entry : detailLevelMap.entrySet()) {
                        canvas.addDetailLevel(entry.getKey().floatValue(), entry.getValue());
                    }
                    TileCanvasViewGroup updatedTiles = canvas.getTileCanvasViewGroup();
                    DetailLevelManager updatedDetailLevelManager = canvas.getDetailLevelManager();
                    // Loads tiles for whatever detail level the manager treats as current after
                    // the new detail levels were added.
                    updatedTiles.updateTileSet(updatedDetailLevelManager.currentDetailLevel);
                    // Commits the level only after the canvas is rebuilt; this also clears
                    // failedLevel and refreshes facility and venue.
                    MapDataHandler.this.setLevel(level);
                    for (Function1<Level, Unit> listener : MapDataHandler.this.mapFacilityAndLevelUpdatedSet) {
                        // The level is re-read for every callback, and a null value throws
                        // NullPointerException instead of being passed on.
                        Level currentLevel = MapDataHandler.this.getLevel();
                        if (currentLevel == null) {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                        listener.invoke(currentLevel);
                    }
                }
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * The addition runs as an executor task rather than on the calling thread, like the removal
     * and the notification loop.
     */
    public final void addFacilityAndLevelUpdatedListener(final Function1<? super Level, Unit> listener) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                HashSet hashSet;
                hashSet = MapDataHandler.this.mapFacilityAndLevelUpdatedSet;
                hashSet.add(listener);
            }
        });
    }

    public final Facility getFacility() {
        return this.facility;
    }

    public final Level getLevel() {
        return this.level;
    }

    public final Venue getVenue() {
        return this.venue;
    }

    @Override
    public void onMapManagerChangedMap(final Venue venue, final Facility facility, final Level level, DataType dataType, boolean userChangedLevel) {
        synchronized (this) {
        if (this.stopped) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                Plog.v(new StringBuilder().append("Map updated for \n venue = ").append(venue.getInternalIdentifier()).append(", facility = ").append(facility.getInternalIdentifier()).append(" level = ").append(level).append(' ').toString());
                // Only a change for the venue and facility currently held is acted on, and then
                // only if its level is the drawn one or the pending one. Everything else is logged
                // and ignored.
                if (venue.hasSameInternalIdentifier(MapDataHandler.this.getVenue()) && facility.hasSameInternalIdentifier(MapDataHandler.this.getFacility())) {
                    if (Intrinsics.areEqual(MapDataHandler.this.getLevel(), level)) {
                        MapDataHandler.this.updateMap(level);
                        return;
                    }
                    if (Intrinsics.areEqual(MapDataHandler.this.failedLevel, level)) {
                        MapDataHandler.this.updateMap(level);
                        return;
                    }
                }
                StringBuilder builder = new StringBuilder().append("ignoring map update. Current data is \n").append("VenueId = ");
                builder.append(MapDataHandler.this.getVenue());
                builder.append(", facilityId = ");
                builder.append(MapDataHandler.this.getFacility());
                builder.append(", level = ");
                builder.append(MapDataHandler.this.getLevel());
                builder.append(" \n");
                builder.append("Updated data is \n");
                builder.append("VenueId = ");
                builder.append(venue.getInternalIdentifier());
                builder.append(", facilityId = ");
                builder.append(facility.getInternalIdentifier());
                builder.append(", level = ");
                builder.append(level);
                Plog.d(builder.toString());
            }
        });
        }
    }

    public final void removeFacilityAndLevelUpdatedListener(final Function1<? super Level, Unit> listener) {
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                HashSet hashSet;
                hashSet = MapDataHandler.this.mapFacilityAndLevelUpdatedSet;
                hashSet.remove(listener);
            }
        });
    }

    /**
     * A null bundle leaves state unchanged. A saved facility id equal to INVALID_FACILITY restores
     * nothing. A valid id whose facility is unknown, or has no levels, only logs a warning.
     * Otherwise the saved level is looked up and passed to set.
     */
    public final void restoreState(Bundle bundle) {
        if (bundle == null) {
            Plog.v("There is state to restore since persisted bundle is null");
            return;
        }
        int invalidFacility = PositioningTypes.INVALID_FACILITY;
        Integer facilityId = Integer.valueOf(bundle.getInt(BUNDLE_FACILITY_ID, invalidFacility));
        if (!(facilityId.intValue() != invalidFacility)) {
            facilityId = null;
        }
        Object restored = null;
        if (facilityId != null) {
            int invalidLevel = PositioningTypes.INVALID_LEVEL;
            int levelIndex = bundle.getInt(BUNDLE_CURRENT_LEVEL, invalidLevel);
            final Facility facility = this.venueFacilityManager.getFacility(facilityId.intValue());
            if (facility == null) {
                Plog.w("No facility found for facilityInternalIdentifier [" + facilityId.intValue() + ']');
            } else {
                List<Level> levels = facility.getLevels();
                if (!levels.isEmpty()) {
                    if (levelIndex == invalidLevel) {
                        Plog.v("Previous level was invalid. Falling back to first level for facility [" + facilityId.intValue() + "]");
                        set(levels.get(0));
                    } else {
                        Level found = null;
                        Iterator<Level> iterator = levels.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            Level candidate = iterator.next();
                            // Levels are matched by getIndex, not by position in the list; with
                            // indexes [-1, 0, 1] and a saved index 1, the third level is chosen.
                            if (candidate.getIndex() == levelIndex) {
                                found = candidate;
                                break;
                            }
                        }
                        // Falls back to the first level when the saved index is no longer present
                        Function0<Level> firstLevel = new Function0<Level>() {
                            @Override
                            public final Level invoke() {
                                return (Level) facility.getLevels().get(0);
                            }
                        };
                        if (found == null) {
                            found = firstLevel.invoke();
                        }
                        set(found);
                    }
                } else {
                    Plog.w("Level list empty for facility [" + facility + ']');
                }
            }
            // Set for every valid facility id, even when the facility was missing or had no
            // levels, so only an invalid id leaves it null for the fallback below.
            restored = Unit.INSTANCE;
        }
        AsyncDispatch.orDefault(restored, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Plog.v("Previous displayed facility value is invalid. Map won't be displayed on init");
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Writes the sentinel values when nothing is held, and restoreState reads these back as no
     * facility or as the first level. The facility can belong to a pending level rather than the
     * drawn one, because setFailedLevel also sets it.
     */
    public final void saveState(Bundle bundle) {
        Facility facility = this.facility;
        bundle.putInt(BUNDLE_FACILITY_ID, facility != null ? facility.getInternalIdentifier() : PositioningTypes.INVALID_FACILITY);
        Level level = this.level;
        bundle.putInt(BUNDLE_CURRENT_LEVEL, level != null ? level.getIndex() : PositioningTypes.INVALID_LEVEL);
    }

    /**
     * Does nothing if the level equals the drawn one; otherwise the level becomes pending and
     * drawing is attempted.
     */
    public final void set(final Level level) {
        AsyncDispatch.run(this.executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                Plog.v(new StringBuilder().append("Selected level updated. Level = ").append(level).toString());
                if (!Intrinsics.areEqual(MapDataHandler.this.getLevel(), level)) {
                    MapDataHandler.this.setFailedLevel(level);
                    MapDataHandler.this.updateMap(level);
                }
                return Unit.INSTANCE;
            }
        });
    }

    public final void setFacility(Facility facility) {
        this.facility = facility;
    }

    /**
     * Derives facility and venue from the level, overwriting any values given through setFacility
     * or setVenue.
     */
    public final void setLevel(Level level) {
        this.level = level;
        this.facility = level != null ? level.getFacility() : null;
        Facility facility = this.facility;
        this.venue = facility != null ? facility.getVenue() : null;
        setFailedLevel(null);
    }

    public final void setVenue(Venue venue) {
        this.venue = venue;
    }

    /**
     * Registration with the MapManager happens in an executor task rather than on the calling
     * thread.
     */
    public final void start() {
        synchronized (this) {
            this.stopped = false;
        }
        this.executor.execute(new Runnable() {
            @Override
            public final void run() {
                MapManager mapManager;
                mapManager = MapDataHandler.this.mapManager;
                synchronized (MapDataHandler.this) {
                    if (!MapDataHandler.this.stopped) {
                        mapManager.addListener(MapDataHandler.this);
                    }
                }
            }
        });
    }

    /**
     * The listener is removed, and a queued start no longer adds it; a later start adds it again.
     */
    public final void stop() {
        synchronized (this) {
            // Holding the monitor also makes onMapManagerChangedMap calls that arrive meanwhile
            // wait, after which they see stopped and return.
            this.stopped = true;
            this.mapManager.removeListener(this);
        }
    }

    /**
     * Shuts the executor down once the handler is no longer used.
     */
    public final void release() {
        this.executor.shutdown();
    }
}
