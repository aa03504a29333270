package com.dorvomex.sdk;

/**
 * The build's constants for the venue-map SDK, as Android's build would generate them.
 */
public final class BuildConfig {
    public static final int locusMapsAndroidSDKVersionCode = 30214;
}
