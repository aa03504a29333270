package com.brabevel.core.positioning.model;

import com.brabevel.core.util.JniAccess;

/**
 * Values that mark a missing venue, facility, level, position or orientation, and the state of
 * the positioning service.
 */
public final class PositioningTypes {

    /**
     * Identifiers and indexes use -1 to mean none.
     */
    public static final int INVALID_VENUE = -1;

    public static final int INVALID_FACILITY = -1;

    public static final int INVALID_LEVEL = -1;

    /**
     * -1 lies outside the 0 to 1 map range, so isValid rejects it.
     */
    public static final float INVALID_POSITION = -1f;

    public static final float INVALID_ORIENTATION = -1000f;

    private PositioningTypes() {
    }

    @JniAccess
    public enum PositioningServiceState {
        STOPPED,
        RUNNING
    }
}
