/*
 * Holds the SDK's one instance around a native engine: the constructor creates the engine in the
 * app's files directory, and start() wraps each native manager handle in its Java class, builds
 * the interaction manager with a BLE scanner and advertiser set from the global configuration,
 * starts connectivity reporting and only then starts the engine. From there the engine calls
 * onStateChanged, which passes each state to the registered PointrListeners. Each manager getter
 * returns null until start() has run; getPathManager is the one that builds its manager on demand.
 */
package com.brabevel.core.management;

import android.content.Context;
import android.location.Location;

import lib.connectivity.ConnectivityProxy;

import com.brabevel.core.simulation.SimulationManager;
import com.brabevel.core.augmentedreality.ARController;
import com.brabevel.core.configuration.InteractionManagerConfiguration;
import com.brabevel.core.connectivity.PTRConnectivityCoordinator;
import com.brabevel.core.crashlogging.CrashHandler;
import com.brabevel.core.graph.GraphManager;
import com.brabevel.core.graph.impl.GraphManagerImpl;
import com.brabevel.core.feature.FeatureAvailabilityCoordinator;
import com.brabevel.core.interaction.InteractionManager;
import com.brabevel.core.interaction.ble.BluetoothSanityCoordinator;
import com.brabevel.core.interaction.ble.advertiser.BleDeviceAdvertiser;
import com.brabevel.core.interaction.ble.model.AdvertiserConfig;
import com.brabevel.core.interaction.ble.model.BleConfig;
import com.brabevel.core.interaction.ble.scanner.BleDeviceScanner;
import com.brabevel.core.interaction.ble.scanner.ScanScheduler;
import com.brabevel.core.interaction.impl.InteractionManagerImpl;
import com.brabevel.core.management.interfaces.PointrListener;
import com.brabevel.core.management.internal.ConfigurationManagerImpl;
import com.brabevel.core.management.internal.DataManagerImpl;
import com.brabevel.core.management.internal.GeofenceManagerImpl;
import com.brabevel.core.management.internal.PoiManagerImpl;
import com.brabevel.core.management.internal.PositionManagerImpl;
import com.brabevel.core.management.internal.UserManagerImpl;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.PathManager;
import com.brabevel.core.pathfinding.internal.PathManagerImpl;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;
import com.brabevel.core.util.PTRAdvertiserImpl;
import com.brabevel.core.venue.VenueFacilityManager;
import com.brabevel.core.venue.VenueFacilityManagerImpl;
import com.brabevel.core.wall.WallManager;
import com.brabevel.core.wall.impl.WallManagerImpl;

/**
 * Entry point of the SDK. {@link #with(Context)} makes the one instance, {@link #start()} starts
 * the native engine and the parts around it; the managers are there from then on. Listeners are
 * told of every state the engine reports.
 */
public final class Pointr {

    static {
        // Loads the native library when the class is first used, before any native method below
        // can be called; the Impl classes load it as well, and loading an already loaded library
        // again does nothing.
        System.loadLibrary("multiplatform");
    }

    /**
     * The engine sends states as ints, and getState and onStateChanged turn an int n into
     * values()[n], so these constants must stay in the engine's order; a number outside 0 to 5
     * throws ArrayIndexOutOfBoundsException.
     */
    public enum State {
        OFF,
        IDLE,
        ONLINE,
        CONFIG,
        VALIDATED,
        RUNNING
    }

    /**
     * Written only by with(), under the class lock; getPointr reads it without taking the lock.
     */
    private static Pointr pointr;

    private final Context context;

    /**
     * Handle to the native engine, made once in the constructor; every native call here takes it,
     * and the manager handles come from it.
     */
    private final CppSharedPtr nativePtr;

    private final PTRAdvertiserImpl<PointrListener> listeners = new PTRAdvertiserImpl<>();

    /**
     * Set at the top of start(), before any part is built; getPathManager checks it before asking
     * the engine for its manager.
     */
    private boolean started;

    private PTRConnectivityCoordinator connectivityCoordinator;

    /**
     * Java wrappers of the native managers; each stays null until start() fills it.
     */
    private VenueFacilityManager venueFacilityManager;
    private MapManager mapManager;
    private WallManager wallManager;
    private GraphManager graphManager;
    private PoiManager poiManager;
    private DataManager dataManager;
    private ConfigurationManager configurationManager;
    private PositionManager positionManager;
    private GeofenceManager geofenceManager;
    private UserManager userManager;
    private PathManager pathManager;
    private InteractionManager interactionManager;
    private ARController arController;
    /** The debug beacon simulation; made by {@link #start()}. */
    public SimulationManager simulationManager;

    /**
     * Creates the native engine with the given directory for its files; called only by the
     * constructor.
     */
    private static native CppSharedPtr create0(String filesDirectory);

    /**
     * Called last in start(), once every wrapper, the interaction manager and connectivity exist,
     * since the running engine starts the interaction manager.
     */
    private native void start0(CppSharedPtr nativePtr);

    private native int getState0(CppSharedPtr nativePtr);

    /**
     * This and the getters below each return a handle to one native manager, which start() or
     * getPathManager wraps in its Java class.
     */
    private native CppSharedPtr getVenueFacilityManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getMapManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getWallManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getGraphManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getPoiManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getDataManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getConfigurationManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getPositionManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getGeofenceManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getUserManager0(CppSharedPtr nativePtr);

    /**
     * Its handle goes to the PTRConnectivityCoordinator made in start(), not to a manager field.
     */
    private native CppSharedPtr getNetworkCoordinator0(CppSharedPtr nativePtr);

    private native CppSharedPtr getPathManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getInteractionManager0(CppSharedPtr nativePtr);

    private native CppSharedPtr getARController0(CppSharedPtr nativePtr);

    private Pointr(Context context) {
        // Keeps the application context rather than the one passed, so an Activity handed to
        // with() is not held for the life of the singleton.
        this.context = context.getApplicationContext();
        this.nativePtr = create0(this.context.getFilesDir().getPath());
    }

    /**
     * Makes the SDK's one instance on the first call; later calls return it.
     */
    public static synchronized Pointr with(Context context) {
        // Only the first call's context is used; the contexts of later calls are ignored.
        if (pointr == null) {
            pointr = new Pointr(context);
        }
        return pointr;
    }

    /**
     * The instance made by {@link #with(Context)}, or null before.
     */
    public static Pointr getPointr() {
        return pointr;
    }

    /**
     * Starts crash logging, the managers, the connectivity reports and then the engine, whose
     * states reach the listeners; the running engine starts the interaction manager. A second
     * call only logs.
     */
    public synchronized void start() {
        if (started) {
            Plog.v("Pointr is already started. State = " + getState());
            return;
        }
        started = true;

        new CrashHandler(context).start2();

        // Each wrapper takes its manager's handle from the engine; configurationManager and
        // userManager must exist before the simulation and the interaction manager below, which
        // take them.
        venueFacilityManager = new VenueFacilityManagerImpl(getVenueFacilityManager0(nativePtr));
        mapManager = new MapManagerImpl(getMapManager0(nativePtr));
        wallManager = new WallManagerImpl(getWallManager0(nativePtr));
        graphManager = new GraphManagerImpl(getGraphManager0(nativePtr));
        poiManager = new PoiManagerImpl(getPoiManager0(nativePtr));
        dataManager = new DataManagerImpl(getDataManager0(nativePtr));
        configurationManager = new ConfigurationManagerImpl(getConfigurationManager0(nativePtr));
        positionManager = new PositionManagerImpl(getPositionManager0(nativePtr));
        geofenceManager = new GeofenceManagerImpl(getGeofenceManager0(nativePtr));
        userManager = new UserManagerImpl(getUserManager0(nativePtr));
        arController = new ARController(getARController0(nativePtr));
        // The simulation gets the configuration manager and a Location with provider "simulation"
        // and no coordinates set.
        simulationManager = new SimulationManager(configurationManager, new Location("simulation"));

        // The engine starts (and, in mode ALWAYS_OFF, stops) the interaction manager once running.
        InteractionManagerConfiguration interactions =
                configurationManager.getGlobalConfiguration().getInteractionManagerConfiguration();
        // The BLE settings are read from the global configuration once, here, and handed to
        // BleConfig and AdvertiserConfig; the scanner gets its own ScanScheduler for its scan
        // periods, and the beacon service and device-id characteristic UUIDs go to both scanner
        // and advertiser.
        interactionManager = new InteractionManagerImpl(getInteractionManager0(nativePtr), context,
                configurationManager, userManager, new FeatureAvailabilityCoordinator(),
                new BluetoothSanityCoordinator(interactions),
                new BleDeviceScanner(context, new ScanScheduler(context), new BleConfig(
                        interactions.getBluetoothServiceUuidBeacon(),
                        interactions.getBluetoothServiceUuidServiceAdvertisingIos(),
                        interactions.getBluetoothServiceUuidCharDeviceId(),
                        interactions.getBluetoothServiceUuidCharRssiAtOneMeter(),
                        interactions.getDeviceScannerScanDurationAndroid(),
                        interactions.getDeviceScannerSilenceDurationAndroid(),
                        interactions.getDeviceScannerSanityCycleThresholdAndroid(),
                        interactions.getGattConnectionReadFailureCount(),
                        interactions.getGattDiscoveryFailureCount())),
                new BleDeviceAdvertiser(context, new AdvertiserConfig(
                        interactions.getBluetoothServiceUuidBeacon(),
                        interactions.getBluetoothServiceUuidServiceAdvertisingAndroid(),
                        interactions.getBluetoothServiceUuidCharDeviceId(),
                        interactions.getDeviceAdvertiseDurationAndroid(),
                        interactions.getDeviceAdvertiseSilenceDurationAndroid(),
                        interactions.getDeviceAdvertiseSanityCycleThresholdAndroid())));

        // Connectivity reporting starts before start0, so it is in place when the engine begins.
        connectivityCoordinator = new PTRConnectivityCoordinator(getNetworkCoordinator0(nativePtr), new ConnectivityProxy(context));
        connectivityCoordinator.start();

        start0(nativePtr);
    }

    public State getState() {
        // Maps the engine's int through the enum order: 0 gives OFF, 5 gives RUNNING.
        return State.values()[getState0(nativePtr)];
    }

    public void addListener(PointrListener listener) {
        listeners.addListener(listener);
    }

    public void removeListener(PointrListener listener) {
        listeners.removeListener(listener);
    }

    /**
     * Called by the engine with each new state.
     */
    @JniAccess
    private void onStateChanged(int stateOrdinal) {
        // Uses the same mapping as getState, so 3 arrives as CONFIG; each listener is then called
        // in turn on the thread the engine calls from, so a slow listener delays the rest.
        State state = State.values()[stateOrdinal];
        Plog.v("Pointr state = " + state);
        for (PointrListener listener : listeners.listeners) {
            listener.onStateUpdated(state);
        }
    }

    /**
     * These getters take no lock and return the field as it stands: null before start(), the
     * wrapper after.
     */
    public VenueFacilityManager getVenueFacilityManager() {
        return venueFacilityManager;
    }

    public MapManager getMapManager() {
        return mapManager;
    }

    public WallManager getWallManager() {
        return wallManager;
    }

    public GraphManager getGraphManager() {
        return graphManager;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    public ConfigurationManager getConfigurationManager() {
        return configurationManager;
    }

    public PositionManager getPositionManager() {
        return positionManager;
    }

    public GeofenceManager getGeofenceManager() {
        return geofenceManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public InteractionManager getInteractionManager() {
        return interactionManager;
    }

    public ARController getArController() {
        return arController;
    }

    /**
     * Made on the first call after {@link #start()}; null before.
     */
    public synchronized PathManager getPathManager() {
        // Before start() this returns null and tries again on the next call; after it, the first
        // call builds the wrapper and each later call returns that same instance.
        if (pathManager == null && started) {
            pathManager = new PathManagerImpl(getPathManager0(nativePtr));
        }
        return pathManager;
    }
}
