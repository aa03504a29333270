package com.dorvomex.sdk.llprivate

import android.util.Log
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llpublic.LLVenueFiles
import h.r.a
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

class LLViewModel : a() {

    private val llSharedPreferences = LLSharedPreferences()

    internal suspend fun checkSpriteSheetOnDiskOrCacheToDiskAndDispatchSetMapboxSpriteSheetIsAvailableOnDisk(venueId: String, assetVersion: String, llVenueFilesToDownload: LLVenueFiles) {
        checkSpriteSheetOnDiskOrCacheToDisk(venueId, assetVersion, llVenueFilesToDownload)
        dispatchAction(LLAction.SetMapboxSpriteSheetIsAvailableOnDisk(true))
    }

    // Deletes the parent directory of the venue's cached asset directory
    private fun deleteAssets(venueId: String?, assetVersion: String?) {
        if(venueId == null) {
            throw IllegalArgumentException("Cannot delete assets for null venueID")
        }
        if(assetVersion == null) {
            throw IllegalArgumentException("Cannot delete assets for null assetVersion")
        }
        val accountId = llConfig().requireAccountID()
        val manifestVersion = "v5"
        val pathSeparator = File.separatorChar
        val venueDirForItem = venueDirectoryPath(accountId, venueId, assetVersion, manifestVersion, pathSeparator)
        val fullPath = File(llCacheDirForDorvoMex().toString() + venueDirForItem)
        // Deletes the parent of the computed venue directory, so sibling directories under that
        // parent are removed too. If there is no parent, nothing is deleted and no error is
        // raised.
        fullPath.parentFile?.let { parentFile ->
            val successfullyDeleted = parentFile.deleteRecursively()
            // A partial recursive delete throws IllegalStateException; the background download
            // catches it and logs it as a warning.
            check(successfullyDeleted) {
                "Could not fully delete assets for |${fullPath.parentFile?.parentFile}|"
            }
        }
    }

    private fun determineAssetVersionToLoad(venueId: String, assetVersionToDownload: String): String {
        val assetVersion = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueId)
        val isVenueAvailableOnDevice = assetVersion != null
        // Versions are compared as strings, so the order is lexicographic: "9" counts as newer
        // than "10" unless the versions share a fixed width.
        val isVersionOfVenueAvailableOnDevice = assetVersion != null && (assetVersion >= assetVersionToDownload)
        Log.d("dorvomex", "isVenueAvailableOnDevice |$isVenueAvailableOnDevice|" +
                " VenueId |${venueId}|" +
                " assetVersion |${assetVersion}|")
        Log.d("dorvomex", "isVersionOfVenueAvailableOnDevice |$isVersionOfVenueAvailableOnDevice|" +
                " VenueId |${venueId}|" +
                " Version |${assetVersion.toString()}|" +
                " vs. network Version |${llState.d()!!.assetVersionToDownload}|")
        dispatchAction(LLAction.SetVenueAvailabilityOnDevice(isVenueAvailableOnDevice, isVersionOfVenueAvailableOnDevice))
        // Prefers the newest version already on disk, even one older than the requested version;
        // the requested version is used only when nothing is cached for this venue.
        return assetVersion ?: assetVersionToDownload
    }

    private suspend fun downloadAssets(
        venueIDToLoad: String, assetVersionThatExistsOnDisk: String,
        keyListItems: List<String>, llVenueFilesToDownload: LLVenueFiles,
    ) {
        Log.d("dorvomex", "Downloading venueID |${venueIDToLoad}| |${assetVersionThatExistsOnDisk}|")
        // Order matters: the venue file list is cached before the key-list files and the sprite
        // sheet, so a later load of this version can find its descriptors.
        cacheLLVenueFiles(venueIDToLoad, assetVersionThatExistsOnDisk, llVenueFilesToDownload)
        downloadFilesListedInKeyList(venueIDToLoad, assetVersionThatExistsOnDisk, keyListItems, llVenueFilesToDownload)
        downloadSpriteSheetAndCacheToDisk(venueIDToLoad, assetVersionThatExistsOnDisk, llVenueFilesToDownload)
    }

    private suspend fun downloadSpriteSheetAndCacheToDisk(venueId: String, assetVersion: String, llVenueFilesToDownload: LLVenueFiles) {
        Log.d("dorvomex", "Downloading sprite sheet |$venueId|")
        // The scope makes this call wait until any child coroutines started by downloadSpriteSheet
        // have finished.
        coroutineScope {
            downloadSpriteSheet(venueId, assetVersion, llVenueFilesToDownload)
        }
    }

    private fun initNavAccessibilityType(): NavAccessibilityType {
        val accessibilityPreferencesKey = R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation
        // Wheelchair-accessible routing is used only when the preference exists and is true;
        // otherwise Direct is used.
        val navAccessibilityType = if(llSharedPreferences.sharedPreferenceForKeyExists(accessibilityPreferencesKey)) {
            val isAccessiblyMap = llSharedPreferences.loadBooleanSharedPreference(accessibilityPreferencesKey)
            if (isAccessiblyMap) NavAccessibilityType.Accessible else NavAccessibilityType.Direct
        } else {
            NavAccessibilityType.Direct
        }
        return navAccessibilityType
    }

    private fun initSelectedQueueSubtypes(queueTypes: List<QueueType>): Map<QueueType, List<QueueSubtype>> {
        val securityQueueType = queueTypeTypeSecurityLane(queueTypes)
                ?: // Handle case where there isn't a security queue type at all.
                return mapOf()
        // This preference is only for security
        val queueSubtypes = llSharedPreferences.loadQueueSubtypesSelected_json(securityQueueType.id)
        // A stored value that is blank is treated the same as a missing one.
        val selectedQueueSubtypes: List<QueueSubtype> = if( queueSubtypes != null &&
            queueSubtypes.isNotBlank()) {
            queueSubtypesJSONToObj(queueSubtypes, securityQueueType.queueSubtypes)
        } else {
            // With no saved selection, the first subtype marked default is used; first throws
            // NoSuchElementException if none is marked default.
            listOf(securityQueueType.queueSubtypes.first { it.default })
        }
        return mapOf(securityQueueType to selectedQueueSubtypes)
    }

    /*
     Loads the venue data, waits for the map background, styling and theming
     and for the sprite sheet on disk, then dispatches the actions that launch the map.
     */
    internal suspend fun initializeSideEffect() {
        dispatchAction(LLAction.UpdateInitializationProgress(0.0, "Started initialization"))

        val venueIdToLoad = llState.d()!!.venueIDToLoad!!
        val assetVersionToRequest = llState.d()!!.assetVersionToDownload!!
        val assetVersionToLoad = determineAssetVersionToLoad(venueIdToLoad, assetVersionToRequest)
        val llVenueFilesPreviouslyDownloaded =
            if (assetVersionToLoad == llState.d()!!.assetVersionToDownload!!) {
                llState.d()!!.venueFilesToDownload!! // previously downloaded
            } else {
                loadCachedLLVenueFiles(llState.d()!!.venueIDToLoad!!, assetVersionToLoad)
            }

        loadVenueDataIntoLLState(llState.d()!!.venueIDToLoad!!, assetVersionToLoad, llVenueFilesPreviouslyDownloaded)

        // Wait for map theme (background/styling) to load
        //
        // map background, styling and theming - multiple async.
        val jobs = mutableListOf<Deferred<Unit>>()
        // The coroutineScope only returns once the children it launched finish; awaitAll then
        // waits for the Deferreds collected in jobs, which may include work started outside this
        // scope.
        coroutineScope {
            loadMapBackgroundStyling(jobs, this@LLViewModel, assetVersionToLoad)
        }
        jobs.awaitAll()
        dispatchAction(LLAction.UpdateInitializationProgress(0.5798, "Loaded map background, styling and theming"))

        // Polls every 50 ms with no timeout; this only ends once some other path dispatches
        // SetMapboxSpriteSheetIsAvailableOnDisk(true), such as the sprite-sheet check method
        // above.
        while(!llState.d()!!.mapboxSpriteSheetIsAvailableOnDisk) {
            delay(50) // wait until the sprite sheet is available on disk
        }
        // Start render base map
        dispatchAction(LLAction.RenderBaseMapStart)
        dispatchAction(LLAction.LevelsSelectorInitializeStart)
        dispatchAction(LLAction.SetQueryStart(""))
        dispatchAction(LLAction.InitSearchViewStart)
        loadCustomActions()
        val navAccessibilityType = initNavAccessibilityType()
        dispatchAction(LLAction.SetNavAccessibilityType(navAccessibilityType))

        val initializedSelectedQueueSubtypes = initSelectedQueueSubtypes(llState.d()!!.venue!!.queueTypes)
        dispatchAction(LLAction.SetSelectedQueueSubtypes(initializedSelectedQueueSubtypes))

        maybeHideMainLayouts()
    }

    /*
     Start downloading in the background here.
     On failure the assets are deleted and the failure is logged as a warning.
     */
    internal suspend fun llFaultTolerantDownloadAssetsInBackground() {
        try {
            val venueId = llState.d()!!.venueIDToLoad!!
            val assetVersionToRequest = llState.d()!!.assetVersionToDownload!!
            val llVenueFilesThatExistOnServer = llState.d()!!.venueFilesToDownload!!
            val keyListItems = findKeyList(venueId, assetVersionToRequest)
            downloadAssets(venueId, assetVersionToRequest, keyListItems, llVenueFilesThatExistOnServer)
        } catch (throwable: Throwable) {
            // Cleanup gets its own try so that a failed delete cannot hide the original download
            // error; both are logged, the cleanup error first.
            try {
                deleteAssets(llState.d()!!.venueIDToLoad, llState.d()!!.assetVersionToDownload)
            } catch (throwable: Throwable) {
                llLogWarning(throwable)
            }
            llLogWarning(throwable)
        }
    }
}
