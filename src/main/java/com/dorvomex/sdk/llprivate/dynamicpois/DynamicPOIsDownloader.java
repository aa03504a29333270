/*
 * Declares a download of a venue's dynamic POIs for one account, written in Kotlin's
 * suspending-function shape.
 */
package com.dorvomex.sdk.llprivate.dynamicpois;

import com.dorvomex.sdk.llprivate.LLDynamicPOIListEntry;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import java.util.Map;

public interface DynamicPOIsDownloader {
    /**
     * The trailing Continuation makes this a suspend call. Both callbacks also suspend: onSuccess
     * receives entries keyed by string, and onFailure receives the Throwable.
     */
    Object downloadDynamicPOIs(String accountID, String venueID, Function2<? super Map<String, LLDynamicPOIListEntry>, ? super Continuation<? super Unit>, ? extends Object> onSuccess, Function2<? super Throwable, ? super Continuation<? super Unit>, ? extends Object> onFailure, Continuation<? super Unit> continuation);
}
