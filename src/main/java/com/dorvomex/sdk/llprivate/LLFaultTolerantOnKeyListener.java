/*
 * Adapts a Kotlin lambda that returns Boolean to View.OnKeyListener. Its result is the listener's
 * answer to whether the key event was handled.
 */
package com.dorvomex.sdk.llprivate;

import android.view.KeyEvent;
import android.view.View;

import kotlin.jvm.functions.Function3;

public final class LLFaultTolerantOnKeyListener implements View.OnKeyListener {
    private final Function3<View, Integer, KeyEvent, Boolean> llFaultTolerantOnKey;

    public LLFaultTolerantOnKeyListener(Function3<? super View, ? super Integer, ? super KeyEvent, Boolean> llFaultTolerantOnKey) {
        this.llFaultTolerantOnKey = (Function3<View, Integer, KeyEvent,Boolean>)llFaultTolerantOnKey;
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        try {
            if (this.llFaultTolerantOnKey != null) {
                // Unboxing happens inside the try, so a null Boolean result throws, is logged, and
                // ends at the false below.
                return this.llFaultTolerantOnKey.invoke(view, i, keyEvent).booleanValue();
            }
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
        // Reached when the lambda is null or failed, reporting the key event as not handled.
        return false;
    }
}
