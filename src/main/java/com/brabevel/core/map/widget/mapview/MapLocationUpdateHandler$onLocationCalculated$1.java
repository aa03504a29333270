/*
 * Decides, for each location the supplier reports, whether it can be used. A non-null, valid
 * location whose state is not LOST is handed to the nested action on the executor. Anything else
 * clears the stored last location, hides the user marker and tells the tracking-mode handler the
 * user was lost.
 */
package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.Location;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MapLocationUpdateHandler$onLocationCalculated$1 extends Lambda implements Function0 {
    public final MapLocationUpdateHandler handler;
    public final CalculatedLocation calculatedLocation;

    public MapLocationUpdateHandler$onLocationCalculated$1(MapLocationUpdateHandler handler,
            CalculatedLocation calculatedLocation) {
        super(0);
        this.handler = handler;
        this.calculatedLocation = calculatedLocation;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        Location location = calculatedLocation;
        // A null location fails the first test and takes the lost path below.
        if (location != null && location.isValid()
                && calculatedLocation.getState() != CalculatedLocation.LocationState.LOST) {
            AsyncDispatch.execute(handler.executor, new MapLocationUpdateHandler$onLocationCalculated$1$1(this));
            return;
        }
        Plog.w("Calculated location is not valid. Will remove drawable if exist");
        // Clearing it makes the next usable location count as the first, so the tracking-mode
        // handler hears handleUserLocationDetected again after a loss.
        handler.setLastCalculatedLocation(null);
        handler.hideUserPosition();
        PTRMapFragment mapFragment = handler.mapViewFragment.get();
        if (mapFragment != null) {
            PTRMapTrackingModeHandler trackingModeHandler = mapFragment.getMapTrackingModeHandler$PointrSDK_productRelease();
            if (trackingModeHandler != null) {
                trackingModeHandler.handleUserLocationLost();
            }
        }
    }
}
