package com.brabevel.core.map.ui.internal;

/**
 * How the user's pin is shown while the position ages: fully, faded, or not at all.
 */
public enum InactivityState {
    /**
     * Constants run from freshest position to oldest.
     */
    VISIBLE,
    FADED,
    DISAPPEARED
}
