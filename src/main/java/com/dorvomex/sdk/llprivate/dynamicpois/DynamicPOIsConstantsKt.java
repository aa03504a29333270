/*
 * Holds fixed values for dynamic POIs: a default time-to-live of 300 seconds, a 15000 ms polling
 * interval and two lookup keys.
 */
package com.dorvomex.sdk.llprivate.dynamicpois;

public final class DynamicPOIsConstantsKt {
    public static final int DEFAULT_TIME_TO_LIVE_SECONDS = 300;
    public static final long DYNAMIC_POIS_SYNCHRONIZER_POLLING_FREQUENCY_MILLIS = 15000L;
    public static final String KEY_NAV_DEFAULT = "nav.default";
    public static final String KEY_NAV_TIME_TO_LIVE = "nav.timeToLive";
}
