/*
 * Callback pair delivering an LLNavPath on success, or a Throwable on failure.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnGetDirectionsCallback extends LLFailureCallback {
    void successCallback(LLNavPath navPath);
}
