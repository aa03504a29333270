/*
 * Maps integer codes to five reasons that explain a tracking state: None (0), Initializing (1),
 * ExcessiveMotion (2), InsufficientFeatures (3) and Relocalizing (4). The @JniAccess static
 * getStateFromOrdinal forwards to the Companion's chain of checks, and getState returns the code
 * again. Adding a constant means adding a branch here as well.
 */
package com.brabevel.core.augmentedreality.model;

import com.brabevel.core.util.JniAccess;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ARTrackingStateReason {
    None(0),
    Initializing(1),
    ExcessiveMotion(2),
    InsufficientFeatures(3),
    Relocalizing(4);

    public static final Companion Companion = new Companion(null);
    private final int state;

    private ARTrackingStateReason(int i) {
        this.state = i;
    }

    @JniAccess
    public static final ARTrackingStateReason getStateFromOrdinal(int i) {
        return Companion.getStateFromOrdinal(i);
    }

    public final int getState() {
        return this.state;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @JniAccess
        public final ARTrackingStateReason getStateFromOrdinal(int i) {
            if (i == 0) {
                return None;
            }
            if (i == 1) {
                return Initializing;
            }
            if (i == 2) {
                return ExcessiveMotion;
            }
            if (i == 3) {
                return InsufficientFeatures;
            }
            if (i == 4) {
                return Relocalizing;
            }
            // Codes outside 0 to 4 reach this line. For example, 5 throws an
            // IllegalArgumentException that names the class and the given value.
            throw new IllegalArgumentException("Undefined " + ARTrackingStateReason.class + " ordinal. Given ordinal = " + i);
        }
    }
}
