package com.brabevel.core.simulation;

import java.util.Timer;

/**
 * Runs each simulation task from its start date every period seconds.
 */
public final class TaskScheduler {
    private final Timer timer = new Timer("SimulationTasks", true);

    public void schedule(SimulationTask task) {
        // A period of 0 makes the timer throw. A period of 5 s runs every 5000 ms.
        timer.scheduleAtFixedRate(task, task.startDate, task.periodSeconds * 1000L);
    }
}
