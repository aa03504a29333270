/*
 * Turns two callback-based lookups, POI details and the venue list, into suspending functions.
 * Each one wraps the caller's intercepted continuation in a SafeContinuation and starts the
 * database call. Its callback then resumes that continuation with either the value or a failure
 * result. The function finally returns getOrThrow, so the caller either gets the answer at once or
 * suspends until a callback fires.
 */
package com.dorvomex.sdk.llprotected;

import com.dorvomex.sdk.llpublic.LLOnGetPOIDetailsCallback;
import com.dorvomex.sdk.llpublic.LLOnGetVenueListCallback;
import com.dorvomex.sdk.llpublic.LLPOI;
import com.dorvomex.sdk.llpublic.LLPOIDatabase;
import com.dorvomex.sdk.llpublic.LLVenueDatabase;
import com.dorvomex.sdk.llpublic.LLVenueList;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class LLProtectedUtilKt {
    // Suspends until the POI database reports the POI details or a failure.
    public static final Object awaitPOI(String accountID, String poiID, Continuation<? super LLPOI> continuation) {
        // Intercepting first means resumption is dispatched on the caller's dispatcher.
        // SafeContinuation accepts only one resume, so a callback firing twice throws
        // IllegalStateException.
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        LLPOIDatabase poiDatabase = new LLPOIDatabase();
        poiDatabase.getPOIDetails(accountID, poiID, new LLOnGetPOIDetailsCallback() {
            @Override
            public void failureCallback(Throwable throwable) {
                // createFailure wraps the throwable so that the suspended caller rethrows it when
                // it resumes.
                safeContinuation.resumeWith(ResultKt.createFailure(throwable));
            }

            @Override
            public void successCallback(LLPOI poi) {
                // Result is an inline class, so passing the plain value resumes the caller with
                // success.
                safeContinuation.resumeWith(poi);
            }
        });
        // If a callback already ran synchronously, this returns its value or throws its failure
        // right away. Otherwise it returns the suspension marker, and the caller continues when
        // the callback resumes it.
        Object result = safeContinuation.getOrThrow();
        return result;
    }

    // Suspends until the venue database reports the venue list or a failure.
    public static final Object awaitVenueList(Continuation<? super LLVenueList> continuation) {
        SafeContinuation safeContinuation = new SafeContinuation(IntrinsicsKt.intercepted(continuation));
        // Follows the same one-shot resume pattern as awaitPOI, with a fresh LLVenueDatabase
        // created for each call.
        new LLVenueDatabase().getVenueList(new LLOnGetVenueListCallback() {
            @Override
            public void failureCallback(Throwable throwable) {
                safeContinuation.resumeWith(ResultKt.createFailure(throwable));
            }

            @Override
            public void successCallback(LLVenueList venueList) {
                safeContinuation.resumeWith(venueList);
            }
        });
        Object result = safeContinuation.getOrThrow();
        return result;
    }
}
