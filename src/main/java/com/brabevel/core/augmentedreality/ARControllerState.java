/*
 * Converts integer state codes to and from two controller states, Stopped (code 0) and Started
 * (code 1). The static getStateFromOrdinal is marked @JniAccess and forwards to the Companion,
 * which does the lookup. getState hands the same code back.
 */
package com.brabevel.core.augmentedreality;

import com.brabevel.core.util.JniAccess;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ARControllerState {
    Stopped(0),
    Started(1);

    public static final Companion Companion = new Companion(null);
    private final int state;

    private ARControllerState(int i) {
        this.state = i;
    }

    @JniAccess
    public static final ARControllerState getStateFromOrdinal(int i) {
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
        public final ARControllerState getStateFromOrdinal(int i) {
            if (i == 0) {
                return Stopped;
            }
            if (i == 1) {
                return Started;
            }
            // Any code other than 0 or 1 ends here. For example, 2 throws an
            // IllegalArgumentException whose message names the enum class and the given value.
            throw new IllegalArgumentException("Undefined " + ARControllerState.class + " ordinal. Given ordinal = " + i);
        }
    }
}
