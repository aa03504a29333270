/*
 * Applies each animated rotation value to a map canvas held only weakly, so the listener does not
 * keep the canvas alive.
 */
package com.brabevel.core.map.ui.internal;

import com.brabevel.core.map.widget.mapview.PTRMapCanvas;

import java.lang.ref.WeakReference;

/**
 * Turns the map to each value of a rotation animation.
 */
public final class RotationUpdateListener implements ValueUpdateListener {

    private final WeakReference<PTRMapCanvas> map;

    public RotationUpdateListener(PTRMapCanvas map) {
        this.map = new WeakReference<>(map);
    }

    @Override
    public void onUpdate(float value) {
        PTRMapCanvas canvas = map.get();
        if (canvas != null) {
            // The cast truncates toward zero, so 45.9 rotates to 45 and -0.5 to 0.
            canvas.rotate((int) value);
        }
    }
}
