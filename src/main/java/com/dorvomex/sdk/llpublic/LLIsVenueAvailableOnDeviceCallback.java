/*
 * Callback pair reporting whether a venue is on the device, or a failure.
 */
package com.dorvomex.sdk.llpublic;

public interface LLIsVenueAvailableOnDeviceCallback extends LLFailureCallback {
    void successCallback(boolean isVenueAvailableOnDevice);
}
