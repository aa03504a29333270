/*
 * Holds a geofence wholly in Java fields: identifier, name, geometry type and coordinates, radius,
 * its events, and an enclosing circle given by center and radius. The constructor sets every field
 * and each one has a setter, so instances are mutable. The lists are stored by reference, so later
 * changes to the caller's lists show up here. equals compares every field except geometry type and
 * matches radius within a tolerance. hashCode mixes only identifier, name and enclosing radius,
 * all of which equals compares exactly, so equal objects share a hash code.
 */
package com.brabevel.core.dataaccess.models.geofence;

import com.brabevel.core.util.JniAccess;

import java.io.Serializable;
import java.util.List;

/**
 * Represents a geofence with its geometry and events.
 */
@JniAccess
public class PointrGeofence implements Serializable {

    /**
     * Compared with Double.compare and hashed from its raw bits. As a result, 0.0 and -0.0 count
     * as different, and NaN equals NaN.
     */
    private double enclosingCircleRadius;
    private LatLon enclosingCircleCenter;
    /**
     * Matched in equals only within a tolerance of 1e-5, which is why this field is left out of
     * hashCode.
     */
    private double radius;
    private List<GeofenceEvent> events;
    /**
     * Takes no part in equals or hashCode, so two geofences that differ only here are equal.
     */
    private int geometryType;
    private List<LatLon> geometryCoordinates;
    private String name;
    private long identifier;

    public PointrGeofence(long identifier, String name, int geometryType, List<LatLon> geometryCoordinates,
                          double radius, List<GeofenceEvent> events, double enclosingCircleRadius,
                          LatLon enclosingCircleCenter) {

        this.identifier = identifier;
        this.name = name;
        this.geometryType = geometryType;
        this.geometryCoordinates = geometryCoordinates;
        this.radius = radius;
        this.events = events;
        this.enclosingCircleCenter = enclosingCircleCenter;
        this.enclosingCircleRadius = enclosingCircleRadius;

    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof PointrGeofence)) {
            return false;
        } else {
            PointrGeofence geofence = (PointrGeofence)o;
            // getEvents, getName, getGeometryCoordinates and getEnclosingCircleCenter are called
            // on the other object and dereferenced. Those four must be non-null there for equals
            // to return a result rather than throw.
            boolean eventsEqual = geofence.getEvents().equals(this.getEvents());
            boolean identifierEqual = geofence.getIdentifier() == this.getIdentifier();
            boolean nameEqual = geofence.getName().equals(this.getName());
            boolean coordinatesEqual = geofence.getGeometryCoordinates().equals(this.getGeometryCoordinates());
            // For example, radii 10.0 and 10.000004 differ by 4e-6, which is below 1e-5, so they
            // are equal. Radii 10.0 and 10.00002 differ by 2e-5 and are not.
            boolean radiusEqual = Math.abs(geofence.getRadius() - this.getRadius()) < 1.0E-5D;
            boolean enclosingRadiusEqual = Double.compare(geofence.getEnclosingCircleRadius(), this.getEnclosingCircleRadius()) == 0;
            boolean enclosingCenterEqual = geofence.getEnclosingCircleCenter().equals(this.getEnclosingCircleCenter());
            // Geometry type is not part of equality. hashCode uses only fields compared exactly here.
            return eventsEqual && identifierEqual && nameEqual && coordinatesEqual && radiusEqual && enclosingCenterEqual && enclosingRadiusEqual;
        }
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit identifier into 32 bits by XORing its high and low halves, as
        // Long.hashCode does. A null name contributes 0.
        int result = (int) (identifier ^ (identifier >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // doubleToLongBits maps every NaN to one bit pattern, which matches how Double.compare
        // treats NaN in equals.
        long bits = Double.doubleToLongBits(enclosingCircleRadius);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        return result;
    }

    /**
     * The enclosing circle center.
     */
    public LatLon getEnclosingCircleCenter() {
        return this.enclosingCircleCenter;
    }


    /**
     * The enclosing circle radius.
     */
    public double getEnclosingCircleRadius() {
        return this.enclosingCircleRadius;
    }


    /**
     * The list of geofence events.
     */
    public List<GeofenceEvent> getEvents() {
        return this.events;
    }


    /**
     * A list of geofence's geometry coordinates.
     */
    public List<LatLon> getGeometryCoordinates() {
        return this.geometryCoordinates;
    }


    /**
     * Geofence's geometry type.
     */
    public int getGeometryType() {
        return this.geometryType;
    }


    /**
     * Geofence's id.
     */
    public long getIdentifier() {
        return this.identifier;
    }


    /**
     * Geofence's name.
     */
    public String getName() {
        return this.name;
    }


    /**
     * Geofence's radius.
     */
    public double getRadius() {
        return this.radius;
    }

    public void setEnclosingCircleCenter(LatLon enclosingCircleCenter) {
        this.enclosingCircleCenter = enclosingCircleCenter;
    }

    public void setEnclosingCircleRadius(double enclosingCircleRadius) {
        this.enclosingCircleRadius = enclosingCircleRadius;
    }

    public void setEvents(List<GeofenceEvent> events) {
        this.events = events;
    }

    public void setGeometryCoordinates(List<LatLon> geometryCoordinates) {
        this.geometryCoordinates = geometryCoordinates;
    }

    public void setGeometryType(int geometryType) {
        this.geometryType = geometryType;
    }

    public void setIdentifier(long identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }


    @Override
    public String toString() {
        return new StringBuilder()
                .append("PointrGeofence [identifier=").append(identifier).append(", name=")
                .append(name).append(", geometryType=").append(geometryType)
                .append(", geometryCoordinates=").append(geometryCoordinates)
                .append(", radius=").append(radius).append(", events=").append(events)
                .append(", enclosingCircleCenter=").append(enclosingCircleCenter)
                .append(", enclosingCircleRadius=").append(enclosingCircleRadius).append("]")
                .toString();
    }

}
