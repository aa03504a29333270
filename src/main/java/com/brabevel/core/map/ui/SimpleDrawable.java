/*
 * Mutable holder of a map drawable's position, visible zoom range, rotation and interaction flags
 * and identifier, served through the MapDrawable getters. Values come from the full constructor,
 * or from the setters after the empty constructor. Nothing is validated, so null zoom levels or
 * identifiers are stored as given. Equality and hashing rest on the identifier alone, so calling
 * setIdentifier while the object is a key in a hash set or map will lose it there.
 */
package com.brabevel.core.map.ui;

import com.brabevel.core.dataaccess.models.poi.ZoomLevel;

public class SimpleDrawable implements MapDrawable {

    private float x;
    private float y;
    private ZoomLevel minimumZoomLevel;
    private ZoomLevel maximumZoomLevel;
    private boolean isRotatable;
    private boolean isInteractive;
    private String identifier;

    /**
     * Leaves every field at its Java default: zero coordinates, false flags, and null zoom levels
     * and identifier; copy then fills the fields one by one.
     */
    public SimpleDrawable() {
    }

    public SimpleDrawable(float x, float y, ZoomLevel minimumZoomLevel,
                          ZoomLevel maximumZoomLevel, boolean isRotatable, boolean isInteractive, String identifier) {

        this.x = x;
        this.y = y;
        this.minimumZoomLevel = minimumZoomLevel;
        this.maximumZoomLevel = maximumZoomLevel;
        this.isRotatable = isRotatable;
        this.isInteractive = isInteractive;
        this.identifier = identifier;
    }

    /**
     * Returns a field-by-field copy whose zoom levels and identifier are shared references. It
     * always builds a SimpleDrawable, so calling it on a PortalHighlightDrawable gives an object
     * without the node type. The copy equals the original whenever the identifier is not null.
     */
    public MapDrawable copy() {
        SimpleDrawable drawable = new SimpleDrawable();
        drawable.x = this.x;
        drawable.y = this.y;
        drawable.minimumZoomLevel = this.minimumZoomLevel;
        drawable.maximumZoomLevel = this.maximumZoomLevel;
        drawable.isRotatable = this.isRotatable;
        drawable.isInteractive = this.isInteractive;
        drawable.identifier = this.identifier;
        return drawable;
    }

    /**
     * Equality depends only on the identifier, so two drawables at different positions with the
     * same identifier are equal. A null identifier is never equal to anything, including itself.
     * hashCode is overridden to match and depends only on the identifier.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SimpleDrawable) {
            SimpleDrawable other = (SimpleDrawable) o;
            return getIdentifier() != null && getIdentifier().equals(other.getIdentifier());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getIdentifier() != null ? getIdentifier().hashCode() : 0;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public ZoomLevel getMaxZoomLevel() {
        return maximumZoomLevel;
    }

    @Override
    public ZoomLevel getMinZoomLevel() {
        return minimumZoomLevel;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public boolean isInteractive() {
        return isInteractive;
    }

    @Override
    public boolean isRotatable() {
        return isRotatable;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setInteractive(boolean interactive) {
        isInteractive = interactive;
    }

    public void setMaximumZoomLevel(ZoomLevel maximumZoomLevel) {
        this.maximumZoomLevel = maximumZoomLevel;
    }

    public void setMinimumZoomLevel(ZoomLevel minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }

    public void setRotatable(boolean rotatable) {
        isRotatable = rotatable;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Debug text listing every field, with the identifier wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "SimpleDrawable{" +
                "x=" + x +
                ", y=" + y +
                ", minimumZoomLevel=" + minimumZoomLevel +
                ", maximumZoomLevel=" + maximumZoomLevel +
                ", isRotatable=" + isRotatable +
                ", isInteractive=" + isInteractive +
                ", identifier='" + identifier + '\'' +
                '}';
    }
}
