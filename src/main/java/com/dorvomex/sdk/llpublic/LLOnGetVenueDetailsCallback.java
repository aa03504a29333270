/*
 * Callback pair delivering one LLVenue on success, or a Throwable on failure.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnGetVenueDetailsCallback extends LLFailureCallback {
    void successCallback(LLVenue venue);
}
