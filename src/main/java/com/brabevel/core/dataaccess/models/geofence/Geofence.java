/*
 * Wraps a native geofence reached through a CppSharedPtr and stores no geofence data on the Java
 * side. Each getter and contains passes the held reference to a matching native method. The static
 * initializer loads the multiplatform library when the class is initialized.
 */
package com.brabevel.core.dataaccess.models.geofence;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

@JniAccess
public final class Geofence {

    public static final Companion Companion = new Companion();
    static {
        // This must run before any native method below is invoked, because those methods are
        // resolved from this library.
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr nativeRef;

    public Geofence(CppSharedPtr nativeRef) {
        this.nativeRef = nativeRef;
    }

    private final native int getId0(CppSharedPtr nativeRef);
    private final native double getLatitude0(CppSharedPtr nativeRef);
    private final native double getLongitude0(CppSharedPtr nativeRef);
    private final native String getName0(CppSharedPtr nativeRef);
    private final native double getRadius0(CppSharedPtr nativeRef);
    /**
     * The point is handed to native code with the reference, and the inside test runs there rather
     * than in Java.
     */
    private final native boolean isInside0(CppSharedPtr nativeRef, LatLon latLng);

    public final boolean contains(LatLon latLng) {
        return isInside0(this.nativeRef, latLng);
    }

    public final int getId() {
        return getId0(this.nativeRef);
    }

    public final double getLatitude() {
        return getLatitude0(this.nativeRef);
    }

    public final double getLongitude() {
        return getLongitude0(this.nativeRef);
    }

    public final String getName() {
        return getName0(this.nativeRef);
    }

    public final double getRadius() {
        return getRadius0(this.nativeRef);
    }

    @Override
    public String toString() {
        // Each call makes two native calls, one for the id and one for the name.
        return new StringBuilder()
                .append("[id = ").append(getId()).append(", name = ").append(getName())
                .append(']').toString();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
