/*
 * Callbacks for double taps, single taps and scrolls on a map canvas, each given the Android
 * MotionEvents; a scroll also carries its distance on each axis.
 */
package com.brabevel.core.map.widget.mapview;

import android.view.MotionEvent;

public interface MapCanvasInteractionListener {
    boolean onDoubleTap(MotionEvent motionEvent);

    void onScroll(MotionEvent downEvent, MotionEvent moveEvent, float distanceX, float distanceY);

    void onSingleTap(MotionEvent motionEvent);
}
