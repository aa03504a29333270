package com.dorvomex.sdk.llprivate;

/**
 * Edge kinds in the routing graph; unlike segment types there is no Walk, Starting or Ending.
 */
public enum NavEdgeType {
    Ground, Train, Stairs, Elevator, Escalator, Ramp, Bus, SecurityCheckpoint;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        /**
         * Thin delegate, so the mapping rules live in one place.
         */
        public final NavEdgeType navEdgeTypeFor(String edgeTypeName, boolean acc) {
            return BusinessLogicKt.determineNavEdgeType(edgeTypeName, acc);
        }

        public final boolean isAccessible(NavEdgeType navEdgeType) {
            return BusinessLogicKt.determineIfIsAccessible(navEdgeType);
        }
    }
}
