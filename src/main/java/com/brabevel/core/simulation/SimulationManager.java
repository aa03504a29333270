package com.brabevel.core.simulation;

import android.location.Location;

import com.brabevel.core.management.ConfigurationManager;

/**
 * Debug simulation: holds the configuration manager, the simulated device location and the
 * simulation tasks, which its scheduler runs.
 */
public final class SimulationManager {
    public final ConfigurationManager configurationManager;
    /**
     * Each run of the location task replaces this with that task's own Location.
     */
    public Location location;
    /**
     * One scheduler per manager. Its timer thread is a daemon, so it does not keep the process
     * alive.
     */
    public final TaskScheduler taskScheduler = new TaskScheduler();
    public LocationSimulationTask locationTask;
    public SimulationTickTask tickTask;
    public BeaconSimulationTask beaconTask;

    public SimulationManager(ConfigurationManager configurationManager, Location location) {
        this.configurationManager = configurationManager;
        this.location = location;
    }
}
