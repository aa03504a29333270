/*
 * Logs, on each run, the whole seconds since startDate.
 */
package com.brabevel.core.simulation;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Logs each simulation tick with the time since the simulation started.
 */
public final class SimulationTickTask extends SimulationTask {
    public SimulationTickTask(WeakReference<SimulationManager> manager, Date startDate, long periodSeconds) {
        super(manager, startDate, periodSeconds);
    }

    @Override
    void run(SimulationManager simulationManager) {
        // Integer division truncates, so 90,999 ms since start logs as 90 s.
        Plog.v("Simulation tick, " + (System.currentTimeMillis() - startDate.getTime()) / 1000 + " s");
    }
}
