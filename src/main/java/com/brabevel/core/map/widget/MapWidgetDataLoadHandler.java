/*
 * Decides whether the map, POI, graph and wall content needed to show a venue, facility or level
 * is present, and tells registered listeners when it is, when loading fails, or when a timeout
 * passes. Each check() call tears down any earlier check and then runs doCheck on the class's own
 * executor. doCheck registers a DataManager listener, asks the DataManager to load the venue, and
 * tests availability right away. If data is missing, a delayed task on the same executor re-tests
 * after the timeout, while listener callbacks re-test whenever a relevant data type or level map
 * finishes. The active flag, the single stored DataManager listener and the executor queue are the
 * shared state that reset() clears.
 */
package com.brabevel.core.map.widget;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brabevel.core.util.AsyncDispatch;
import com.brabevel.core.graph.GraphManager;
import com.brabevel.core.util.NamedExecutor;
import com.brabevel.core.wall.WallManager;

import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.management.DataManager;
import com.brabevel.core.management.MapManager;
import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.models.ErrorMessage;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.PTRAdvertiserImpl;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.BooleanRef;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Use this to handle data state listeners for the [MapWidget]. Once check is called with a selection, it will determine if it has all data for that selection.
 * If not, it will start a timer for automatic promotion to its listeners
 *
 * Call [check] with a selection to start a data check
 */
public final class MapWidgetDataLoadHandler extends PTRAdvertiserImpl<MapWidgetDataLoadHandler.Listener> {

    /**
     * Single shared instance of the empty Companion.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Default wait before the delayed re-test reports a timeout.
     */
    private static final long DATA_LOAD_TIMEOUT_IN_SECONDS = 10;

    @NonNull
    private final DataManager dataManager;
    @NonNull
    private final MapManager mapManager;
    @NonNull
    private final PoiManager poiManager;
    @NonNull
    private final GraphManager graphManager;
    @NonNull
    private final WallManager wallManager;

    /**
     * Runs every check, every delayed timeout task and every listener notification, so cancelAll()
     * on it drops queued checks and timeouts together.
     */
    @NonNull
    final NamedExecutor executor;

    private final long timeoutInSeconds;

    /**
     * Set by doCheck on the executor and cleared only through reset(). It decides whether reset()
     * does any teardown.
     */
    @NonNull
    private final AtomicBoolean isDataCheckActive = new AtomicBoolean(false);

    /**
     * Guards dataManagerListener, which is replaced, removed and cleared from several paths.
     */
    @NonNull
    private final Object dataManagerListenerLock = new Object();

    /**
     * Holds at most one listener. A new check replaces it after reset() has removed the old one.
     */
    @Nullable
    private DataManager.Listener dataManagerListener;

    /**
     * Uses the default ten-second timeout.
     */
    public MapWidgetDataLoadHandler(
            @NonNull DataManager dataManager,
            @NonNull MapManager mapManager,
            @NonNull PoiManager poiManager,
            @NonNull GraphManager graphManager,
            @NonNull WallManager wallManager
    ) {
        this(dataManager, mapManager, poiManager, graphManager, wallManager, DATA_LOAD_TIMEOUT_IN_SECONDS);
    }

    /**
     * timeoutInSeconds is converted to milliseconds in doCheck and sets the wait before a
     * missing-data timeout is reported.
     */
    public MapWidgetDataLoadHandler(
            @NonNull DataManager dataManager,
            @NonNull MapManager mapManager,
            @NonNull PoiManager poiManager,
            @NonNull GraphManager graphManager,
            @NonNull WallManager wallManager,
            long timeoutInSeconds
    ) {
        // Each argument is checked at construction, so a null fails here with its parameter name
        // rather than later inside a callback.
        Intrinsics.checkNotNullParameter(dataManager, "dataManager");
        Intrinsics.checkNotNullParameter(mapManager, "mapManager");
        Intrinsics.checkNotNullParameter(poiManager, "poiManager");
        Intrinsics.checkNotNullParameter(graphManager, "graphManager");
        Intrinsics.checkNotNullParameter(wallManager, "wallManager");

        this.dataManager = dataManager;
        this.mapManager = mapManager;
        this.poiManager = poiManager;
        this.graphManager = graphManager;
        this.wallManager = wallManager;
        this.timeoutInSeconds = timeoutInSeconds;
        // The executor's name is String.valueOf of the class, that is "class " followed by the
        // fully qualified name.
        executor = new NamedExecutor(String.valueOf(MapWidgetDataLoadHandler.class), 10);
    }


    /**
     * Performs a check for the provided [venue], invoking [onSuccess] when the provided
     * [venue] is loaded.
     */
    public final synchronized void check(@NonNull final Venue venue) {
        Intrinsics.checkNotNullParameter(venue, "venue");
        // reset() only stops the previous check if its doCheck had already started. The following
        // cancelAll also drops a check or timeout that is queued but has not run yet.
        reset();
        executor.cancelAll();
        // The check runs on executor, not on the caller's thread. isDataCheckActive() stays false
        // until doCheck starts there.
        AsyncDispatch.post(executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                doCheck(new DataStateSelection(venue));
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Performs a check for the provided [facility], invoking [onSuccess] when the provided
     * [facility] is loaded.
     */
    public final synchronized void check(@NonNull final Facility facility) {
        Intrinsics.checkNotNullParameter(facility, "facility");
        // Same teardown and dispatch as the venue overload, with the selection built from the
        // facility.
        reset();
        executor.cancelAll();
        AsyncDispatch.post(executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                doCheck(new DataStateSelection(facility));
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Performs a check for the provided [level], invoking [onSuccess] when the provided
     * [level] is loaded.
     */
    public final synchronized void check(@NonNull final Level level) {
        Intrinsics.checkNotNullParameter(level, "level");
        // Same teardown and dispatch as the venue overload, with the selection built from the
        // level.
        reset();
        executor.cancelAll();
        AsyncDispatch.post(executor, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                doCheck(new DataStateSelection(level));
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Returns true from the moment doCheck begins until a success, a failure or a new check resets
     * it. A timeout leaves it true.
     */
    public final synchronized boolean isDataCheckActive() {
        return isDataCheckActive.get();
    }

    private final void doCheck(final DataStateSelection selection) {
        isDataCheckActive.set(true);
        // The listener is added before loadDataForVenue, so processing events fired by that load
        // reach it.
        final DataManager.Listener dataListener = getDataManagerListener(selection);
        dataManager.addListener(dataListener);
        dataManager.loadDataForVenue(selection.getVenue());

        // BooleanRef gives the delayed task a mutable holder it can write from inside the
        // anonymous class.
        final BooleanRef isDataAvailable = new BooleanRef();
        isDataAvailable.element = checkIsDataAvailableForSelection(selection);

        // If the data is already on hand, success goes out at once and no timeout is scheduled.
        if (isDataAvailable.element) {
            advertiseDataLoadSuccess(selection);
        } else {
            // With the default of 10 seconds this yields 10000 ms.
            long millis = TimeUnit.SECONDS.toMillis(timeoutInSeconds);
            AsyncDispatch.postDelayed(executor, millis, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    // A success from a listener callback resets the check and cancels this task,
                    // so it only runs if no callback found everything present. It still re-tests
                    // once before reporting a timeout.
                    isDataAvailable.element = checkIsDataAvailableForSelection(selection);
                    if (isDataAvailable.element) {
                        advertiseDataLoadSuccess(selection);
                    } else {
                        advertiseDataLoadTimedOut(selection);
                    }
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     *    - begin DataManager.Listener
     *        - A [DataType] may have finished management.
     *              - If it is one of the data types the map widget needs,
     *                   - on success: check if data availability is still ok
     *                   - if so, advertise data availability and reset
     *                   - on failure while online: advertise the failure and reset
     *                   - on failure while offline: ignore it until online data arrives
     *              - else, only log it
     *        - A map update for the selected level may have finished, handled the same way
     */
    private final DataManager.Listener getDataManagerListener(final DataStateSelection selection) {
        // Replaces the stored listener under the lock. The returned instance is the one doCheck
        // registers and the one that success, failure or reset later removes.
        synchronized (dataManagerListenerLock) {
            dataManagerListener = new DataManager.Listener() {
                @Override
                public void onDataManagerStartDataManagementForVenue(@NonNull Venue venue, boolean isAllowedToDownload) {
                    Intrinsics.checkNotNullParameter(venue, "venue");
                }

                @Override
                public void onDataManagerReadyForVenue(@NonNull Venue venue) {
                    Intrinsics.checkNotNullParameter(venue, "venue");

                }

                @Override
                public void onDataManagerBeginProcessingDataForVenue(@NonNull Venue venue, @NonNull DataType dataType, boolean isOnline) {
                    Intrinsics.checkNotNullParameter(venue, "venue");
                }

                @Override
                public void onDataManagerEndProcessingDataForVenue(@NonNull Venue venue, @NonNull DataType dataType, boolean isOnline, boolean isSuccess, @Nullable List<ErrorMessage> errorMessages) {
                    Intrinsics.checkNotNullParameter(venue, "venue");
                    Intrinsics.checkNotNullParameter(dataType, "dataType");

                    Plog.v("Data Type updated for venue = |" + venue + "|, DataType = " + dataType + ", isSuccessful = " + isSuccess + " ");
                    // Events for other venues are ignored, so a load for another venue cannot end
                    // this check.
                    if (!selection.checkMatches(venue)) {
                        Plog.v("Processed data for venue does not match the selection. Selection = |" + selection + "|, Venue = |" + venue + "|. DataType = " + dataType + "");
                        return;
                    }

                    // Only the data types the map widget needs to display are evaluated
                    int ordinal = dataType.ordinal();
                    boolean isDataTypeCrucialForWidget = ordinal == 0
                            || ordinal == 2
                            || ordinal == 6;
                    if (isDataTypeCrucialForWidget) {
                        if (isSuccess) {
                            // One type succeeding is not enough: all four stores are re-tested,
                            // and nothing is sent while any of them is still missing.
                            boolean isDataAvailable = checkIsDataAvailableForSelection(selection);

                            if (isDataAvailable) {
                                advertiseDataLoadSuccess(selection);
                            }
                        } else {

                            // An online failure ends the check with onError. An offline failure is
                            // only logged, so a later online result can still decide the outcome.
                            if (isOnline) {
                                notifyDataManagementFailed(dataType, selection);
                            } else {
                                Plog.w("Offline data management failed for data type " + dataType + ", selection = " + String.valueOf(selection) + ". Won't trigger data management failed until online data");
                            }
                        }

                    } else {
                        Plog.v("DataType processed = " + dataType + ", isSuccessful = " + isSuccess + ", isOnline = " + isOnline);
                    }
                }

                @Override
                public void onDataManagerCompleteAllForVenue(@NonNull Venue venue, boolean downloadAttempted, boolean successful, @Nullable List<ErrorMessage> errorMessages) {
                    Intrinsics.checkNotNullParameter(venue, "venue");
                }

                @Override
                public void onDataManagerBeginProcessingMapUpdateForVenue(@NonNull Venue venue, @NonNull Facility facility, @NonNull Level level, @NonNull DataType dataType, boolean isOnline) {
                    Intrinsics.checkNotNullParameter(venue, "venue");
                    Intrinsics.checkNotNullParameter(facility, "facility");
                    Intrinsics.checkNotNullParameter(level, "level");
                }

                @Override
                public void onDataManagerEndProcessingMapUpdateForVenue(@NonNull Venue venue, @NonNull Facility facility, @NonNull Level level, @NonNull DataType dataType, boolean isOnline, boolean isSuccess, @Nullable List<ErrorMessage> errorMessages) {
                    Intrinsics.checkNotNullParameter(venue, "venue");
                    Intrinsics.checkNotNullParameter(facility, "facility");
                    Intrinsics.checkNotNullParameter(level, "level");
                    // Map updates are filtered with checkMatches on the level, not the venue.
                    if(!selection.checkMatches(level)) {
                        Plog.v("Updated map for level does not match the selection. Selection = |" + selection + "|, Level = |" + level + "|");
                        return;
                    }

                    // A successful update triggers the full four-store test, the same as a crucial
                    // data type does.
                    if(isSuccess) {
                        boolean isDataAvailable = checkIsDataAvailableForSelection(selection);

                        if (isDataAvailable) {
                            advertiseDataLoadSuccess(selection);
                        }
                    } else {
                        // Failures here are always reported as DataType.Maps, whatever dataType
                        // the event carried and regardless of isOnline.
                        notifyDataManagementFailed(DataType.Maps, selection);
                    }
                }
            };

            return dataManagerListener;
        }

    }

    /**
     * Tests in the order map, POI, graph, wall and stops at the first missing one, so later stores
     * are neither queried nor logged. Example: with map present and POI missing, it returns false
     * after two lookups.
     */
    private final boolean checkIsDataAvailableForSelection(DataStateSelection selection) {
        if (!checkHasMapData(selection)) {
            return false;
        } else if (!checkHasPoiData(selection)) {
            return false;
        } else if (!checkHasGraphData(selection)) {
            return false;
        } else if (!checkHasWallData(selection)) {
            return false;
        }

        return true;
    }

    private final boolean checkHasGraphData(DataStateSelection selection) {
        // Graph, wall and POI content are checked for the whole venue, even when a facility or
        // level is selected.
        boolean hasData = graphManager.hasContentForVenue(selection.getVenue());
        Plog.v("Graph availability for selection |" + selection + "| is " + hasData);
        return hasData;
    }

    private final boolean checkHasWallData(DataStateSelection selection) {
        boolean hasData = wallManager.hasContentForVenue(selection.getVenue());
        Plog.v("Wall availability for selection |" + selection + "| is " + hasData);
        return hasData;
    }

    private final boolean checkHasPoiData(DataStateSelection selection) {
        boolean hasData = poiManager.hasContentForVenue(selection.getVenue());
        Plog.v("Poi availability for selection |" + selection + "| is " + hasData);
        return hasData;
    }

    private final boolean checkHasMapData(DataStateSelection selection) {
        boolean hasData;
        // A venue-only selection asks for venue-wide map content. A facility without a level uses
        // the tiles of the facility's first level, and a level uses its own index with the
        // facility's identifier. CollectionsKt.first throws if the facility has no levels.
        if (selection.getFacility() == null) {
            hasData = mapManager.hasContentForVenue(selection.getVenue(), true);
        } else {
            if (selection.getLevel() == null) {
                hasData = mapManager.hasTiles(selection.getFacility().getInternalIdentifier(), CollectionsKt.first(selection.getFacility().getLevels()).getIndex());
            } else {
                hasData = mapManager.hasTiles(selection.getFacility().getInternalIdentifier(), selection.getLevel().getIndex());
            }
        }

        Plog.v("Map availability for selection |" + selection + "| is " + hasData);
        return hasData;
    }

    private final void notifyDataManagementFailed(final DataType type, final DataStateSelection selection) {
        Plog.e("Data Management failed for type = |" + type + "|");
        // Unregisters the listener before reset(), so no further events reach it. reset() then
        // cancels the pending timeout and clears the stored listener if the check was still
        // active.
        synchronized (dataManagerListenerLock) {
            if(dataManagerListener != null) {
                dataManager.removeListener(dataManagerListener);
            }
        }

        reset();

        AsyncDispatch.advertise(this, new Function1<MapWidgetDataLoadHandler.Listener, Unit>() {
            @Override
            public Unit invoke(final MapWidgetDataLoadHandler.Listener listener) {
                Intrinsics.checkNotNullParameter(listener, "it");
                AsyncDispatch.forEachListener(executor, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // The failed type is wrapped in a one-element list, and the level passed
                        // is the selection's effective level.
                        listener.onError(selection, selection.getEffectiveLevel(), AsyncDispatch.singletonList(type));
                        return Unit.INSTANCE;
                    }
                });

                return Unit.INSTANCE;
            }
        });

    }


    /**
     *   This will trigger a [Listener.onTimeOut] with the first level of the first facility of the selected venue
     */
    private final void advertiseDataLoadTimedOut(final DataStateSelection selection) {
        // Unlike success and failure, this neither removes the listener nor resets. The check
        // stays active, so a later completed load can still advertise success.
        Plog.w("Data load timed out. Still loading after " + timeoutInSeconds + " seconds");
        AsyncDispatch.advertise(this, new Function1<MapWidgetDataLoadHandler.Listener, Unit>() {
            @Override
            public Unit invoke(final MapWidgetDataLoadHandler.Listener listener) {
                Intrinsics.checkNotNullParameter(listener, "it");
                AsyncDispatch.forEachListener(executor, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Picks the first level of the venue's first facility whatever was
                        // selected. get(0) throws if either list is empty.
                        listener.onTimeOut(selection.getVenue().getFacilities().get(0).getLevels().get(0));
                        return Unit.INSTANCE;
                    }
                });

                return Unit.INSTANCE;
            }
        });
    }

    private final void advertiseDataLoadSuccess(final DataStateSelection selection) {
        Plog.i("All data types to display map is available.");
        // Removal happens here as well as in reset(), because reset() skips teardown once the
        // active flag is already false, for example after a timeout followed by a new success.
        synchronized (dataManagerListenerLock) {
            if(dataManagerListener != null) {
                dataManager.removeListener(dataManagerListener);
            }
        }
        reset();
        AsyncDispatch.advertise(this, new Function1<MapWidgetDataLoadHandler.Listener, Unit>() {

            @Override
            public Unit invoke(final MapWidgetDataLoadHandler.Listener listener) {
                Intrinsics.checkNotNullParameter(listener, "it");
                AsyncDispatch.forEachListener(executor, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        // Chooses the most specific level available: the selected level, else the
                        // facility's first level, else the first level of the venue's first
                        // facility. Example: a facility selection with no level gets
                        // levels.get(0).
                        listener.onSuccess(
                            selection.getLevel() != null ?
                                selection.getLevel():
                                selection.getFacility() != null ?
                                        selection.getFacility().getLevels().get(0):
                                        CollectionsKt.first(CollectionsKt.first(selection.getVenue().getFacilities()).getLevels())
                        );
                        return Unit.INSTANCE;
                    }
                });

                return Unit.INSTANCE;
            }
        });

    }

    private final synchronized void reset() {
        // compareAndSet lets only one caller perform teardown per check. When the flag is already
        // false, nothing is cancelled or removed.
        if(isDataCheckActive.compareAndSet(true, false)) {
            executor.cancelAll();
            synchronized (dataManagerListenerLock) {
                if (dataManagerListener != null) {
                    dataManager.removeListener(dataManagerListener);
                    dataManagerListener = null;
                }
            }
        }
    }

    /**
     * Callbacks are delivered through AsyncDispatch with executor. onTimeOut can be followed by
     * onSuccess or onError for the same check, since a timeout does not end it.
     */
    public static interface Listener {
        public void onSuccess(@NonNull Level level);
        /**
         * failedDataTypes holds the single type whose processing failed.
         */
        public void onError(@NonNull DataStateSelection selection, @NonNull Level levelForMapWidget, @NonNull List<? extends DataType> failedDataTypes);
        public void onTimeOut(@NonNull Level levelForMapWidget);
    }

    /**
     * Holds no members. The public constructor taking a DefaultConstructorMarker only delegates to
     * the private one.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
