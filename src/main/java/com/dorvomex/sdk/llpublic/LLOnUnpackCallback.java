/*
 * Single-method callback reporting overall success as a boolean, plus a Throwable.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnUnpackCallback {
    void onUnpack(boolean overallSuccess, Throwable throwable);
}
