/*
 * Lifecycle Observer that forwards each value to a Kotlin lambda, logging any failure through
 * llLogFailure instead of throwing.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import androidx.lifecycle.Observer;

public final class LLFaultTolerantObserver<T> implements Observer<T> {
    private final Function1<T, Unit> llFaultTolerantOnChanged;

    public LLFaultTolerantObserver(Function1<? super T, Unit> llFaultTolerantOnChanged) {
        this.llFaultTolerantOnChanged = (Function1<T,Unit>)llFaultTolerantOnChanged;
    }

    public final Function1<T, Unit> getLlFaultTolerantOnChanged() {
        return llFaultTolerantOnChanged;
    }

    @Override
    public void onChanged(T throwable) {
        try {
            // A null value fails this check inside the try, so null updates are logged and the
            // lambda is never called with null.
            Intrinsics.checkNotNull(throwable);
            llFaultTolerantOnChanged.invoke(throwable);
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
