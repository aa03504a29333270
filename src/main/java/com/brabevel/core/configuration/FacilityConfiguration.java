/*
 * Read-only view of a configuration section that sits behind a CppSharedPtr. Each getter reads one
 * fixed key through the inherited getInteger or getFloat, so the key text must match the stored
 * key exactly. MutableFacilityConfiguration writes eight of these keys under the same names. The
 * two map sizes and the two map levels have getters only.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class FacilityConfiguration extends ConfigurationSection {

    public FacilityConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public int getBeaconPowerLevel() {
        return this.getInteger("beaconPowerLevel");
    }

    public float getHeadingOffset() {
        return this.getFloat("headingOffset");
    }

    public float getLatitudeBottomLeft() {
        return this.getFloat("latitudeBottomLeft");
    }

    public float getLatitudeTopLeft() {
        return this.getFloat("latitudeTopLeft");
    }

    public float getLatitudeTopRight() {
        return this.getFloat("latitudeTopRight");
    }

    public float getLongitudeBottomLeft() {
        return this.getFloat("longitudeBottomLeft");
    }

    public float getLongitudeTopLeft() {
        return this.getFloat("longitudeTopLeft");
    }

    public float getLongitudeTopRight() {
        return this.getFloat("longitudeTopRight");
    }

    /**
     * The map width and height, the min and max levels, and the corner coordinates are read one at
     * a time. They are never checked against each other, for example whether min is below max.
     */
    public float getMapHeightInMetres() {
        return this.getFloat("mapHeightInMetres");
    }

    public int getMapMaxLevel() {
        return this.getInteger("mapMaxLevel");
    }

    public int getMapMinLevel() {
        return this.getInteger("mapMinLevel");
    }

    public float getMapWidthInMetres() {
        return this.getFloat("mapWidthInMetres");
    }
}
