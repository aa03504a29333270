/*
 * Adapts a Kotlin no-argument callback to Runnable so it can be passed to any executor. Each run
 * invokes the callback once. Any Throwable it throws, Errors included, is handed to
 * LLUtilKt.llLogFailure and swallowed rather than rethrown.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

/**
 * Runs a callback and logs any failure instead of letting it propagate.
 */
public final class LLFaultTolerantRunnable implements Runnable {
    private final Function0<Unit> llFaultTolerantRunnable;

    public LLFaultTolerantRunnable(Function0<Unit> llFaultTolerantRunnable) {
        Intrinsics.checkNotNullParameter(llFaultTolerantRunnable, "llFaultTolerantRunnable");
        this.llFaultTolerantRunnable = llFaultTolerantRunnable;
    }

    public final Function0<Unit> getLlFaultTolerantRunnable() {
        return this.llFaultTolerantRunnable;
    }

    @Override
    public void run() {
        try {
            this.llFaultTolerantRunnable.invoke();
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }
}
