/*
 * Wraps a two-argument Kotlin lambda as a View focus-change listener. A null lambda ignores
 * events, and failures are logged and swallowed.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class LLFaultTolerantOnFocusChangeListener implements View.OnFocusChangeListener {
    private final Function2<View, Boolean, Unit> llFaultTolerantOnFocusChange;

    public LLFaultTolerantOnFocusChangeListener(Function2<? super View, ? super Boolean, Unit> llFaultTolerantOnFocusChange) {
        this.llFaultTolerantOnFocusChange = (Function2<View, Boolean, Unit>)llFaultTolerantOnFocusChange;
    }

    @Override
    public void onFocusChange(View view, boolean z) {
        try {
            if (llFaultTolerantOnFocusChange != null) {
                // The focus flag z is boxed to Boolean for the lambda along with the view.
                llFaultTolerantOnFocusChange.invoke(view, z);
            }
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }
}
