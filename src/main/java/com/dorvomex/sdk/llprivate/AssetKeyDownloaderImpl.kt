package com.dorvomex.sdk.llprivate

import android.util.Log
import com.dorvomex.sdk.llpublic.LLVenueFiles
import okhttp3.ResponseBody
import kotlin.coroutines.cancellation.CancellationException

internal class AssetKeyDownloaderImpl : AssetKeyDownloader {

    override
    suspend fun downloadAssetKey(
        installID: String,
        venueID: String,
        venueFiles: LLVenueFiles
    ): ResponseBody  {

        // The URL is built before the try block so the error message can always include it.
        val url = assetKeyURL(installID, venueID, venueFiles)

        // download or throw an exception
        try {
            // Retrofit needs a base URL, so the path is stripped off and the full URL is passed to
            // the call.
            val retrofit = configureRetrofit(stripPathOffOfURL(url))

            // create the service
            val service = retrofit.build().create(VenueAssetsService::class.java)

            Log.d("mapsdk", "Downloading asset key |${url}|")

            return service.downloadFromURL(url)
        }
        catch (cancellation: CancellationException) {
            throw cancellation
        }
        catch (throwable: Throwable) {
            // Any other failure, including in Retrofit setup, is wrapped in an LLException that keeps
            // the URL and the cause.
            throw LLException("Could not download asset |${url}|", throwable)
        }
    }
}
