/*
 * Downloads one venue asset key and writes the response to a ".json" file whose path comes from
 * the venue ID, assets version and key.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueFiles

internal suspend fun downloadFileFromKeyList(
    venueID: String,
    key: String,
    lllVenueFiles: LLVenueFiles,
    actualAssetsVersion: String
) {
    val assetKeyDownloader = llPrivateDI().assetKeyDownloader
    val responseBody = assetKeyDownloader.downloadAssetKey(venueID, key, lllVenueFiles)
    val file1 = fileForAssetKey(venueID, actualAssetsVersion, key, ".json")
    writeResponseBodyToDisk(file1, responseBody)
}
