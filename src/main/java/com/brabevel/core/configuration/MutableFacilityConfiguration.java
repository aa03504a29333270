/*
 * Adds setters to FacilityConfiguration for eight of its keys: beacon power, heading offset and
 * the three corner coordinate pairs. Each setter writes to the same native section that the
 * inherited getters read. A value set here is therefore what the matching getter returns, as long
 * as the base section stores it.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableFacilityConfiguration extends FacilityConfiguration {
    public MutableFacilityConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * Each key string here must match the getter's key exactly. A typo would write to a different
     * key and leave the getter's value unchanged.
     */
    public void setBeaconPowerLevel(int value) {
        this.setInteger("beaconPowerLevel", value);
    }

    public void setHeadingOffset(float value) {
        this.setFloat("headingOffset", value);
    }

    public void setLatitudeBottomLeft(float value) {
        this.setFloat("latitudeBottomLeft", value);
    }

    public void setLatitudeTopLeft(float value) {
        this.setFloat("latitudeTopLeft", value);
    }

    public void setLatitudeTopRight(float value) {
        this.setFloat("latitudeTopRight", value);
    }

    public void setLongitudeBottomLeft(float value) {
        this.setFloat("longitudeBottomLeft", value);
    }

    public void setLongitudeTopLeft(float value) {
        this.setFloat("longitudeTopLeft", value);
    }

    public void setLongitudeTopRight(float value) {
        this.setFloat("longitudeTopRight", value);
    }
}
