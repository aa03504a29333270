/*
 * A suspending contract that delivers either a venue list or a failure through the two callbacks,
 * not through its return value.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llpublic.LLVenueList;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public interface VenueListRetriever {

    Object retrieveVenueList(
            Function1<? super LLVenueList, Unit> onSuccess,
            Function1<? super Throwable, Unit> onError,
            Continuation<? super Unit> continuation);

}
