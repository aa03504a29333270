package com.brabevel.core.management;

import com.brabevel.core.util.JniAccess;

/**
 * A user session as the native user manager reports it.
 */
@JniAccess
public final class UserSession {

    /**
     * Set once, through the constructor native code calls.
     */
    private final String userDeviceShortIdentifier;

    /**
     * Native code calls this constructor with one String; keep that signature.
     */
    @JniAccess
    public UserSession(String userDeviceShortIdentifier) {
        this.userDeviceShortIdentifier = userDeviceShortIdentifier;
    }

    /**
     * The short identifier of this device, advertised over BLE.
     */
    public String getUserDeviceShortIdentifier() {
        return userDeviceShortIdentifier;
    }

    @Override
    public String toString() {
        return "UserSession[" + userDeviceShortIdentifier + "]";
    }
}
