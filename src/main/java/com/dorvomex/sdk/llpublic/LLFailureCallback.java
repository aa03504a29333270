/*
 * Failure half shared by the callback interfaces, receiving the error as a Throwable.
 */
package com.dorvomex.sdk.llpublic;

public interface LLFailureCallback {
    void failureCallback(Throwable throwable);
}
