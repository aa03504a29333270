package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueFiles
import java.io.File

/**
 * Downloads the sprite sheet for the given extension and writes the response body to the supplied
 * PNG file.
 */
private suspend fun downloadSpriteSheetAndCacheToDisk(
    lllVenueFiles: LLVenueFiles,
    extension: String,
    pngFile: File
) {
    val spriteSheetFileDownloader = llPrivateDI().spriteSheetFileDownloader
    val responseBody = spriteSheetFileDownloader.downloadSpriteSheetFile(lllVenueFiles, extension)
    writeResponseBodyToDisk(pngFile, responseBody)
}
