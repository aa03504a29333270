/*
 * Retrofit endpoint that fetches every dynamic POI for one venue and account as a single
 * LLDynamicPOIsList.
 */
package com.dorvomex.sdk.llprivate.dynamicpois;

import com.dorvomex.sdk.llprivate.LLDynamicPOIsList;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface GetAllDynamicPOIsService {
    /**
     * Each ID fills its named path segment, and the trailing Continuation lets Retrofit run this
     * as a suspend function.
     */
    @GET("venue/{venueID}/account/{accountID}/get-all-dynamic-pois/")
    Object getAllDynamicPOIs(@Path("accountID") String accountID, @Path("venueID") String venueID, Continuation<? super LLDynamicPOIsList> continuation);
}
