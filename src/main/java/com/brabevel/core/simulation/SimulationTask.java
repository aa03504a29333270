/*
 * Base for timer-driven simulation tasks. On each run it gets the manager from the weak reference
 * and passes it to the subclass's run, or it cancels the task once the manager has been collected.
 * TaskScheduler reads startDate and periodSeconds when it schedules the task.
 */
package com.brabevel.core.simulation;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.TimerTask;

/**
 * A repeating simulation task; it holds its manager weakly and stops once the manager is gone.
 */
public abstract class SimulationTask extends TimerTask {
    final WeakReference<SimulationManager> manager;
    final Date startDate;
    final long periodSeconds;

    SimulationTask(WeakReference<SimulationManager> manager, Date startDate, long periodSeconds) {
        this.manager = manager;
        this.startDate = startDate;
        this.periodSeconds = periodSeconds;
    }

    @Override
    public final void run() {
        SimulationManager simulationManager = manager.get();
        if (simulationManager == null) {
            cancel();
        } else {
            run(simulationManager);
        }
    }

    abstract void run(SimulationManager simulationManager);
}
