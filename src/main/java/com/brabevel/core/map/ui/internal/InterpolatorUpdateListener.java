/*
 * Callback that receives each interpolated x and y pair from FloatPairInterpolator.
 */
package com.brabevel.core.map.ui.internal;

public interface InterpolatorUpdateListener {
   void onUpdate(float x, float y);
}
