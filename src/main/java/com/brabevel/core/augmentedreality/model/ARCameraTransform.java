/*
 * Gives Java access to a camera transform whose values are all computed by private native methods
 * in the "multiplatform" library. Each public accessor, getItem and the getters ending in 0,
 * forwards straight to its native counterpart. Nothing is stored on the Java side, so every value
 * depends on the native implementation.
 */
package com.brabevel.core.augmentedreality.model;

public class ARCameraTransform {

    public ARCameraTransform() {
    }

    public ARCameraTransform(double m00, double m01, double m02, double m03, double m10, double m11, double m12,
            double m13, double m20, double m21, double m22, double m23, double m30, double m31, double m32,
            double m33) {
    }

    private native double get(int i, int i2);

    private native double getPitch();

    private native double getPitchCompensatedYaw();

    private native double getRoll();

    private native double getXPosition();

    private native double getYPosition();

    private native double getYaw();

    private native double getZPosition();

    /**
     * Both indices go to native get unchanged. No range check happens here, so any bounds rule is
     * up to the native side.
     */
    public double getItem(int i, int i2) {
        return get(i, i2);
    }

    public double getPitch0() {
        return getPitch();
    }

    public double getPitchCompensatedYaw0() {
        return getPitchCompensatedYaw();
    }

    public double getRoll0() {
        return getRoll();
    }

    public double getXPosition0() {
        return getXPosition();
    }

    public double getYPosition0() {
        return getYPosition();
    }

    public double getYaw0() {
        return getYaw();
    }

    public double getZPosition0() {
        return getZPosition();
    }

    static {
        // The library loads once, when the class is first initialised, and must load before any
        // native method runs. If loading fails, class initialisation throws an
        // UnsatisfiedLinkError.
        System.loadLibrary("multiplatform");
    }
}
