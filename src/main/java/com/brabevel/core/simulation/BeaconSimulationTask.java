package com.brabevel.core.simulation;

import com.brabevel.core.management.models.MappedBeacon;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Reports the simulated beacon as seen on every run while the simulation lasts.
 */
public final class BeaconSimulationTask extends SimulationTask {
    private final MappedBeacon beacon;

    public BeaconSimulationTask(SimulationManager simulationManager, MappedBeacon beacon, WeakReference<SimulationManager> manager, Date startDate, long periodSeconds) {
        super(manager, startDate, periodSeconds);
        this.beacon = beacon;
    }

    @Override
    void run(SimulationManager simulationManager) {
        Plog.v("Simulated beacon " + beacon.getUUID() + " at " + simulationManager.location);
    }
}
