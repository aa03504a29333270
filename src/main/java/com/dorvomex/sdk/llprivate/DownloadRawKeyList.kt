/*
 * Fetches the raw key list for one venue and asset version, using the configured base URL and
 * account ID.
 */
package com.dorvomex.sdk.llprivate

internal suspend fun downloadRawKeyList(
    venueIDToLoad: String,
    assetVersionToDownload: String
): List<String> =
    llPrivateDI().keyListDownloader.downloadKeyList(
        llBaseURL(),
        llConfig().requireAccountID(),
        venueIDToLoad,
        assetVersionToDownload,
        "v5"
    )
