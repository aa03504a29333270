/*
 * Works out which cached asset version of a venue to use and loads its venue data, POIs and
 * navigation graph from a per-account disk cache. A missing JSON asset is downloaded through the
 * downloader from llPrivateDI() on the IO dispatcher and written to the cache before it is
 * returned. The get*ForLatestAssets functions pick the newest cached version that has a saved
 * venue-files record, or fall back to the server venue list, and pass that version and its files
 * into loadVenue, loadPOIs and loadNavGraphAndMaybeCacheToDisk. Both the existence checks and the
 * loaders build their paths with fileForAssetKey, so they agree on where each file lives.
 */
package com.dorvomex.sdk.llprivate

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import com.dorvomex.sdk.llprotected.awaitVenueList
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.dorvomex.sdk.llpublic.LLVenueList
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

//
// assetVersion of latest cached on disk
//
fun loadNewestAssetVersionOnDisk(accountID:String, venueID:String):String? {
    // Stays null until a qualifying directory entry is found, so the function returns null when no
    // cached version is usable.
    var assetVersionHighest:String? = null

    // File.list() returns null when the directory is missing or is not a directory, so no versions
    // are checked. Entries are ranked by parseAssetVersion, and on a tie the first one listed is
    // kept.
    getAssetVersionsDir(accountID, venueID).list()?.forEach {
        if (assetVersionHighest == null
            || parseAssetVersion(it) > parseAssetVersion(assetVersionHighest)) {
            // Only versions with a saved venue-files record qualify. If the highest-numbered
            // directory lacks that record, an older version that has it is returned.
            if (assetVersionHasLLVenueFiles(accountID, venueID, it)) {
                assetVersionHighest = it
            }
        }
    }

    return assetVersionHighest
}

/**
 * Reads the record written by cacheLLVenueFiles. It throws if the file is missing or if extraction
 * yields null.
 */
fun loadCachedLLVenueFiles(venueID:String, assetVersion:String):LLVenueFiles {
    val json = parseJson(loadJSONStringFromFile(fileForAssetKey(venueID, assetVersion, "android-venue-files", ".json"))).asJsonObject
    return extractLLVenueFilesFromFilesJsonObject(json)!!
}

suspend fun loadVenue(venueID:String, assetVersion:String, files:LLVenueFiles):Venue {
    // Every extract and determine call below reads this single parsed venue-data object, fetched
    // from the cache or downloaded once.
    val venueDataJSONRaw = loadJSONAssetKeyAndMaybeCacheToDisk(venueID, assetVersion, keyVenueData(venueID), files)
    val venueDataJsonObject = parseJson(venueDataJSONRaw).asJsonObject

    val venueName = extractVenueName(venueID, venueDataJsonObject)
    val airportCode = extractAirportCode(venueID, venueDataJsonObject)
    val details = extractVenueDetails(venueID, venueDataJsonObject)
    val category = extractVenueCategory(venueID, venueDataJsonObject)
    val center = determineVenueCenterAsLatLng(venueID, venueDataJsonObject)
    val radius = determineVenueRadius(venueID, venueDataJsonObject)
    val defaultOrdinal = determineDefaultOrdinal(venueID, venueDataJsonObject)
    val queueTypes = determineQueueTypes(venueID, venueDataJsonObject)
    val enableGrab = extractEnableGrab(venueID, venueDataJsonObject)
    val buildings = extractBuildings(venueID, venueDataJsonObject)
    val hasDynamicPOIs = determineHasDynamicPOIs(venueID, venueDataJsonObject)
    val hasDynamicSecurityWaitTimePOIs = determineHasDynamicSecurityWaitTimePOIs(venueID, venueDataJsonObject)

    // Arguments are positional, so their order must match the Venue constructor.
    return Venue(venueID, files, venueName, airportCode, details, assetVersion, category, center, radius, defaultOrdinal, queueTypes, enableGrab, buildings, hasDynamicPOIs, hasDynamicSecurityWaitTimePOIs)
}

//
// Loads a JSON asset from the disk cache, downloading and caching it when it is missing
//
suspend fun loadJSONAssetKeyAndMaybeCacheToDisk(accountID:String, venueID:String, assetVersion:String, key:String, venueFiles:LLVenueFiles):String {
    // If the file exists, its contents are returned as they are, without any check against the
    // server.
    val file = fileForAssetKey(accountID, venueID, assetVersion, key, ".json")
    val fileExists = file.exists()

    if (fileExists) {
        return loadJSONStringFromFile(file)
    } else {
        // Both the network download and the disk write run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val retval = llPrivateDI().assetKeyDownloader.downloadAssetKey(venueID, key, venueFiles)
            // The whole response body is read into memory as a string.
            val retvalAsBodyAsString = inputStreamToString(retval.source().inputStream())

            val fileForAssetKey = fileForAssetKey(venueID, assetVersion, key, ".json")
            // Writing before returning means the next call for the same key and version takes the
            // disk branch.
            writeStringToDisk(fileForAssetKey, retvalAsBodyAsString)

            retvalAsBodyAsString
        }
    }
}

suspend fun loadJSONAssetKeyAndMaybeCacheToDisk(venueID:String, assetVersion:String, key:String, files:LLVenueFiles):String {
    return loadJSONAssetKeyAndMaybeCacheToDisk(llConfig().requireAccountID(), venueID, assetVersion, key, files)
}

suspend fun loadNavAndMaybeCacheToDisk(venueID:String, assetVersion:String, files:LLVenueFiles):String {
    val assetKey = keyNav(venueID)
    return loadJSONAssetKeyAndMaybeCacheToDisk(venueID, assetVersion, assetKey, files)
}

suspend fun loadPOIsAndMaybeCacheToDisk(venueID:String, assetVersion:String, files:LLVenueFiles):String {
    val assetKey = keyPOIs(venueID)
    return loadJSONAssetKeyAndMaybeCacheToDisk(venueID, assetVersion, assetKey, files)
}

//
// Abstract the mapping from assetKey to what it maps to on disk
//
fun fileForAssetKey(venueID:String, assetVersion:String, key:String, extension:String): File {
    return fileForAssetKey(llConfig().requireAccountID(), venueID, assetVersion, key, extension)
}

fun fileForAssetKey(accountID:String, venueID:String, assetVersion:String, key:String, extension:String):File {
    // The path is the cache root followed by venueAssetPath using the fixed "v5" segment and a
    // disk name derived from the key. Files stored under any other segment are not found.
    return File(llCacheDirForDorvoMex().toString() + venueAssetPath(accountID, venueID, assetVersion, "v5", deriveDiskNameForKey(venueID, key), extension, File.separatorChar))
}

suspend fun getVenueForLatestAssets(venueID:String):Venue {
    // Version and files are resolved by two separate disk scans. On a cache miss, both come from
    // the same venue-list entry.
    val assetVersion = getLatestAssetVersion(venueID)
    val latestLLVenueFiles = getLatestLLVenueFiles(venueID)
    val loadLatestVenueAndMaybeCacheToDisk = loadVenue(venueID, assetVersion, latestLLVenueFiles)
    return loadLatestVenueAndMaybeCacheToDisk
}

suspend fun getPOIsForLatestAssets(venueID:String):List<POI> {
    val assetVersion = getLatestAssetVersion(venueID)
    val llVenueFiles = getLatestLLVenueFiles(venueID)
    // This call resolves the version again. The venue is needed because extractPOIs uses its
    // buildings and queue types.
    val venue = getVenueForLatestAssets(venueID)
    return loadPOIs(venueID, assetVersion, venue.buildings, venue.queueTypes, llVenueFiles, Locale.getDefault())
}

suspend fun getNavGraphForLatestAssets(venueID:String, pois:List<POI>):Pair<List<NavNode>, List<NavEdge>> {
    val assetVersion = getLatestAssetVersion(venueID)
    val llVenueFiles = getLatestLLVenueFiles(venueID)
    val venue = getVenueForLatestAssets(venueID)
    // The POIs passed in are used by extractNavEdges.
    return loadNavGraphAndMaybeCacheToDisk(venueID, assetVersion, llVenueFiles, pois, venue.buildings)
}

private suspend fun getLatestAssetVersion(venueID:String):String {
    val assetVersionLatestOnDisk = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueID)
    return if (null != assetVersionLatestOnDisk) {
        assetVersionLatestOnDisk
    } else {
        // Used only when no cached version has a venue-files record. It expects venueID to be
        // present in the venue list.
        val assetVersionLatestOnServer = awaitVenueList().getValue(venueID).assetVersion
        assetVersionLatestOnServer
    }
}

private suspend fun getLatestLLVenueFiles(venueID:String):LLVenueFiles {
    val assetVersionLatestOnDisk = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueID)
    return if (null != assetVersionLatestOnDisk) {
        // Reads the record for the same version that getLatestAssetVersion picks, so files and
        // version stay matched.
        loadCachedLLVenueFiles(venueID, assetVersionLatestOnDisk)
    } else {
        val llVenueFilesFromServer = awaitVenueList().getValue(venueID).files
        llVenueFilesFromServer
    }
}

suspend fun loadPOIs(venueID:String, assetVersion:String, buildings:List<Building>, queueTypes:List<QueueType>, files:LLVenueFiles, locale: Locale):List<POI> {
    // Only the load runs on the IO dispatcher; parsing runs on the caller's context.
    val poiJson = withContext(Dispatchers.IO) {
        val loadPOIsAndMaybeCacheToDisk = loadPOIsAndMaybeCacheToDisk(venueID, assetVersion, files)
        loadPOIsAndMaybeCacheToDisk
    }

    val poiJsonObjects = parseJson(poiJson).asJsonObject
    val pois = extractPOIs(buildings, poiJsonObjects, locale, queueTypes)
    return pois
}

suspend fun loadNavGraphAndMaybeCacheToDisk(venueID:String, assetVersion:String, files:LLVenueFiles, pois:List<POI>, buildings:List<Building>):Pair<List<NavNode>, List<NavEdge>> {
    val navJSON = withContext(Dispatchers.IO) {
        val loadNavAndMaybeCacheToDisk = loadNavAndMaybeCacheToDisk(venueID, assetVersion, files)
        loadNavAndMaybeCacheToDisk
    }

    val navJsonObjects = parseJson(navJSON).asJsonObject
    // Nodes are extracted first because extractNavEdges takes the node list, together with the
    // POIs.
    val navNodes = extractNavNodes(navJsonObjects, buildings)
    val navEdges = extractNavEdges(navJsonObjects, navNodes, pois)
    return Pair(navNodes, navEdges)
}

//
// Other Cache Related Support
//
fun assetVersionHasAssetFiles(venueID:String, assetVersion:String):Boolean {
    // Five files must exist. "theme" and "style" use fixed names, while the other three keys are
    // derived from venueID.
    val mustHaveKeysList = listOf<String>("theme", "style", keyNav(venueID), keyVenueData(venueID), keyPOIs(venueID))
    fun hasFile(key:String):Boolean = fileForAssetKey(venueID, assetVersion, key, ".json").exists()
    // all() stops at the first missing file.
    return mustHaveKeysList.all(::hasFile)
}

fun assetVersionHasLLVenueFiles(accountID:String, venueID:String, assetVersion:String):Boolean {
    // The presence of this record is what makes a version eligible in
    // loadNewestAssetVersionOnDisk.
    return fileForAssetKey(accountID, venueID, assetVersion, "android-venue-files", ".json").exists()
}

fun cacheLLVenueFiles(venueID:String, assetVersion:String, venueFiles:LLVenueFiles) {
    // This is the same path that loadCachedLLVenueFiles and assetVersionHasLLVenueFiles read.
    val fileForLLVenueFiles = fileForAssetKey(venueID, assetVersion, "android-venue-files", ".json")
    val venueFilesAsJson = venueFilesObjToJSON(venueFiles)
    writeStringToDisk(fileForLLVenueFiles, venueFilesAsJson)
}

fun assetVersionHasMapFeatureCollectionFiles(venueID:String, assetVersion:String):Boolean {
    val llVenueFiles = loadCachedLLVenueFiles(venueID, assetVersion)
    // runBlocking blocks the calling thread. loadVenue may download the venue data if it is not
    // cached.
    val venueDetails = runBlocking { loadVenue(venueID, assetVersion, llVenueFiles) }
    val venueLevels = venueDetails.buildings.flatMap { it.levels }
    // One file per level id plus one keyed by venueID itself. For example, two buildings with two
    // levels each require five files.
    val allKeys = (venueLevels.map{ it.id } + venueID)
    return allKeys.all { mapFeatureCollectionKey:String -> fileForAssetKey(venueID, assetVersion, mapFeatureCollectionKey, ".json").exists() }
}

fun llCacheDirForDorvoMex():File {
    // All cached assets and the venue list live under "dorvomex" in the app cache directory, so
    // the system may delete them when storage is low.
    return File(llConfig().requireApplicationContext().cacheDir, File.separator + "dorvomex")
}

fun cacheVenueListToDisk(venueList:LLVenueList) {
    val venueListFile = fileForVenueList()

    val venueListStr = venueListObjToJSON(venueList)
    Log.d("dorvomex", "Caching fileForVenueList |"+venueListFile+"|")
    // The list is written to one file per account, replacing whatever was cached before.
    writeStringToDisk(venueListFile, venueListStr)
}

fun fileForVenueList():File {
    // The venue-list path depends only on the account ID, not on any venue or asset version.
    return File(llCacheDirForDorvoMex().toString() + venueListPath(llConfig().requireAccountID(), File.separatorChar))
}

//
// Sprite Sheets Validation Contract
//
fun checkSpriteSheetOnDisk(venueID:String, assetVersion:String):Boolean {
    fun fileExists(fileExtension:String):Boolean {
        // All sprite-sheet files share one base name and differ only by extension.
        return fileForAssetKey(venueID, assetVersion, spriteSheetFileNameWithoutExtension(), fileExtension).exists()
    }

    // Returns true only when every extension from spriteSheetFileExtensions() has a file on disk.
    return spriteSheetFileExtensions().all(::fileExists)
}

fun readAssetFromAssetsDirectoryAsString(context: Context, assetFileNameWithPathInAssetsDirectory: String): String {
    // Reads from the APK assets rather than the cache. use closes the stream, and open throws
    // IOException when the asset is missing.
    return context.assets.open(assetFileNameWithPathInAssetsDirectory).bufferedReader().use { it.readText() }
}

@Throws(IOException::class)
fun readAssetFromAssetsDirectoryAsBitmapDrawable(context: Context, assetFileNameWithPathInAssetsDirectory: String): BitmapDrawable {
    // The buffered stream is decoded with the context's resources and closed by use afterwards.
    return context.assets.open(assetFileNameWithPathInAssetsDirectory).buffered().use { BitmapDrawable(context.resources, it) }
}
