/*
 * Callback pair delivering a version string on success, or a Throwable otherwise.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnGetLatestAssetVersionListener extends LLFailureCallback {
    void successCallback(String version);
}
