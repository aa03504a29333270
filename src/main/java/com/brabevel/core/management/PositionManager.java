package com.brabevel.core.management;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.util.JniAccess;

/**
 * <p>API for the user's position as the positioning engine works it out</p>
 */
public interface PositionManager extends Advertiser<PositionManager.Listener> {

    /**
     * The latest position, valid or not; null before the first one.
     */
    CalculatedLocation getCurrentCalculatedLocation();

    /**
     * The latest valid position; null before the first one.
     */
    CalculatedLocation getLastValidCalculatedLocation();

    /**
     * Listener for position updates; native code calls it.
     */
    interface Listener extends PTRListener {
        /**
         * Native code calls these methods by name; keep names and parameter types as they are.
         */
        @JniAccess
        void onPositionManagerCalculatedLocation(CalculatedLocation calculatedLocation);

        @JniAccess
        void onPositionManagerDetectedPositionLevelChange(Level level);

        /**
         * Fading and lost are separate calls; a listener may get either.
         */
        @JniAccess
        void onPositionManagerPositionIsFading();

        @JniAccess
        void onPositionManagerPositionIsLost();

        /**
         * The state is a PositioningTypes value passed from native code.
         */
        @JniAccess
        void onPositionManagerPositioningServiceStateChangedTo(PositioningTypes.PositioningServiceState positioningServiceState);
    }
}
