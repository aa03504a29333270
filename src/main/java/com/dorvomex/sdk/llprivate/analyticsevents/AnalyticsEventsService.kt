/*
 * Retrofit interface for the analytics endpoints. getEventHubsConfig fetches an account's
 * settings, and postEvents sends a request body with caller-supplied URL and headers.
 */
package com.dorvomex.sdk.llprivate.analyticsevents

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface AnalyticsEventsService {
    /**
     * A null environmentName drops that query parameter.
     */
    @GET("{accountID}?https=true")
    suspend fun getEventHubsConfig(
        @Path("accountID") accountID: String,
        @Query("environmentName") environmentName: String? = null
    ): AnalyticsEventHubsConfig

    @POST
    suspend fun postEvents(
        @Url url: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody
    ): Response<Void>
}
