/*
 * Wraps a one-argument Kotlin lambda as a View click listener. Any Throwable from the lambda is
 * logged through llLogFailure and swallowed.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

final public class LLFaultTolerantClickListener implements View.OnClickListener {
    private final Function1<View, Unit> llFaultTolerantOnClick;

    public LLFaultTolerantClickListener(Function1<? super View, Unit> llFaultTolerantOnClick) {
        this.llFaultTolerantOnClick = (Function1<View,Unit>)llFaultTolerantOnClick;
    }

    public final Function1<View, Unit> getLlFaultTolerantOnClick() {
        return llFaultTolerantOnClick;
    }

    @Override
    public void onClick(View view) {
        try {
            // Unlike the bottom sheet callback there is no null check. A null lambda throws
            // NullPointerException here, which the catch logs like any other failure.
            llFaultTolerantOnClick.invoke(view);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
        }
    }
}
