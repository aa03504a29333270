/*
 * Kinds of route segment and the drawable icon for each. getResourceId maps every one of the ten
 * constants to its own icon. getUpResourceId and getDownResourceId give direction-specific icons
 * for Train, Stairs, Elevator, Escalator, Ramp and Bus, and fall back to getResourceId for the
 * rest. Walk, SecurityCheckpoint, Starting and Ending therefore show the same icon whichever way
 * they go. A constant added without a case in getResourceId reaches its default branch and throws,
 * and through the fallback both directional methods throw as well.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.R;

import kotlin.NoWhenBranchMatchedException;

public enum NavSegmentType {
    /**
     * Starting and Ending map to the start and finish icons rather than a means of moving.
     */
    Walk, Train, Stairs, Elevator, Escalator, Ramp, Bus, SecurityCheckpoint, Starting, Ending;

    public static final Companion Companion = new Companion();

    // Static forms of the Companion's members, for Kotlin callers.
    public static int getResourceId(NavSegmentType navSegmentType) {
        return Companion.getResourceId(navSegmentType);
    }

    public static int getUpResourceId(NavSegmentType navSegmentType) {
        return Companion.getUpResourceId(navSegmentType);
    }

    public static int getDownResourceId(NavSegmentType navSegmentType) {
        return Companion.getDownResourceId(navSegmentType);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Every constant has a case, so the default branch only catches constants added later; a
         * null argument throws NullPointerException at the switch.
         */
        public final int getResourceId(NavSegmentType navSegmentType) {
            switch (navSegmentType) {
                case Walk:
                    return R.drawable.ll_nav_icon_walkway;
                case Train:
                    return R.drawable.ll_nav_icon_train;
                case Stairs:
                    return R.drawable.ll_nav_icon_stairs;
                case Elevator:
                    return R.drawable.ll_nav_icon_elevator;
                case Escalator:
                    return R.drawable.ll_nav_icon_escalator;
                case Ramp:
                    return R.drawable.ll_nav_icon_ramp;
                case Bus:
                    return R.drawable.ll_nav_icon_bus;
                case SecurityCheckpoint:
                    return R.drawable.ll_nav_icon_security;
                case Starting:
                    return R.drawable.ll_nav_icon_start;
                case Ending:
                    return R.drawable.ll_nav_icon_finish;
                default:
                    throw new NoWhenBranchMatchedException();
            }
        }

        /**
         * For example, Stairs returns ll_nav_icon_stairs_down, while Walk falls to the default and
         * gets ll_nav_icon_walkway from getResourceId.
         */
        public final int getDownResourceId(NavSegmentType navSegmentType) {
            switch (navSegmentType) {
                case Train:
                    return R.drawable.ll_nav_icon_train_down;
                case Stairs:
                    return R.drawable.ll_nav_icon_stairs_down;
                case Elevator:
                    return R.drawable.ll_nav_icon_elevator_down;
                case Escalator:
                    return R.drawable.ll_nav_icon_escalator_down;
                case Ramp:
                    return R.drawable.ll_nav_icon_ramp_down;
                case Bus:
                    return R.drawable.ll_nav_icon_bus_down;
                default: {
                    return getResourceId(navSegmentType);
                }
            }
        }

        /**
         * For example, Escalator returns ll_nav_icon_escalator_up, while Starting falls to the
         * default and gets ll_nav_icon_start.
         */
        public final int getUpResourceId(NavSegmentType navSegmentType) {
            switch (navSegmentType) {
                case Train:
                    return R.drawable.ll_nav_icon_train_up;
                case Stairs:
                    return R.drawable.ll_nav_icon_stairs_up;
                case Elevator:
                    return R.drawable.ll_nav_icon_elevator_up;
                case Escalator:
                    return R.drawable.ll_nav_icon_escalator_up;
                case Ramp:
                    return R.drawable.ll_nav_icon_ramp_up;
                case Bus:
                    return R.drawable.ll_nav_icon_bus_up;
                default: {
                    return getResourceId(navSegmentType);
                }
            }
        }
    }
}
