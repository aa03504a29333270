package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.map.ui.internal.RotationUpdateListener;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.map.ui.internal.FloatInterpolator;
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.PathManager;
import com.brabevel.core.pathfinding.model.NodeBase;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.positioning.model.CalculatedLocation;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

/**
 * {@link MapTrackingModeCoordinator} is responsible from the functions regarding the {@link MapTrackingMode}s.
 * It uses a {@link PTRMapCanvas} to be able to rotate map, scroll it or change the level attributes.
 * It also uses a reference to {@link MapDataHandler} to be able to change the active level.
 */
public class MapTrackingModeCoordinator {

    /**
     * Time in milliseconds after a touch event during which the map does not follow the user.
     */
    public static final long TRACKING_INTERVAL = 1000;

    /**
     * The refresh period of 2000 ms means resolve(orientation) runs at most once every two seconds
     * on path updates, whatever the path update rate.
     */
    private static final long POI_FILTER_REFRESH_PERIOD = 2000;
    /**
     * Distances are compared with values from PathManager.getApproximateDistance, so this
     * threshold and the portal threshold share that method's unit.
     */
    private static final float MAP_ROTATION_NODE_DISTANCE_THRESHOLD = 2f;
    /**
     *  If any portal near, skip rotating the map
     */
    private static final float MAP_ROTATION_PORTAL_NODE_DISTANCE_THRESHOLD = 15f;
    /**
     * rotateMap drops any call that arrives within one second of the previous accepted call, even
     * when the heading changed.
     */
    private static final long MAP_ROTATE_PERIOD = TimeUnit.SECONDS.toMillis(1);

    /**
     * The path-following code reads the node at this index plus one, so a value of 0 targets the
     * second node of the path.
     */
    public static final int INITIAL_TRACKING_INDEX = 0;

    /**
     * Associated {@link PTRMapCanvas}
     */
    private final WeakReference<PTRMapCanvas> map;

    /**
     * Associated {@link MapDataHandler}
     */
    private final WeakReference<MapDataHandler> mapDataHandler;

    /**
     * {@link PoiViewClashResolver} to filter the {@link com.brabevel.core.map.widget.poi.PoiView}s
     * If the {@link MapTrackingMode} is tracks anything on mapView, filter should be called
     */
    private final WeakReference<PoiViewClashResolver> poiViewClashResolver;

    /**
     * {@link PathManager} used to measure the distance to path nodes
     */
    private final PathManager pathManager;

    /**
     * Current {@link MapTrackingMode}
     */
    private MapTrackingMode trackingMode = MapTrackingMode.NO_TRACKING;

    /**
     * Current {@link CalculatedLocation}
     */
    private CalculatedLocation userLocation;

    /**
     * Previous {@link CalculatedLocation}
     */
    private CalculatedLocation previousUserLocation;

    /**
     * A {@link FloatInterpolator} to smoothen the Rotation
     */
    private final FloatInterpolator rotationInterpolator = new FloatInterpolator(600);

    /**
     * Timestamp of the last touch event, used to pause tracking while the user interacts with the map
     */
    private long lastTouchTimestamp;

    /**
     * Latest map rotation timestamp
     */
    private long lastRotateTimestamp = 0;

    /**
     * Previous Heading value
     */
    private float previousHeading = 0f;

    /**
     * Last timestamp when {@link com.brabevel.core.map.widget.poi.PoiView}s are filtered.
     */
    private long lastPoiFilterTimestamp = -1;

    /**
     * Default Constructor
     *
     * @param map                  the map canvas
     * @param pathManager          path manager that provides path data
     * @param poiViewClashResolver resolver that filters the poi views
     * @param mapDataHandler       map data handler
     */
    public MapTrackingModeCoordinator(PTRMapCanvas map, PathManager pathManager, PoiViewClashResolver poiViewClashResolver, MapDataHandler mapDataHandler) {

        // The canvas, data handler and resolver are held weakly, so every use must tolerate a
        // cleared reference; the path manager is held strongly.
        this.map = new WeakReference<>(map);
        this.mapDataHandler = new WeakReference<>(mapDataHandler);
        this.poiViewClashResolver = new WeakReference<>(poiViewClashResolver);
        this.pathManager = pathManager;

        // set TouchListener to map to record last touch event
        map.setOnTouchListener((v, event) -> {

            // Every touch restarts the TRACKING_INTERVAL pause that handleLocationUpdate checks
            // before scrolling or rotating.
            lastTouchTimestamp = System.currentTimeMillis();

            // Returning the canvas's own result keeps its normal gesture handling, because this
            // listener replaces any touch listener set earlier.
            return map.onTouchEvent(event);
        });
    }

    /**
     * Calculates the bearing from the start point to the destination point
     *
     * @param x1        Start X coordinate
     * @param y1        Start Y coordinate
     * @param x2        Destination X coordinate
     * @param y2        Destination Y coordinate
     * @return Bearing angle in degrees
     */
    private int findOrientation(float x1, float y1, float x2, float y2) {
        // atan2 gives 0 degrees along +x; adding 90 makes 0 point along -y, and adding 360 keeps
        // the sum positive before the modulo. Example: (0,0) to (0,-5) gives -90 + 450 = 360, and
        // 360 % 360 = 0.
        final double offsetDegrees = 360.0 + 90.0;
        return (int) ((Math.toDegrees(Math.atan2((y2 - y1), (x2 - x1))) + offsetDegrees) % 360);
    }

    /**
     * Animates the map rotation towards the given heading, at most once per {@link #MAP_ROTATE_PERIOD}
     *
     * @param heading target heading in degrees
     */
    private void rotateMap(Integer heading) {

        final long now = System.currentTimeMillis();
        if (now - lastRotateTimestamp < MAP_ROTATE_PERIOD) {
            // do nothing, this is too frequent map rotation
            return;
        }
        // The timestamp is stored before the null checks, so a call with a null heading or a
        // cleared canvas still uses up the one-second slot.
        lastRotateTimestamp = now;

        if (heading != null) {
            PTRMapCanvas map = this.map.get();
            if (map != null) {

                // The heading saved by the previous rotation is always in [0, 360), because it is
                // stored only after normalisation.
                float oldHeading = previousHeading;

                float targetHeading = heading;

                /*
                 * Normalize the target heading to the range 0 to 360 degrees
                 */
                while (targetHeading >= 360f) {
                    targetHeading -= 360f;
                }
                while (targetHeading < 0f) {
                    targetHeading += 360f;
                }

                /*
                 * Shift the start heading so that the animation takes the shorter way
                 */
                if (oldHeading - targetHeading > 180f) {
                    // Example: going from 350 to 10 gives a difference of 340, so the start
                    // becomes -10 and the animation turns 20 degrees instead of 340.
                    oldHeading -= 360f;
                }
                else if (targetHeading - oldHeading > 180f) {
                    oldHeading += 360f;
                }

                // The normalised target is stored, not the shifted start, so the next call again
                // compares values in [0, 360).
                previousHeading = targetHeading;

                rotationInterpolator.start(oldHeading, targetHeading, new RotationUpdateListener(map));

                PoiViewClashResolver resolver = poiViewClashResolver.get();
                if (resolver != null) {
                    // In path tracking this resolve can run in addition to the throttled resolve
                    // in updateMapRotationForPath for the same orientation.
                    resolver.resolve(targetHeading);
                }
            }
        }
    }

    private boolean shouldFilterPoiViews() {

        final long now = System.currentTimeMillis();
        final boolean shouldFilter =
                lastPoiFilterTimestamp < 0 || now - lastPoiFilterTimestamp > POI_FILTER_REFRESH_PERIOD;

        if (shouldFilter) {
            // The timestamp moves only when filtering is allowed, so skipped calls do not push the
            // next allowed filter further away.
            lastPoiFilterTimestamp = now;
        }

        return shouldFilter;
    }

    private boolean shouldRotateMap(CalculatedLocation userLocation, NodeBase currentNode, int nodeCount) {

        /*
         * If user is very close to the first node, then do not rotate the map yet
         * Also, if any portal is too close, don't rotate yet
         */
        float userToFirstNodeDistance = pathManager.getApproximateDistance(userLocation, currentNode.getLocation());
        // The near-node check applies only when the path has more than two nodes; with two nodes
        // the map can still rotate toward the last node.
        if ((userToFirstNodeDistance < MAP_ROTATION_NODE_DISTANCE_THRESHOLD) && (nodeCount > 2)) {
            Plog.v("Don't rotate map because first node is too close");
            return false;
        } else if (currentNode.isPortalType() && (userToFirstNodeDistance < MAP_ROTATION_PORTAL_NODE_DISTANCE_THRESHOLD)) {
            Plog.v("Don't rotate map because portal is near");
            return false;
        }

        return true;
    }

    private void tryToDisplayCurrentUserLevel() {
        if (userLocation == null) {
            Plog.v("Current user location is null");
            return;
        }

        MapDataHandler mapDataHandler = this.mapDataHandler.get();
        if (mapDataHandler == null) {
            Plog.w("MapDataHandler is null. Can't change the level");
            return;
        }

        Level currentDisplayedLevel = mapDataHandler.getLevel();
        if (currentDisplayedLevel == null) {
            Plog.w("Current map level is null. Will update the map selection");
            // A null displayed level is treated as differing from the user's level, so the user's
            // level is set.
            mapDataHandler.set(userLocation.getLevel());
        } else if (!currentDisplayedLevel.equals(userLocation.getLevel())) {
            mapDataHandler.set(userLocation.getLevel());
        }
    }

    /**
     * @return Current {@link MapTrackingMode}
     */
    public MapTrackingMode getMapTrackingMode() {
        return trackingMode;
    }

    /**
     * To be called when location updated
     * Depending on current {@link MapTrackingMode} will change the attributes of the map
     */
    public void handleLocationUpdate(CalculatedLocation userPosition) {
        Plog.v("onPositionChange - trackingMode " + this.trackingMode);

        this.userLocation = userPosition;

        // The first received location is stored only once and never replaced afterwards.
        if (previousUserLocation == null) {
            // remember the first received location
            previousUserLocation = userPosition;
        }

        // do not track or rotate if user is touching the map
        final long tapToCenterDelay = System.currentTimeMillis() - lastTouchTimestamp;
        // An update arriving within one second of the last touch, the limit included, is ignored
        // by every tracking mode, so the user's scrolling is not overridden.
        final boolean tapDelayed = tapToCenterDelay <= TRACKING_INTERVAL;

        switch (trackingMode) {
            case LOCATION_TRACKING:
            // Path tracking only follows the position here; its rotation comes from
            // updateMapRotationForPath.
            case PATH_TRACKING:
                if (tapDelayed) {
                    return;
                }

                tryToDisplayCurrentUserLevel();

                PTRMapCanvas map = this.map.get();
                if (map != null) {
                    map.scrollTo(userPosition.getX(), userPosition.getY(), false, false);
                }
                break;
            case LOCATION_TRACKING_WITH_ROTATION:
                if (tapDelayed) {
                    return;
                }

                tryToDisplayCurrentUserLevel();

                map = this.map.get();
                if (map != null) {
                    map.scrollTo(userPosition.getX(), userPosition.getY(), false, false);
                }

                // The orientation is converted from radians and truncated to whole degrees before
                // the rotation throttle is applied.
                rotateMap((int) Math.toDegrees(userPosition.getOrientation()));

                break;
        }
    }

    /**
     * @param trackingMode {@link MapTrackingMode} to be set to current {@link MapTrackingModeCoordinator}
     */
    public void setMapTrackingMode(MapTrackingMode trackingMode) {
        Plog.v("Setting map trackingMode - " + trackingMode);

        Plog.d("Map Mode Updated. Previous Map Mode = " + this.trackingMode + " current trackingMode = " + trackingMode);

        // Setting the same mode again skips the canvas update and the resolver refresh.
        if (this.trackingMode == trackingMode) {
            Plog.v("Map trackingMode is already " + trackingMode + ". Won't take any actions");
            return;
        }

        this.trackingMode = trackingMode;
        PTRMapCanvas map;
        switch (trackingMode) {
            case NO_TRACKING:
                map = this.map.get();
                if (map != null) {
                    map.setRotational(false);
                }
                // Resetting the heading means the next rotation animates from 0.
                previousHeading = 0;
                break;
            case LOCATION_TRACKING:
                tryToDisplayCurrentUserLevel();

                map = this.map.get();
                if (map != null) {
                    map.setRotational(false);
                }
                previousHeading = 0;
                break;
            case LOCATION_TRACKING_WITH_ROTATION:
            case PATH_TRACKING:
                tryToDisplayCurrentUserLevel();

                map = this.map.get();
                if (map != null) {
                    map.setRotational(true);
                }
                // previousHeading is kept, so rotation resumes from the last animated heading.
                break;
        }

        PoiViewClashResolver resolver = poiViewClashResolver.get();
        if (resolver != null) {
            // The resolver is refreshed after every real mode change, including a change to
            // NO_TRACKING.
            resolver.resolve();
        }
    }

    /**
     * Updates the map this {@link MapTrackingModeCoordinator} is associated with in order to follow the new {@link Path}
     *
     * @param path {@link Path} to be followed
     */
    public void updateMapRotationForPath(Path path) {

        if (!MapTrackingMode.PATH_TRACKING.equals(trackingMode)) {
            // map should only rotate if MapTrackingMode is PATH_TRACKING.
            Plog.v("MapTrackingMode is not ["+MapTrackingMode.PATH_TRACKING+"]. No action to take on Path update." +
                    "Current trackingMode  [" + trackingMode + "]");
            return;
        }

        if ((path == null) || (path.getNodes().isEmpty())) {
            Plog.v("Cannot rotate map on path, Path is null or doesn't have any nodes");
            return;
        }

        if (userLocation == null) {
            Plog.v("User Location is null. Won't update the map on Path update!");
            return;
        }

        // This requires at least two nodes, so a shorter path is skipped here.
        if (path.getNodes().size() <= INITIAL_TRACKING_INDEX + 1) {
            Plog.v("Cannot rotate map on path, Path doesn't have enough nodes");
            return;
        }
        NodeBase currentNode = path.getNodes().get(INITIAL_TRACKING_INDEX+1);
        int nodeCount = path.getNodes().size();

        float userX = userLocation.getX();
        float userY = userLocation.getY();

        if (shouldRotateMap(userLocation, currentNode, nodeCount)) {

            int orientation = findOrientation(userX, userY, currentNode.getLocation().getX(), currentNode.getLocation().getY());

            // rotateMap may ignore this orientation because of its one-second limit, while the POI
            // filter below can still use it.
            rotateMap(orientation);

            // If not filtered for the last 2 seconds, apply the angle to users poi views
            if (shouldFilterPoiViews()) {
                PoiViewClashResolver resolver = poiViewClashResolver.get();
                if (resolver != null) {
                    resolver.resolve(orientation);
                }
            } else {
                Plog.v("Won't filter user PoiViews since it's filtered recently");
            }
        }
    }
}
