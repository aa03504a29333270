/*
 * Single-method listener that receives a Throwable describing a failure.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnFailureListener {
    void onFailure(Throwable throwable);
}
