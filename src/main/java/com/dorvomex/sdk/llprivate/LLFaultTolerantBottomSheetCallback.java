/*
 * Adapts two Kotlin lambdas to BottomSheetBehavior's slide and state-change callbacks. Anything
 * either lambda throws is passed to llLogFailure and not rethrown into the bottom sheet machinery.
 * Either lambda may be null, and that event is then ignored.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class LLFaultTolerantBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    private final Function2<View, Float, Unit> llFaultTolerantOnSlide;
    private final Function2<View, Integer, Unit> llFaultTolerantOnStateChanged;

    public LLFaultTolerantBottomSheetCallback(Function2<? super View, ? super Float, Unit> llFaultTolerantOnSlide, Function2<? super View, ? super Integer, Unit> llFaultTolerantOnStateChanged) {
        // The unchecked casts only narrow the wildcard function types; generics are erased, so no
        // runtime check happens here.
        this.llFaultTolerantOnSlide = (Function2<View, Float, Unit>)llFaultTolerantOnSlide;
        this.llFaultTolerantOnStateChanged = (Function2<View, Integer, Unit>)llFaultTolerantOnStateChanged;
    }

    @Override
    public void onSlide(View view, float value) {
        try {
            if (llFaultTolerantOnSlide != null) {
                // The float offset is boxed to Float for the Kotlin function type.
                llFaultTolerantOnSlide.invoke(view, value);
            }
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }

    @Override
    public void onStateChanged(View view, int i) {

        try {
            if (llFaultTolerantOnStateChanged != null) {
                // The state int is boxed to Integer before the lambda sees it.
                llFaultTolerantOnStateChanged.invoke(view, i);
            }
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
        }
    }
}
