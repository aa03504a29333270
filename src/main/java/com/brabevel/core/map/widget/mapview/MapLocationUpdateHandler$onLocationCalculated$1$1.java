/*
 * Handles one accepted location on the handler's executor. It stores the location as the last one
 * and tells the tracking-mode handler the user was detected if nothing was stored before. It then
 * passes the location to the tracking-mode coordinator and shows or hides the user marker,
 * depending on whether the location is on the fragment's current level and in view. The fragment
 * is read through a weak reference each time, so each map step is skipped once the fragment is
 * gone.
 */
package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MapLocationUpdateHandler$onLocationCalculated$1$1 extends Lambda implements Function0 {
    public final MapLocationUpdateHandler$onLocationCalculated$1 parent;

    public MapLocationUpdateHandler$onLocationCalculated$1$1(MapLocationUpdateHandler$onLocationCalculated$1 parent) {
        super(0);
        this.parent = parent;
    }

    @Override
    public Object invoke() {
        invoke_2();
        return Unit.INSTANCE;
    }

    public final void invoke_2() {
        // Read before the setter below overwrites it. A value of 1 means nothing was stored, which
        // happens at start-up or after a rejected location cleared it.
        int isFirstLocation = parent.handler.getLastCalculatedLocation() == null ? 1 : 0;
        parent.handler.setLastCalculatedLocation(parent.calculatedLocation);
        if (isFirstLocation != 0) {
            PTRMapFragment mapFragment = parent.handler.mapViewFragment.get();
            if (mapFragment != null) {
                PTRMapTrackingModeHandler trackingModeHandler = mapFragment.getMapTrackingModeHandler$PointrSDK_productRelease();
                if (trackingModeHandler != null) {
                    trackingModeHandler.handleUserLocationDetected();
                }
            }
        }
        parent.handler.setLastCalculatedLocation(parent.calculatedLocation);
        PTRMapFragment mapFragment = parent.handler.mapViewFragment.get();
        if (mapFragment != null) {
            MapTrackingModeCoordinator coordinator = mapFragment.getMapTrackingModeCoordinator$PointrSDK_productRelease();
            if (coordinator != null) {
                coordinator.handleLocationUpdate(parent.calculatedLocation);
            }
        }
        // Showing and hiding are queued as further actions on the same executor rather than drawn
        // here.
        if (parent.handler.shouldDisplayUserPosition(parent.calculatedLocation)) {
            parent.handler.showUserPosition(parent.calculatedLocation);
        } else {
            parent.handler.hideUserPosition();
        }
    }
}
