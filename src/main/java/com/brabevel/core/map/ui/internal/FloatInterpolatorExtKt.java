/*
 * Lets Kotlin callers start a FloatInterpolator with a lambda, by wrapping the updater in a
 * ValueUpdateListener that forwards each interpolated value.
 */
package com.brabevel.core.map.ui.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class FloatInterpolatorExtKt {
   public static final void start(FloatInterpolator interpolator, float previousValue, float currentValue,
                                  Function1<? super Float, Unit> updater) {
      ValueUpdateListener updateListener = new ValueUpdateListener() {
         @Override
         public void onUpdate(float currentVal) {
            updater.invoke(currentVal);
         }
      };
      interpolator.start(previousValue, currentValue, updateListener);
   }
}
