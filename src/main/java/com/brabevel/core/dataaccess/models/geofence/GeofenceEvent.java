/*
 * Exposes a geofence event as a Java view over a native object. Every getter passes the held
 * CppSharedPtr to a private native method, so values are read from native memory on each call
 * rather than cached. getGeofence wraps the returned native pointer in a new Geofence. equals and
 * hashCode are built from the same nine getters, so wrappers over different native objects are
 * equal when those values match.
 */
package com.brabevel.core.dataaccess.models.geofence;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

import java.io.Serializable;
import java.util.Objects;

/**
 * An event attached to a geofence, backed by a native object.
 */
@JniAccess
public class GeofenceEvent implements Serializable  {

    static {
        // Loaded during class initialization, before any of the native getters below can be
        // reached.
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr nativeRef;

    /**
     * The constructor is private, so no Java code outside this class creates events; the reference
     * is stored as given.
     */
    private GeofenceEvent(final CppSharedPtr nativeRefIn) {
        this.nativeRef = nativeRefIn;
    }


    private native int getDwellTimeInSeconds0(CppSharedPtr nativeRef);
    private native long getEndDateInMillis0(CppSharedPtr nativeRef);
    private native CppSharedPtr getGeofence0(CppSharedPtr nativeRef);
    private native int getId0(CppSharedPtr nativeRef);
    private native String getMessage0(CppSharedPtr nativeRef);
    private native long getStartDateInMillis0(CppSharedPtr nativeRef);
    private native String getTitle0(CppSharedPtr nativeRef);
    private native int getType0(CppSharedPtr nativeRef);
    private native String getUrl0(CppSharedPtr nativeRef);
    private native boolean isInternal0(CppSharedPtr nativeRef);




    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            GeofenceEvent event = (GeofenceEvent)o;
            // Compares id, both dates, dwell time, type, the internal flag and the three strings,
            // but not the related geofence. Objects.equals treats two null strings as equal. Each
            // getter is a separate native call.
            return this.getId() == event.getId() && this.getStartDateInMillis() == event.getStartDateInMillis() && this.getEndDateInMillis() == event.getEndDateInMillis() && this.getDwellTimeInSeconds() == event.getDwellTimeInSeconds() && this.getType() == event.getType() && this.isInternal() == event.isInternal() && Objects.equals(this.getTitle(), event.getTitle()) && Objects.equals(this.getUrl(), event.getUrl()) && Objects.equals(this.getMessage(), event.getMessage());
        } else {
            return false;
        }
    }

    /**
     * Event's dwell time in seconds
     */
    public int getDwellTimeInSeconds() {
        return getDwellTimeInSeconds0(this.nativeRef);
    }

    /**
     * Event's end date in milliseconds
     */
    public long getEndDateInMillis() {
        return getEndDateInMillis0(this.nativeRef);
    }

    /**
     * Event's related geofence
     */
    public Geofence getGeofence() {
        // Each call builds a fresh Geofence wrapper around the returned pointer, so two calls give
        // distinct but equivalent objects.
        return new Geofence(getGeofence0(this.nativeRef));
    }

    /**
     * Event's id
     */
    public long getId() {
        // The native id is an int and is widened to long here; for example, native 7 becomes 7L.
        return getId0(this.nativeRef);
    }

    /**
     * Event's message
     */
    public String getMessage() {
        return getMessage0(this.nativeRef);
    }

    /**
     * Event's start date in milliseconds
     */
    public long getStartDateInMillis() {
        return getStartDateInMillis0(this.nativeRef);
    }

    /**
     * Event's title
     */
    public String getTitle() {
        return getTitle0(this.nativeRef);
    }

    /**
     * Event's type
     */
    public int getType() {
        return getType0(this.nativeRef);
    }

    /**
     * Event's url
     */
    public String getUrl() {
        return getUrl0(this.nativeRef);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the nine values that equals compares, so equal events always get equal
        // hash codes.
        return Objects.hash(getId(), getStartDateInMillis(), getEndDateInMillis(), getDwellTimeInSeconds(), getTitle(), getUrl(), getMessage(), getType(), isInternal());
    }

    /**
     * Whether the event is internal
     */
    public boolean isInternal() {
        return isInternal0(this.nativeRef);
    }

    @Override
    public String toString() {
        // Printing also calls getGeofence, whose toString makes further native calls for the
        // geofence's id and name.
        return "GeofenceEvent{" +
                "geofence = " + getGeofence() +
                "id=" + getId() +
                ", startDateInMillis=" + getStartDateInMillis() +
                ", endDateInMillis=" + getEndDateInMillis() +
                ", dwellTimeInMillis=" + getDwellTimeInSeconds() +
                ", title='" + getTitle() + '\'' +
                ", url='" + getUrl() + '\'' +
                ", message='" + getMessage() + '\'' +
                ", type=" + getType() +
                ", isInternal=" + isInternal() +
                '}';
    }
}
