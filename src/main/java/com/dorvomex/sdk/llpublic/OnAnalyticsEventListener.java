/*
 * Callback that takes a device id, declared in Kotlin's suspend-function form with a Continuation.
 */
package com.dorvomex.sdk.llpublic;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface OnAnalyticsEventListener {
    Object onAnalyticsEvent(String deviceId, Continuation<? super Unit> continuation);
}
