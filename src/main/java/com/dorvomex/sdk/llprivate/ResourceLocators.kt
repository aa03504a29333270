package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLConfiguration
import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.io.File

fun llConfig(): LLConfiguration = LLConfiguration.singleton

fun llPublicDI(): LLDependencyInjector = LLDependencyInjector.singleton

fun llPrivateDI(): LLPrivateDependencyInjector = LLPrivateDependencyInjector.singleton

/**
 * The venue server's base URL, ending in a slash so that the services' relative paths resolve
 * under it.
 */
fun llBaseURL(): String = llConfig().venueServerBaseURL.trimEnd('/') + "/"

/**
 * The dynamic POIs come from the same server as the venue assets.
 */
fun llRESTAPIBaseURL(): String = llBaseURL()

/**
 * The analytics credentials are asked of the same server, under its credentials path.
 */
fun llAnalyticsBaseURL(): String = llBaseURL() + "v3/azureServicebusCredentials/"

/**
 * The folder under the cache dir that the map packs are kept in.
 */
fun llBaseAssets(): String = "mappacks"

/**
 * With accountID "a1" and '/', this gives "/a1/venueList.json".
 */
fun venueListPath(accountID: String, separator: Char): String =
    "$separator$accountID${separator}venueList.json"

/**
 * Starts with a separator and ends without one. With a1, v2, 3, v5 and '/', this gives
 * "/a1/v2/3/v5".
 */
fun venueDirectoryPath(accountID: String, venueID: String, assetVersion: String, assetFormatVersion: String, separator: Char): String =
    "$separator$accountID$separator$venueID$separator$assetVersion$separator$assetFormatVersion"

/**
 * The extension keeps its own dot. The same values with "pois" and ".json" give
 * "/a1/v2/3/v5/pois.json".
 */
fun venueAssetPath(accountID: String, venueID: String, assetVersion: String, assetFormatVersion: String, diskName: String, extension: String, separator: Char): String =
    venueDirectoryPath(accountID, venueID, assetVersion, assetFormatVersion, separator) + separator + diskName + extension

/**
 * The folder that holds one folder per asset version of the venue.
 */
fun getAssetVersionsDir(accountID: String, venueID: String): File =
    File(llCacheDirForDorvoMex(), accountID + File.separator + venueID)

/**
 * The URL of an asset key: the venue files name the venue data, POI, nav, style and theme files;
 * every other key (the venue's background and its levels) is a GeoJSON file in the geoJson folder.
 */
fun assetKeyURL(venueID: String, key: String, venueFiles: LLVenueFiles): String =
    when {
        // The first matching key test wins, so the order only matters if two tests could match the
        // same key.
        isKeyVenueData(key, venueID) -> venueFiles.venueData
        isKeyPOIs(key, venueID) -> venueFiles.pois
        isKeyNav(key, venueID) -> venueFiles.nav
        isKeyStyle(key, venueID) -> venueFiles.style
        isKeyTheme(key, venueID) -> venueFiles.theme
        else -> venueFiles.geoJson.trimEnd('/') + "/" + key + ".json"
    }

/**
 * Appended with no separator, so spritesheet must be the path without an extension. A base
 * "…/spritesheet" gives "…/spritesheet.png".
 */
fun spriteSheetURL(venueFiles: LLVenueFiles, spriteSheetFileExtension: String): String =
    venueFiles.spritesheet + spriteSheetFileExtension

fun spriteSheetFileNameWithoutExtension(): String = "spritesheet"

fun spriteSheetFileExtensions(): List<String> = listOf(".png", ".json")

/**
 * The sprite sheet's folder in the cache dir as the style's file URL, ending in a separator.
 */
fun spriteSheetFilesPathInCacheDir(accountID: String, venueID: String, assetVersion: String): String =
    "file://" + llCacheDirForDorvoMex().absolutePath + venueDirectoryPath(accountID, venueID, assetVersion, "v5", '/') + "/"

/**
 * {fontstack} and {range} are the style's glyph placeholders, which the map renderer fills in per
 * request.
 */
fun glyphsFilesBaseNameInAssetsDir(): String = "asset://dorvomex/glyphs/{fontstack}/{range}.pbf"

/**
 * Gson throws JsonSyntaxException on malformed text instead of returning null.
 */
fun parseJson(json: String): JsonElement = JsonParser.parseString(json)

fun parseJsonElement(json: String): JsonElement = parseJson(json)
