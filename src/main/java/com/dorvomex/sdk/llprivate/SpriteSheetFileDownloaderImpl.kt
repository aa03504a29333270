/*
 * Downloads a venue's sprite sheet over Retrofit. It builds the full URL, strips its path to get
 * the service base URL, then fetches the full URL and wraps any failure in LLException.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import com.dorvomex.sdk.llpublic.LLVenueFiles
import okhttp3.ResponseBody

internal class SpriteSheetFileDownloaderImpl : SpriteSheetFileDownloader {
    override suspend fun downloadSpriteSheetFile(venueFiles: LLVenueFiles, spriteSheetFileExtension: String): ResponseBody {
        // This call sits outside the try, so its failures are not wrapped in LLException.
        val spriteSheetURL = spriteSheetURL(venueFiles, spriteSheetFileExtension)
        try {
            val url = stripPathOffOfURL(spriteSheetURL)

            val service = configureRetrofit(url).build().create(VenueAssetsService::class.java)

            val message = "Downloading sprite sheet from url |$spriteSheetURL|"

            Log.d("mapsdk", message)

            // The open ResponseBody goes to the caller, who must close it.
            return service.downloadFromURL(spriteSheetURL)
        } catch(t: Throwable) {
            throw LLException("Could not download spritesheet from |$spriteSheetURL|", t)
        }
    }
}
