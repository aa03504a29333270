/*
 * Maps integer codes to three tracking states: NotAvailable (0), Limited (1) and Normal (2). The
 * @JniAccess static getStateFromOrdinal forwards to the Companion's explicit lookup, and getState
 * returns the code again. The lookup matches on the stored codes, not on Java ordinal(). They
 * agree only while the declaration order stays the same.
 */
package com.brabevel.core.augmentedreality.model;

import com.brabevel.core.util.JniAccess;

import kotlin.jvm.internal.DefaultConstructorMarker;

public enum ARTrackingState {
    NotAvailable(0),
    Limited(1),
    Normal(2);

    public static final Companion Companion = new Companion(null);
    private final int state;

    private ARTrackingState(int i) {
        this.state = i;
    }

    @JniAccess
    public static final ARTrackingState getStateFromOrdinal(int i) {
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
        public final ARTrackingState getStateFromOrdinal(int i) {
            if (i == 0) {
                return NotAvailable;
            }
            if (i == 1) {
                return Limited;
            }
            if (i == 2) {
                return Normal;
            }
            // Codes outside 0 to 2 reach this line. For example, -1 or 3 throws an
            // IllegalArgumentException that names the class and the given code.
            throw new IllegalArgumentException("Undefined " + ARTrackingState.class + " ordinal. Given ordinal = " + i);
        }
    }
}
