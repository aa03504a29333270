/*
 * Declares Retrofit endpoints for venue assets as Kotlin suspend functions, which show up in Java
 * as a trailing Continuation parameter and an Object return. Path placeholders are filled from the
 * annotated arguments.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llpublic.LLVenueList;

import kotlin.coroutines.Continuation;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface VenueAssetsService {

    @GET("accounts/{accountID}/{assetFormatVersionNumber}.json")
    Object getVenueList(@Path("accountID") String accountID,
                        @Path("assetFormatVersionNumber") String assetFormatVersionNumber,
                        Continuation<? super LLVenueList> continuation);

    /**
     * For example, account a1, venue v1, asset version 3 and format 2 gives
     * accounts/a1/v1/3/2/keyList-v1.json; venueID fills both placeholders.
     */
    @GET("accounts/{accountID}/{venueID}/{assetVersion}/{assetFormatVersionNumber}/keyList-{venueID}.json")
    Object getKeyList(@Path("accountID") String accountID,
                      @Path("venueID") String venueID,
                      @Path("assetVersion") String assetVersion,
                      @Path("assetFormatVersionNumber") String assetFormatVersionNumber,
                      Continuation<? super List<String>> continuation);

    /**
     * The URL passed in is used in place of a fixed path; a relative one is resolved against the
     * base URL.
     */
    @GET
    Object downloadFromURL(@Url String urlWithAWSCredentialsAndParameters,
                           Continuation<? super ResponseBody> continuation);
}
