/*
 * Bridges the global position manager to this module's location listeners. The supplier registers
 * itself with the position manager only while it has at least one listener of its own. Each
 * calculated location is handed to AsyncDispatch.advertise together with a function that calls
 * onLocationCalculated on a listener. Level change, fading, lost and service state events are
 * received but not forwarded. The position manager is looked up from the Pointr singleton on every
 * call, so registration is skipped whenever that singleton is absent.
 */
package com.brabevel.core.map.widget.location;

import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.PositioningTypes;
import com.brabevel.core.util.PTRAdvertiserImpl;

import kotlin.jvm.internal.Intrinsics;

public class DefaultLocationSupplier extends PTRAdvertiserImpl<LocationSupplier.Listener> implements
                                             PositionManager.Listener,
                                             LocationSupplier {

    // region private

    private final PositionManager getPositionManager() {
        // Returns null when there is no Pointr instance, which is why both callers check before
        // registering.
        Pointr pointr = Pointr.getPointr();
        return pointr != null ? pointr.getPositionManager() : null;
    }

    // endregion


    // region overridden

    @Override
    public void addListener(LocationSupplier.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        // Checked before super.addListener, so registration with the position manager happens only
        // on the step from zero to one listener; a second listener does not register again.
        if (listeners.isEmpty()) {
            // The raw cast assumes the position manager is also an Advertiser and throws
            // ClassCastException if it is not.
            Advertiser<PositionManager.Listener> positionManager = (Advertiser) getPositionManager();
            if (positionManager != null) {
                positionManager.addListener(this);
            }
        }

        super.addListener(listener);
    }

    @Override
    public void removeListener(LocationSupplier.Listener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");

        // Removing first lets the emptiness check see the list without this listener, so the
        // supplier unregisters once the last listener leaves.
        super.removeListener(listener);

        if (listeners.isEmpty()) {
            Advertiser<PositionManager.Listener> positionManager = (Advertiser) getPositionManager();
            if (positionManager != null) {
                positionManager.removeListener(this);
            }
        }
    }

    // endregion


    // region overridden from PositionManager.Listener

    @Override
    public void onPositionManagerCalculatedLocation(final CalculatedLocation calculatedLocation) {
        Intrinsics.checkNotNullParameter(calculatedLocation, "calculatedLocation");

        // The captured location is passed to onLocationCalculated of the listeners reached through
        // the advertise helper.
        AsyncDispatch.advertise(this, new DefaultLocationSupplier$onPositionManagerCalculatedLocation$1(calculatedLocation));
    }

    @Override
    public void onPositionManagerDetectedPositionLevelChange(Level level) {
        // Only the null check runs; level changes go no further.
        Intrinsics.checkNotNullParameter(level, "level");
    }

    @Override
    public void onPositionManagerPositionIsFading() {
    }

    @Override
    public void onPositionManagerPositionIsLost() {
    }

    @Override
    public void onPositionManagerPositioningServiceStateChangedTo(PositioningTypes.PositioningServiceState state) {
    }

    // endregion
}
