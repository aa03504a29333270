/*
 * Single-method listener receiving a Throwable; LLDependencyInjector stores one instance of it.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnWarningListener {
    void onWarning(Throwable throwable);
}
