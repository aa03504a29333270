/*
 * Adapts a two-argument Kotlin function to InterpolatorUpdateListener so FloatPairInterpolator can
 * be started with a lambda; each update passes the interpolated x and y, boxed as Float, straight
 * to the updater.
 */
package com.brabevel.core.map.ui.internal;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FloatPairInterpolatorExtKt {
   public static final void start(FloatPairInterpolator interpolator, float previousX, float previousY, float currentX, float currentY,
                                  Function2<? super Float, ? super Float, Unit> updater) {
      InterpolatorUpdateListener updateListener = new InterpolatorUpdateListener() {
         @Override
         public void onUpdate(float currentX, float currentY) {
            updater.invoke(currentX, currentY);
         }
      };
      interpolator.start(previousX, previousY, currentX, currentY, updateListener);
   }
}
