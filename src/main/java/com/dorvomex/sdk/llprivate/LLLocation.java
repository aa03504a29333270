/*
 * Extends LatLngLevel with a radius and a name. fullName returns the name but is not final, so a
 * subclass can override it, while getName always returns the stored field.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.geometry.LatLng;

import kotlin.jvm.internal.Intrinsics;

public class LLLocation extends LatLngLevel {
    private final int radius;
    private final String name;

    public final int getRadius() {
        return this.radius;
    }

    public String fullName() {
        return this.name;
    }

    public final String getName() {
        return this.name;
    }

    public LLLocation(LatLng latLng, Level level, int radius, String name) {
        super(latLng, level);
        Intrinsics.checkNotNullParameter(latLng, "latLng");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(name, "name");
        this.radius = radius;
        this.name = name;
    }

    @Override
    public String toString() {
        return "LLLocation(" + this.getLatLng() + ',' + this.getLevel() + ',' + this.name + ')';
    }

    @Override
    public boolean equals(Object other) {
        // When both sides are LLLocation, equality needs both the LatLngLevel check and
        // LLUtilKt.areLLLocationEqual to hold. Against any other object, the result is whatever
        // LatLngLevel.equals decides.
        return other instanceof LLLocation ? super.equals(other) && LLUtilKt.areLLLocationEqual(this, (LLLocation)other) : super.equals(other);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Adding 1 to the parent hash keeps equal LLLocation objects hashing alike, since equality
        // here requires super.equals.
        return result + 1;
    }
}
