/*
 * Retrofit GET to the accounts path, sending the API key as Authorization and a fullDetails flag;
 * suspends via the Continuation.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.coroutines.Continuation;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface AccountListService {
    @GET("accounts")
    Object getAccountList(
            @Header("Authorization")
            String cloudwalkerLocusAPIKey,
            @Query("fullDetails")
            boolean fullDetails,
            Continuation<? super AccountListResponse> cont);
}
