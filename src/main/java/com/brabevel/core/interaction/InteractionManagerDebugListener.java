/*
 * Adds three callbacks to the interaction manager listener, each keyed by device identifier:
 * tracking of a device started, its distance updated, and tracking stopped.
 */
package com.brabevel.core.interaction;

import com.brabevel.core.util.JniAccess;

/** Debug callbacks of the interaction manager for tracked devices. */
@JniAccess
public interface InteractionManagerDebugListener extends InteractionManager.Listener {

    void onInteractionManagerStartedTrackingDevice(String deviceIdentifier);
    void onInteractionManagerUpdatedDistanceToDevice(String deviceIdentifier, double distance);
    void onInteractionManagerStoppedTrackingDevice(String deviceIdentifier);

}
