/*
 * Drives the map fragment's UI from one path-finding session at a time. A session passed to
 * setPathSession gets the shared session listener. Its path updates become map drawables, a
 * destination marker, route header directions and tracking mode changes, and when it ends they are
 * removed again. Almost all UI work is posted as tasks on the handler's own executor, and each
 * task re-reads the fragment from a weak reference. currentPathSession marks the active session,
 * and a session set while another is active waits in updatedPathSession until
 * handlePathFindingEnded starts it. saveState and restoreState carry the destination through a
 * Bundle, either as a POI identifier or as a parcelable location.
 */
package com.brabevel.core.map.widget.mapview;

import android.os.Bundle;

import com.brabevel.core.util.NamedExecutor;
import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.map.ui.PTRFloatingActionButton;
import com.brabevel.core.map.ui.SimpleDrawable;
import com.brabevel.core.map.widget.drawable.MapDrawableHandler;
import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler;
import com.brabevel.core.map.widget.path.PathSessionListenerImpl;
import com.brabevel.core.map.widget.path.PathUpdate;
import com.brabevel.core.map.widget.path.PathUpdateListener;
import com.brabevel.core.map.widget.poi.PoiDetailView;
import com.brabevel.core.map.widget.route.RouteHeaderView;
import com.brabevel.core.map.widget.util.internal.MapViewExtKt;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.PathManager;
import com.brabevel.core.pathfinding.model.NodeBase;
import com.brabevel.core.pathfinding.session.PathSession;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.positioning.model.Location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;

/**
 * Implements PathUpdateListener and is handed to PathSessionListenerImpl as itself, so session
 * events reach onPathUpdated.
 */
public class MapPathHandler implements PathUpdateListener {

    /**
     * Key written by saveState when the destination is a Poi; restoreState checks it first.
     */
    private static final String BUNDLE_DESTINATION_POI_IDENTIFIER = "BUNDLE_DESTINATION_POI_IDENTIFIER";

    /**
     * Key written by saveState for any other destination; restoreState reads it only when the POI
     * key is absent.
     */
    private static final String BUNDLE_DESTINATION_LOCATION = "BUNDLE_DESTINATION_LOCATION";

    private final PathManager pathManager;

    private final PoiManager poiManager;

    /**
     * Runs every UI task this handler posts; cancelExecutor cancels its tasks through cancelAll.
     */
    private final NamedExecutor executor;

    /**
     * Held weakly so the handler does not keep the fragment alive. Each task calls get() again and
     * skips its step when the fragment is gone.
     */
    private final WeakReference<PTRMapFragment> mapViewFragment;

    /**
     * Set synchronously in updateViewOnPathSessionStart and cleared to null when a session ends or
     * is removed; non-null is what hasActiveSession reports.
     */
    private PathSession currentPathSession;

    // Session to start once the aborted current session has ended
    PathSession updatedPathSession;

    /**
     * One listener instance is shared by every session. It is added in doSetPathSession and
     * removed when the session ends, and removeCurrentPathSession uses its id as the drawable
     * identifier to clear.
     */
    private final PathSessionListenerImpl pathSessionListener;

    /**
     * Overwritten only when a new destination is a Poi, so a non-POI session keeps the previous
     * value. handlePathFindingEnded uses it to unhighlight the destination.
     */
    private Poi destinationPoi;

    /**
     * Checked by setPathSession before doing anything, and by handlePathFindingEnded before
     * starting a pending session.
     */
    private boolean isEnabled;

    public static final Companion Companion = new Companion(null);

    /**
     * Holds no members; the DefaultConstructorMarker overload only delegates to the private
     * constructor.
     */
    public static final class Companion {
        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * The executor is created before the listener because the listener receives both this handler
     * and that executor.
     */
    public MapPathHandler(PTRMapFragment fragment, PathManager pathManager, PoiManager poiManager) {
        Intrinsics.checkNotNullParameter(fragment, "mapFragment");
        Intrinsics.checkNotNullParameter(pathManager, "pathManager");
        Intrinsics.checkNotNullParameter(poiManager, "poiManager");
        this.pathManager = pathManager;
        this.poiManager = poiManager;
        this.mapViewFragment = new WeakReference<>(fragment);
        String tag = String.valueOf(MapPathHandler.class);
        this.executor = new NamedExecutor(tag, 10);
        this.pathSessionListener = new PathSessionListenerImpl(this, executor);
        this.isEnabled = true;
    }

    /**
     * Attaches the listener before updating the view. Because updateViewOnPathSessionStart sets
     * currentPathSession synchronously, hasActiveSession is already true when this returns, even
     * though the view changes still run later as tasks.
     */
    final void doSetPathSession(PathSession pathSession) {
        pathSession.addListener(this.pathSessionListener);
        updateViewOnPathSessionStart(pathSession);
        Location destination = pathSession.getDestination();
        Poi poi = (destination instanceof Poi ? (Poi) destination : null);
        if (poi != null) {
            this.destinationPoi = poi;
        }
    }

    /**
     * Undoes everything a session put on the map, as one executor task. Identifier is the path
     * drawable's id, which the PathUpdated branch sets to the pathId. For example, a session drawn
     * as "p1" that is aborted with pathId "p1" has drawable "p1" removed here, along with the
     * marker and the portal drawable.
     */
    private void handlePathFindingEnded(String identifier) {
        AsyncDispatch.execute(this.executor, new Function0() {

            public void doInvoke() {
                PTRMapFragment fragment = mapViewFragment.get();
                if (fragment != null) {
                    MapDrawableHandler drawableHandler = fragment.getMapDrawableHandler$PointrSDK_productRelease();
                    if (drawableHandler != null) {
                        drawableHandler.removeMapDrawableByIdentifier(identifier);
                    }
                }

                PTRMapFragment fragment2 = mapViewFragment.get();
                if (fragment2 != null) {
                    MapDrawableHandler drawableHandler2 = fragment2.getMapDrawableHandler$PointrSDK_productRelease();
                    if (drawableHandler2 != null) {
                        drawableHandler2.removeMapDrawableByIdentifier("destinationMarkerKey");
                    }
                }

                PTRMapFragment fragment3 = mapViewFragment.get();
                if (fragment3 != null) {
                    MapDrawableHandler dmapDrawableHandler3 = fragment3.getMapDrawableHandler$PointrSDK_productRelease();
                    if (dmapDrawableHandler3 != null) {
                        dmapDrawableHandler3.removeMapDrawableByIdentifier("portalDrawableKey");
                    }
                }

                PTRMapFragment mapFragment = mapViewFragment.get();
                if (mapFragment != null) {
                    PTRMapTrackingModeHandler mapTrackingModeHandler = mapFragment.getMapTrackingModeHandler$PointrSDK_productRelease();
                    if (mapTrackingModeHandler != null) {
                        mapTrackingModeHandler.handlePathFindingStopped();
                    }
                }
                PTRMapFragment fragment5 = mapViewFragment.get();
                if (fragment5 != null) {
                    RouteHeaderView routeHeaderView = fragment5.getRouteHeaderView$PointrSDK_productRelease();
                    if (routeHeaderView != null) {
                        routeHeaderView.hide();
                    }
                }

                // Unhighlights the last POI destination recorded by doSetPathSession.
                if (destinationPoi != null) {
                    PTRMapFragment fragment6 = mapViewFragment.get();
                    if (fragment6 != null) {
                        fragment6.unhighlightMapDrawable(destinationPoi);
                    }
                }

                PTRMapFragment fragment6 = mapViewFragment.get();
                if (fragment6 != null) {
                    MapViewExtKt.showMapViewComponents(fragment6);
                }

                // Detaches the listener before clearing the session, so the ended session sends no
                // further updates to this handler.
                PathSession currentPathSession2 = getCurrentPathSession();
                if (currentPathSession2 != null) {
                    currentPathSession2.removeListener(pathSessionListener);
                }
                setCurrentPathSession(null);
                // The pending session is consumed once so a later end does not restart it
                PathSession pendingSession = updatedPathSession;
                updatedPathSession = null;
                // After setEnabled(false), a pending session is dropped here instead of being
                // started.
                if (pendingSession != null && isEnabled$PointrSDK_productRelease()) {
                    doSetPathSession(pendingSession);
                }
            }

            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * The tracking-mode start is posted for every destination. currentPathSession is assigned
     * before the type check, so a non-POI session still counts as active but leaves the FAB, POI
     * detail and route header as they are. This is also called for PathSessionStarted, which
     * resets currentPathSession to the session reported in the update.
     */
    private void updateViewOnPathSessionStart(PathSession pathSession) {
        AsyncDispatch.execute(this.executor, new Function0() {
            public void doInvoke() {
                PTRMapFragment fragment = mapViewFragment.get();
                if (fragment != null) {
                    PTRMapTrackingModeHandler trackModeHandler = fragment.getMapTrackingModeHandler$PointrSDK_productRelease();
                    if (trackModeHandler != null) {
                        trackModeHandler.handlePathFindingStarted();
                    }
                }
            }

            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        });
        this.currentPathSession = pathSession;
        if (!(pathSession.getDestination()
                instanceof Poi)) {
            Plog.v("PathSession destination is not of type " + String.valueOf(Poi.class) + ". Won't update view");
            return;
        }
        AsyncDispatch.execute(this.executor, new Function0() {
            public void doInvoke() {
                // For POI destinations, hides the tracking mode button and POI detail view and
                // shows the route header; handlePathFindingEnded hides the header again.
                PTRMapFragment mapFragment = mapViewFragment.get();
                if (mapFragment != null) {
                    PTRFloatingActionButton fab = mapFragment.getMapTrackingModeButton$PointrSDK_productRelease();
                    if (fab != null) {
                        fab.hide();
                    }
                }

                PTRMapFragment fragment2 = mapViewFragment.get();
                if (fragment2 != null) {
                    PoiDetailView poiDetailView = fragment2.getPoiDetailView$PointrSDK_productRelease();
                    if (poiDetailView != null) {
                        poiDetailView.hide(false);
                    }
                }
                PTRMapFragment fragment3 = mapViewFragment.get();
                if (fragment3 != null) {
                    RouteHeaderView routeHeaderView = fragment3.getRouteHeaderView$PointrSDK_productRelease();
                    if (routeHeaderView != null) {
                        routeHeaderView.show();
                    }
                }
            }

            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        });
    }

    public void cancelExecutor() {
        this.executor.cancelAll();
    }

    public final PathSession getCurrentPathSession() {
        return this.currentPathSession;
    }

    /**
     * True from the moment a session's view start begins until its end or removal clears
     * currentPathSession.
     */
    public boolean hasActiveSession() {
        return this.currentPathSession != null;
    }

    public final boolean isEnabled$PointrSDK_productRelease() {
        return this.isEnabled;
    }

    /**
     * Routes each kind of PathUpdate. PathUpdated and DestinationReached post their own task,
     * while PathSessionStarted and the Failed or Aborted cases call helpers that post tasks
     * themselves. Update kinds not listed here are ignored.
     */
    @Override
    public void onPathUpdated(final PathUpdate pathUpdate, final String pathId) {
        Intrinsics.checkNotNullParameter(pathUpdate, "pathUpdate");
        Intrinsics.checkNotNullParameter(pathId, "pathId");
        if (pathUpdate instanceof PathUpdate.PathSessionStarted) {
            updateViewOnPathSessionStart(((PathUpdate.PathSessionStarted) pathUpdate).getSession());
        } else if (pathUpdate instanceof PathUpdate.PathUpdated) {
            AsyncDispatch.execute(this.executor, new Function0() {

                public void doInvoke() {
                    ((PathUpdate.PathUpdated) pathUpdate).getPath().setIdentifier(pathId);
                    PTRMapFragment fragment = mapViewFragment.get();
                    if (fragment != null) {
                        MapDrawableHandler mapDrawableHandler = fragment.getMapDrawableHandler$PointrSDK_productRelease();
                        if (mapDrawableHandler != null) {
                            mapDrawableHandler.addMapDrawable(((PathUpdate.PathUpdated) pathUpdate).getPath());
                        }
                    }
                    PTRMapFragment fragment2 = mapViewFragment.get();
                    if (fragment2 != null) {
                        MapTrackingModeCoordinator trackingModeCoordinator = fragment2.getMapTrackingModeCoordinator$PointrSDK_productRelease();
                        if (trackingModeCoordinator != null) {
                            trackingModeCoordinator.updateMapRotationForPath(((PathUpdate.PathUpdated) pathUpdate).getPath());
                        }
                    }
                    PTRMapFragment fragment3 = mapViewFragment.get();
                    if (fragment3 != null) {
                        RouteHeaderView routeHeaderView = fragment3.getRouteHeaderView$PointrSDK_productRelease();
                        if (routeHeaderView != null) {
                            routeHeaderView.updateNextDirection(((PathUpdate.PathUpdated) pathUpdate).getPath().getDirections());
                        }
                    }
                    // The path drawable and directions are already updated at this point; the
                    // checks below affect only the destination marker.
                    NodeBase destinationNode = ((PathUpdate.PathUpdated) pathUpdate).getPath().getLastNode();
                    Location location = destinationNode != null ? destinationNode.getLocation() : null;
                    if (location != null) {
                        PTRMapFragment fragment6 = mapViewFragment.get();
                        // If the fragment is gone, this check is skipped, but the marker is then
                        // never added because fragment4 is also null. For example, with the
                        // destination on level 2 and level 1 displayed, the method logs and
                        // returns without a marker.
                        if (fragment6 != null && !Intrinsics.areEqual(location.getLevel(), fragment6.getCurrentLevel())) {
                            StringBuilder sb2 = new StringBuilder(70);
                            sb2.append("Destination is not in currently displayed facility&level. Will draw once the displayed map data matches destination node").append("Currently displayed level = [").append(fragment6.getCurrentLevel()).append(',').append("destination level = ");
                            sb2.append(location.getLevel());
                            Plog.v(sb2.toString());
                            return;
                        }
                        // Uses the fixed id "destinationMarkerKey", so each update replaces or
                        // re-adds the same marker, and handlePathFindingEnded removes it by that
                        // id.
                        SimpleDrawable simpleDrawable = new SimpleDrawable();
                        simpleDrawable.setIdentifier("destinationMarkerKey");
                        simpleDrawable.setRotatable(true);

                        NodeBase lastNode = ((PathUpdate.PathUpdated) pathUpdate).getPath().getLastNode();
                        if (lastNode != null) {
                            simpleDrawable.setX(lastNode.getLocation().getX());
                            simpleDrawable.setY(lastNode.getLocation().getY());
                            PTRMapFragment fragment4 = mapViewFragment.get();
                            if (fragment4 != null) {
                                MapDrawableHandler mapDrawableHandler2 = fragment4.getMapDrawableHandler$PointrSDK_productRelease();
                                if (mapDrawableHandler2 != null) {
                                    mapDrawableHandler2.addMapDrawable(simpleDrawable);
                                }
                            }
                        }
                    }
                }

                public Object invoke() {
                    doInvoke();
                    return Unit.INSTANCE;
                }
            });
        } else if (pathUpdate instanceof PathUpdate.PathFailed || pathUpdate instanceof PathUpdate.PathAborted) {
            handlePathFindingEnded(pathId);
        } else if (pathUpdate instanceof PathUpdate.DestinationReached) {
            // The cleanup is reached in two hops: this task runs first, and handlePathFindingEnded
            // then posts its own task.
            AsyncDispatch.execute(this.executor, new Function0() {

                public void doInvoke() {
                    Plog.v("Destination Reached");
                    handlePathFindingEnded(pathId);
                }

                public Object invoke() {
                    doInvoke();
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Detaches the listener and clears the session without calling abort on it. The full cleanup
     * is only posted from here, and it runs with currentPathSession already cleared by this task.
     */
    public void removeCurrentPathSession() {
        AsyncDispatch.submit(this.executor, new Function0() {
            public void doInvoke() {
                PathSession pathSession = getCurrentPathSession();
                if (pathSession != null) {
                    pathSession.removeListener(pathSessionListener);
                }
                handlePathFindingEnded(pathSessionListener.getId());
                setCurrentPathSession(null);
            }

            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Restores after a 300 ms delay. A POI identifier takes precedence over a stored location. The
     * POI is looked up in the fragment's current venue, so no fragment or no venue means nothing
     * is restored, and a null bundle restores nothing either. Restored sessions go through
     * setPathSession, so the isEnabled check and the abort rules still apply.
     */
    public void restoreState(final Bundle bundle) {
        AsyncDispatch.executeDelayed(this.executor, 300L, new Function0() {

            private final Bundle savedBundle = bundle;

            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }

            public void doInvoke() {
                String poiId = savedBundle != null ? savedBundle.getString(BUNDLE_DESTINATION_POI_IDENTIFIER) : null;
                if (poiId == null) {
                    Location poiLocation = savedBundle != null ? (Location) savedBundle.getParcelable(BUNDLE_DESTINATION_LOCATION) : null;
                    if (poiLocation != null) {
                        PathSession pathSession = pathManager.startPathSession(AsyncDispatch.toPathDestination(poiLocation));
                        if (pathSession != null) {
                            setPathSession(pathSession);
                            return;
                        }
                        return;
                    }
                    return;
                }

                PTRMapFragment mapFragment = mapViewFragment.get();
                if (mapFragment != null) {
                    Venue currentVenue = mapFragment.getCurrentVenue();
                    if (currentVenue != null) {
                        Poi poi = poiManager.getPoiByIdentifier(currentVenue, poiId);
                        if (poi != null) {
                            PathSession pathSession = pathManager.startPathSession(new PoiContainer(poi));
                            if (pathSession != null) {
                                setPathSession(pathSession);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Writes nothing when there is no current session, and exactly one of the two keys otherwise.
     */
    public void saveState(Bundle bundle) {
        Intrinsics.checkNotNullParameter(bundle, "bundle");
        PathSession pathSession = this.currentPathSession;
        if (pathSession != null){
            Location destination = pathSession.getDestination();
            if (destination instanceof Poi) {
                bundle.putString(BUNDLE_DESTINATION_POI_IDENTIFIER, ((Poi) destination).getIdentifier());
            } else {
                // Non-POI destinations are stored as a Parcelable Location, which restoreState
                // turns back into a path destination.
                bundle.putParcelable(BUNDLE_DESTINATION_LOCATION, destination);
            }
        }
    }

    /**
     * Plain setter: it neither adds nor removes the listener and touches no view.
     */
    public final void setCurrentPathSession(PathSession pathSession) {
        this.currentPathSession = pathSession;
    }

    /**
     * The flag is set before the removal is posted, so the pending-session check in
     * handlePathFindingEnded already sees false. Setting true only reopens setPathSession; it
     * restarts nothing.
     */
    public final void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        if (!enabled) {
            Plog.v("Stoping active path finding session since path finding is disabled");
            removeCurrentPathSession();
        }
    }

    /**
     * If no session is active, the new one starts directly. Otherwise the current session is
     * aborted and the new one is parked until the abort's end handling starts it. Example: with A
     * active, setting B calls A.abort() and stores B; setting C before A ends calls A.abort()
     * again and C replaces B, so only C starts.
     */
    public void setPathSession(final PathSession pathSession) {
        Intrinsics.checkNotNullParameter(pathSession, "pathSession");
        AsyncDispatch.submit(this.executor, new Function0() {
            public void doInvoke() {
                if (!isEnabled$PointrSDK_productRelease()) {
                    Plog.v("PathFinding is disabled. Won't take any action");
                    return;
                }
                // Built up front but invoked only when no session is active; in the other case
                // doSetPathSession runs later from handlePathFindingEnded.
                Function0<Unit> block = new Function0() {
                    public void doInvoke() {
                        doSetPathSession(pathSession);
                    }

                    public Object invoke() {
                        doInvoke();
                        return Unit.INSTANCE;
                    }
                };
                PathSession currentPathSession = getCurrentPathSession();
                if (currentPathSession != null) {
                    currentPathSession.abort();
                    updatedPathSession = pathSession;
                } else {
                    block.invoke();
                }
            }

            public Object invoke() {
                doInvoke();
                return Unit.INSTANCE;
            }
        });
    }
}
