package com.brabevel.core.management.interfaces;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.Pointr;

/**
 * Told of every change of the SDK's state.
 */
public interface PointrListener extends PTRListener {
    /**
     * Called from Pointr.onStateChanged, on the engine's calling thread.
     */
    void onStateUpdated(Pointr.State state);
}
