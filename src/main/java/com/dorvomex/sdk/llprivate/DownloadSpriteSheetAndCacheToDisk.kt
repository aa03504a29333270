/*
 * Downloads the venue sprite sheet as one file per extension, and each file is written on the IO
 * dispatcher in its own child coroutine. The caller then polls until every expected file exists on
 * disk. If a writer fails first, the exception it recorded is rethrown instead. The files come
 * from the downloader as response bodies that are written directly to disk.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueFiles
import java.io.File
import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun writeSpriteSheet(
    lllVenueFiles: LLVenueFiles,
    extension: String,
    pngFile: File
) {
    val spriteSheetFileDownloader = llPrivateDI().spriteSheetFileDownloader
    val responseBody = spriteSheetFileDownloader.downloadSpriteSheetFile(lllVenueFiles, extension)
    writeResponseBodyToDisk(pngFile, responseBody)
}

internal suspend fun downloadSpriteSheet(venueID: String, assetVersion: String, venueFiles: LLVenueFiles) {

    coroutineScope {
        val files = ArrayList<File>()
        var exceptionEncountered: Throwable? = null
        // Records a writer's exception so that the polling loop can stop and rethrow it.
        val coroutineExceptionHandler = CoroutineExceptionHandler { _, exception -> exceptionEncountered = exception }
        spriteSheetFileExtensions().forEach { spriteSheetFileExtension ->
            val spriteSheetFile = fileForAssetKey(
                venueID,
                assetVersion,
                spriteSheetFileNameWithoutExtension(),
                spriteSheetFileExtension
            )
            // Each path is collected before its writer starts, so the loop checks for every
            // expected file.
            files.add(spriteSheetFile)
            launch(coroutineExceptionHandler) {
                withContext(Dispatchers.IO) {
                    writeSpriteSheet(venueFiles, spriteSheetFileExtension, spriteSheetFile)
                }
            }
        }
        // Poll until every sprite sheet file is on disk or one of the writers failed
        while (!allFilesExist(files) && exceptionEncountered == null) {
            Log.d("dorvomex", "downloadSpriteSheetAndCacheToDisk waiting for all files to exist")
            // Waits 50 ms between existence checks.
            delay(50)
        }
        exceptionEncountered?.let { throw it }
    }
}
