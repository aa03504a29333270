/*
 * Runs the given Kotlin lambda at once inside its constructor, logging and swallowing any
 * Throwable; the new object keeps no state.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class LLFaultTolerantLambda {
    public LLFaultTolerantLambda(Function0<Unit> llFaultTolerantLambda) {
        try {
            llFaultTolerantLambda.invoke();
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
