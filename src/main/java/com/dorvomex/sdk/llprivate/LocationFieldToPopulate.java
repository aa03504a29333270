/*
 * Marks which location field, origin or destination, a choice should fill. The private constructor
 * means only these two singletons exist, so callers compare against each INSTANCE.
 */
package com.dorvomex.sdk.llprivate;

public abstract class LocationFieldToPopulate {
    private LocationFieldToPopulate() {
    }

    public static final class Origin extends LocationFieldToPopulate {
        public static final Origin INSTANCE = new Origin();

        private Origin() {
            super();
        }
    }

    public static final class Destination extends LocationFieldToPopulate {
        public static final Destination INSTANCE = new Destination();

        private Destination() {
            super();
        }
    }
}
