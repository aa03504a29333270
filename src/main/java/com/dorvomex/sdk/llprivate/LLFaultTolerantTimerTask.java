/*
 * Wraps a Kotlin callback as a java.util.TimerTask so it can be scheduled on a Timer. A TimerTask
 * that throws ends its Timer's thread and leaves the Timer unusable. For that reason run catches
 * every Throwable from the callback and only logs it through LLUtilKt.llLogFailure.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.util.TimerTask;

/**
 * Timer task that runs a callback and logs any failure instead of letting it propagate.
 */
public final class LLFaultTolerantTimerTask extends TimerTask {
    private final Function0<Unit> llFaultTolerantRun;

    public final Function0<Unit> getLlFaultTolerantRun() {
        return this.llFaultTolerantRun;
    }

    public LLFaultTolerantTimerTask(Function0<Unit> llFaultTolerantRun) {
        super();
        Intrinsics.checkNotNullParameter(llFaultTolerantRun, "llFaultTolerantRun");
        this.llFaultTolerantRun = llFaultTolerantRun;
    }

    @Override
    public void run() {
        try {
            this.llFaultTolerantRun.invoke();
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }
}
