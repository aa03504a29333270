/*
 * Each getter reads one key named after itself: getPathWidth reads pathWidth as a float, and
 * getPathColor reads pathColor as a string. Every call goes to the native store, so each result
 * reflects the section as it is at that moment.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * Map look and zoom settings; colours are strings for Color.parseColor.
 */
public class UserInterfaceConfiguration extends ConfigurationSection {
    public UserInterfaceConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public float getPathWidth() {
        return getFloat("pathWidth");
    }

    /**
     * Returned exactly as stored; turning it into a colour value is left to the caller.
     */
    public String getPathColor() {
        return getString("pathColor");
    }

    public String getAccuracyCircleStaticColour() {
        return getString("accuracyCircleStaticColour");
    }

    public String getAccuracyCirclePulseColour() {
        return getString("accuracyCirclePulseColour");
    }

    public float getMinZoomScale() {
        return getFloat("minZoomScale");
    }

    public float getMaxZoomScale() {
        return getFloat("maxZoomScale");
    }

    public float getDefaultZoomScale() {
        return getFloat("defaultZoomScale");
    }

    public float getLocationTrackingZoomScale() {
        return getFloat("locationTrackingZoomScale");
    }

    public float getDoubleTapZoomInScale() {
        return getFloat("doubleTapZoomInScale");
    }

    public float getDoubleTapZoomOutScale() {
        return getFloat("doubleTapZoomOutScale");
    }
}
