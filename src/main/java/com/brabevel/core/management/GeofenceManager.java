package com.brabevel.core.management;

import com.brabevel.core.dataaccess.models.geofence.GeofenceEvent;
import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.util.JniAccess;

/**
 * <p>API for entering and leaving facilities, trigger POIs and geofences</p>
 */
public interface GeofenceManager extends Advertiser<GeofenceManager.Listener> {

    /**
     * Listener for geofence events; native code calls it as positions come in.
     */
    interface Listener extends PTRListener {
        /**
         * Native code looks these methods up by name; keep names and parameter types as they are.
         */
        @JniAccess
        void onGeofenceManagerEnterFacility(Facility facility);

        @JniAccess
        void onGeofenceManagerExitFacility(Facility facility);

        @JniAccess
        void onGeofenceManagerEnterTriggerPoi(Poi poi);

        @JniAccess
        void onGeofenceManagerExitTriggerPoi(Poi poi);

        /**
         * Geofence events come as one object, unlike the paired enter and exit calls above.
         */
        @JniAccess
        void onGeofenceManagerGeofenceTriggered(GeofenceEvent geofenceEvent);
    }
}
