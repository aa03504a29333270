package com.dorvomex.sdk.llprivate

import android.util.Log
import com.dorvomex.sdk.llpublic.LLVenueFiles
import m.h0

internal class SpriteSheetFileDownloaderImpl : SpriteSheetFileDownloader {
    /**
     * Any failure, whether setting up the service or downloading, is rethrown as LLException with
     * the URL and the original cause.
     */
    override suspend fun downloadSpriteSheetFile(venueFiles: LLVenueFiles, spriteSheetFileExtension: String): h0 {
        val spriteSheetURL = spriteSheetURL(venueFiles, spriteSheetFileExtension)
        try {
            // The service is built on the URL with its path removed, while the request itself is
            // sent to the full URL.
            val url = spriteSheetURL.stripPathOffOfURL()

            val service = url.configureRetrofit().a().b(VenueAssetsService::class.java)

            val message = "Downloading sprite sheet from url |$spriteSheetURL|"

            Log.d("mapsdk", message)

            return service.downloadFromURL(spriteSheetURL)
        } catch(t: Throwable) {
            throw LLException("Could not download spritesheet from |$spriteSheetURL|", t)
        }
    }
}
