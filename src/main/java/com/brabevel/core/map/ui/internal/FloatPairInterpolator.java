/*
 * Animates a pair of floats linearly from previous to current values on the main thread, reporting
 * each step to an InterpolatorUpdateListener. start records the endpoints and start time and posts
 * this Runnable. run then reposts itself every 16 ms until the elapsed fraction reaches 1. Calling
 * start again or cancel drops any pending frame first.
 */
package com.brabevel.core.map.ui.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.animation.LinearInterpolator;

public final class FloatPairInterpolator implements Runnable {

    private float currentY;
    private float previousX;
    private InterpolatorUpdateListener listener;
    private float previousY;
    private final int durationInMillis;
    private float currentX;
    private long start;
    private final Handler mainHandler;
    private final LinearInterpolator interpolator;

    // Defaults to a 100 ms animation.
    public FloatPairInterpolator() {
        this(100);
    }

   public FloatPairInterpolator(int durationInMillis) {
      this.durationInMillis = durationInMillis;
      mainHandler = new Handler(Looper.getMainLooper());
      interpolator = new LinearInterpolator();
   }

   public final void cancel() {
      listener = null;
      mainHandler.removeCallbacksAndMessages(null);
   }

   @Override
   public void run() {
      if (listener == null) return;

      long uptimeMillis = SystemClock.uptimeMillis() - start;

      // The fraction is elapsed time over duration: with 100 ms, at 50 ms it is 0.5, so an X going
      // from 0 to 10 is reported as 5.
      float interpolation = interpolator.getInterpolation((float)uptimeMillis / durationInMillis);
      float currentLat = currentX * interpolation + previousX * (1.0F - interpolation);
      float currentLng = currentY * interpolation + previousY * (1.0F - interpolation);

      InterpolatorUpdateListener listener = this.listener;
      if (listener != null) {
         listener.onUpdate(currentLat, currentLng);
      }

      if (interpolation < 1.0) {
         mainHandler.postDelayed(this, 16L);
      } else {
         // Once the fraction reaches 1, the exact target pair is sent as a last update, after that
         // frame's blended one.
         InterpolatorUpdateListener finalListener = this.listener;
         if (finalListener != null) {
            finalListener.onUpdate(currentX, currentY);
         }
      }

   }

   public final void start(float previousX, float previousY, float currentX, float currentY, InterpolatorUpdateListener listener) {
      mainHandler.removeCallbacksAndMessages(null);
      this.previousX = previousX;
      this.previousY = previousY;
      this.currentX = currentX;
      this.currentY = currentY;
      this.listener = listener;
      start = SystemClock.uptimeMillis();
      mainHandler.post(this);
   }
}
