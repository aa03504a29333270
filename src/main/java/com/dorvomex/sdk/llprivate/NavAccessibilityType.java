/*
 * Two routing modes, with a helper that maps each one to the other so callers can toggle between
 * them.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.NoWhenBranchMatchedException;

public enum NavAccessibilityType {
    Accessible, Direct;

    public static final Companion Companion = new Companion();

    // Static form of the Companion's member, for Kotlin callers.
    public static NavAccessibilityType getOppositeNavAccessibilityType(NavAccessibilityType navAccessibilityType) {
        return Companion.getOppositeNavAccessibilityType(navAccessibilityType);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The default branch can only be reached by a constant added later; a null argument throws
         * NullPointerException at the switch.
         */
        public final NavAccessibilityType getOppositeNavAccessibilityType(NavAccessibilityType navAccessibilityType) {
            switch (navAccessibilityType) {
                case Accessible:
                    return Direct;
                case Direct:
                    return Accessible;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }
    }
}
