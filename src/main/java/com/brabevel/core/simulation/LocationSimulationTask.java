package com.brabevel.core.simulation;

import android.location.Location;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Keeps the manager's simulated location at the given one, stamped with the time of each run.
 */
public final class LocationSimulationTask extends SimulationTask {
    private final Location location;

    public LocationSimulationTask(WeakReference<SimulationManager> manager, Location location, Date startDate, long periodSeconds) {
        super(manager, startDate, periodSeconds);
        this.location = location;
    }

    @Override
    void run(SimulationManager simulationManager) {
        // The same Location object is stamped and stored on each run, so the manager and this task
        // share one instance.
        location.setTime(System.currentTimeMillis());
        simulationManager.location = location;
    }
}
