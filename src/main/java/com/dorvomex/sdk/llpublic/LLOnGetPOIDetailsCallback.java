/*
 * Callback pair delivering one LLPOI or a Throwable; awaitPOI adapts it for suspending calls.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnGetPOIDetailsCallback extends LLFailureCallback {
    void successCallback(LLPOI poi);
}
