package com.dorvomex.sdk.llprivate

import android.util.Log
import kotlin.coroutines.cancellation.CancellationException

class KeyListDownloaderImpl : KeyListDownloader {

    override suspend fun downloadKeyList(
        baseUrl: String,
        mapId: String,
        accessToken: String,
        keyListType: String,
        languageCode: String
    ): List<String> {
        return try {
            // A new Retrofit service is built from baseUrl on each call.
            val venueAssetsService: VenueAssetsService = configureRetrofit(baseUrl).build().create(VenueAssetsService::class.java)
            Log.d("dorvomex", "Downloading keyList from baseURL |$baseUrl|")
            venueAssetsService.getKeyList(mapId, accessToken, keyListType, languageCode)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // Every other failure, including the Retrofit setup on line 16, is rethrown as LLException
            // with the cause kept, so callers handle one exception type.
            throw LLException("Could not download keyList from baseURL |$baseUrl|", e)
        }
    }

}
