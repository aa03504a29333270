package com.brabevel.core.dataaccess.models.geofence;

import com.brabevel.core.util.JniAccess;

/**
 * An event reported by the geofence service for a geofence.
 */
@JniAccess
public final class GeofenceServiceEvent {


    /** Event's related geofence id */
    private final Long id;
    /** Location and radius of the event's geofence */
    private final LatLonRadius latLonRadius;
    /** Event's type */
    private int eventType;
    /** Event triggered timestamp */
    private final Long timestamp;


    /**
     * Id and timestamp are boxed Longs and are stored as passed, so either may be null.
     */
    public GeofenceServiceEvent(Long id, LatLonRadius latLonRadius,
                                int eventType, Long timestamp) {
        this.id = id;
        this.latLonRadius = latLonRadius;
        this.eventType = eventType;
        this.timestamp = timestamp;
    }

    public final int getEventType() {
        return this.eventType;
    }

    public final Long getId() {
        return this.id;
    }

    public final LatLonRadius getLatLonRadius() {
        return this.latLonRadius;
    }

    public final Long getTimestamp() {
        return this.timestamp;
    }

    /**
     * Event type is the only mutable field; all the others are final.
     */
    public final void setEventType(int eventType) {
        this.eventType = eventType;
    }

}
