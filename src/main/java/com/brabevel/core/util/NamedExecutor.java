package com.brabevel.core.util;

import android.os.Process;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One named background thread, at the given Android thread priority, running tasks in order.
 */
public class NamedExecutor extends ScheduledThreadPoolExecutor {

    public NamedExecutor(final String name, final int threadPriority) {
        super(1, runnable -> new Thread(() -> {
            // The priority is set inside the new thread, because setThreadPriority applies to the
            // calling thread.
            Process.setThreadPriority(threadPriority);
            runnable.run();
        }, name));
    }

    public void executeDelayed(long delayMillis, Runnable task) {
        schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Drops every task not yet started.
     */
    public void cancelAll() {
        // A task already running still finishes. Delayed tasks waiting in the queue are dropped as
        // well.
        getQueue().clear();
    }
}
