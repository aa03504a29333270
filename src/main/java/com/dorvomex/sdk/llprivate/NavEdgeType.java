/*
 * Kinds of edge in the navigation graph; both the lookup from an edge type name plus flag and the
 * accessibility test are delegated to BusinessLogicKt, so the mapping rules live there.
 */
package com.dorvomex.sdk.llprivate;

public enum NavEdgeType {
    /**
     * Unlike NavSegmentType, this uses Ground and has no Starting or Ending.
     */
    Ground, Train, Stairs, Elevator, Escalator, Ramp, Bus, SecurityCheckpoint;

    public static final Companion Companion = new Companion();

    // Static forms of the Companion's members, for Kotlin callers.
    public static NavEdgeType navEdgeTypeFor(String edgeTypeName, boolean acc) {
        return Companion.navEdgeTypeFor(edgeTypeName, acc);
    }

    public static boolean isAccessible(NavEdgeType navEdgeType) {
        return Companion.isAccessible(navEdgeType);
    }

    public static final class Companion {
        private Companion() {
        }

        public final NavEdgeType navEdgeTypeFor(String edgeTypeName, boolean acc) {
            return BusinessLogicKt.determineNavEdgeType(edgeTypeName, acc);
        }

        public final boolean isAccessible(NavEdgeType navEdgeType) {
            return BusinessLogicKt.determineIfIsAccessible(navEdgeType);
        }
    }
}
