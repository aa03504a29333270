/*
 * Callback pair delivering an LLVenueList or a Throwable; awaitVenueList adapts it for suspending
 * calls.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnGetVenueListCallback extends LLFailureCallback {
    void successCallback(LLVenueList venueList);
}
