/*
 * Keeps the SDK's screen state in one MutableLiveData<LLState> and changes it only through
 * dispatchAction. Each action is reduced into the state in place, flips the in-progress flag of
 * its Start/Finish pair, is reported to listeners and may start a side effect in viewModelScope.
 * Side effects load venue assets from the disk cache or the network, compute navigation paths,
 * render level feature collections, log analytics events and save preferences. They report their
 * results by dispatching further actions, so control cycles through dispatchAction until no side
 * effect remains. initLLViewModelState must run before any dispatch, and mapboxMap must be
 * assigned before camera-dependent code runs.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.google.gson.JsonObject
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dorvomex.sdk.llprivate.LLAction.*
import kotlinx.coroutines.coroutineScope
import com.dorvomex.sdk.R
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.async
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.ConcurrentHashMap
import com.bumptech.glide.Glide
import android.content.Context
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import android.graphics.Bitmap
import com.dorvomex.sdk.llprivate.LLAction.CalculateNavPathFinish
import com.dorvomex.sdk.llprivate.LLAction.PopulateNavigationDirectionsSummaryStart
import com.dorvomex.sdk.llprivate.LLAction.PopulateNavigationRouteGuidanceStart
import com.dorvomex.sdk.llprivate.LLAction.PrepareInBackgroundFinish
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForDirectionsSummaryFinish
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForDirectionsSummaryStart
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForRouteGuidanceFinish
import com.dorvomex.sdk.llprivate.LLAction.RecalculateNavPathForRouteGuidanceStart
import com.dorvomex.sdk.llprivate.LLAction.RenderCurrentOrdinalStart
import com.dorvomex.sdk.llprivate.LLAction.SetPOIs
import com.dorvomex.sdk.llprivate.LLAction.UpdateLevelLoadingProgressListener
import java.util.Locale
import androidx.lifecycle.viewModelScope
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlinx.coroutines.launch
import android.os.Handler
import android.os.Looper
import com.dorvomex.sdk.llpublic.toLatLng
import com.dorvomex.sdk.llprivate.ConstantsKt.*

class LLViewModel(application: Application) : AndroidViewModel(application) {
    // Receives this ViewModel so it can dispatch actions; proximitySearchSideEffect forwards the
    // proximity query to it.
    val searchController = SearchController(this)
    private val llSharedPreferences = LLSharedPreferences()

    // Assigned by initLLViewModelState, which must run before any dispatch. Every reader here uses
    // value!!, so reading it earlier throws UninitializedPropertyAccessException, and a null value
    // throws NullPointerException; llStateIsNotInitialized lets callers check first.
    lateinit var llState: MutableLiveData<LLState>
    // Must be assigned from outside before the map impression event or mapboxCenter runs, because
    // both read its camera position and size.
    lateinit var mapboxMap: MapboxMap

    // Changed only through setActivityIsVisible; while it is false the dynamic POI polling loop
    // keeps running but skips its update.
    private var activityIsVisible = false
    // Set once by maybeBeginPollingForDynamicPOIs and never cleared, so a ViewModel starts at most
    // one polling loop.
    private var isPollingForDynamicPOIsInProgress = false //Ensure we only do this once
    // Dispatches in list order. On the main thread each reduce runs synchronously, so later
    // actions see the state left by earlier ones; their side effects are only launched, not
    // awaited, and may finish in any order.
    val dispatchMultipleActions: (List<LLAction>) -> Unit = { actions ->
        actions.forEach { dispatchAction(it) }
    }

    // Builds the action type names sent with an entity view event. Example: links of type MENU
    // then GRAB plus a phone number give ["menu", "grab", "phone"]. Link types missing from the
    // map are skipped, and two links of the same type add the name twice.
    private fun collectActionTypes(poi: POI): List<String> {
        val actionTypes = ArrayList<String>()

        val linkTypeToActionTypeMap = mapOf(
            LinkType.GRAB to "grab",
            LinkType.PRIMARY to "website",
            LinkType.MENU to "menu",
            LinkType.SHOP to "shop",
        )
        poi.links?.forEach { poiLink: Link ->
            if (linkTypeToActionTypeMap.containsKey(poiLink.type)) {
                actionTypes.add(linkTypeToActionTypeMap[poiLink.type]!!)
            }
        }

        if (poi.phone != null) {
            actionTypes.add("phone")
        }

        return actionTypes
    }

    // Downloads the keys one after another, not in parallel: each withContext suspends until its
    // file is done, so an exception stops the remaining keys and propagates to downloadAssets.
    private suspend fun downloadFilesListedInKeyList(venueId: String, insetInMeters: String, keyList: List<String>, llVenueFiles: LLVenueFiles) {
        Log.d("dorvomex", "Downloading files listed in keyList |${venueId}|")
        keyList.forEachIndexed { _, key ->
            withContext(Dispatchers.IO) {
                downloadFileFromKeyList(venueId, key, llVenueFiles, insetInMeters)
            }
        }
    }

    // The raw list is fetched on the IO dispatcher and filtered afterwards on the caller's
    // dispatcher; the second argument is passed through unchanged.
    private suspend fun findKeyList(venueId: String, llLatLngBounds: String): List<String> {
        Log.d("dorvomex", "Downloading keyList |${venueId}| |${llLatLngBounds}|")
        val rawKeyList = withContext(Dispatchers.IO) {
            downloadRawKeyList(venueId, llLatLngBounds)
        }
        val filteredKeyList = filterKeyListForDesiredKeys(venueId, rawKeyList)
        return filteredKeyList
    }

    // Only levels of the ordinal that have no feature collection in state yet are loaded, so
    // cached levels are skipped. removeMapboxFeatureCollectionForCurrentOrdinal depends on this
    // and clears the entries to force a reload.
    suspend fun loadAllLevelsForOrdinal(venue: Venue, ordinal: Int, keyPOIs: List<POI>, customBadges: List<CustomBadge>) {
        getAllLevelsForOrdinal(llState.value!!, ordinal).forEach { level: Level ->
            if (!llState.value!!.mapboxFeatureCollectionForLevel.containsKey(level)) {
                val featureCollection: String = withContext(Dispatchers.IO) {
                    levelFeatureCollectionLoader(venue, level)
                }
                // POI labels are injected first, then custom badges into that result. Each level
                // is stored through its own SetMapboxFeatureCollectionForLevel as soon as it is
                // ready.
                val newFeatureCollection = injectCustomBadges(injectPOILabels(featureCollection, keyPOIs), customBadges)
                dispatchAction(LLAction.SetMapboxFeatureCollectionForLevel(level, newFeatureCollection))
            }
        }
    }

    // A null result from the loader becomes an empty list and null entries are dropped, so state
    // always receives a non-null list without nulls.
    private suspend fun loadCustomActions() {
        val customActions = withContext(Dispatchers.IO) {
            customActionsLoader()
        }
        dispatchAction(LLAction.SetCustomActionsStart(customActions.orEmpty().filterNotNull()))
    }

    // Throws NullPointerException when the loader returns null; the exception propagates to the
    // caller and no theme action is dispatched.
    suspend fun loadLLUITheme() {
        val llUITheme = withContext(Dispatchers.IO) { llUIThemeLoader() }
        val actions = actionsForSettingLLUITheme(llUITheme!!)
        dispatchMultipleActions(actions)
    }

    // The style is read on the IO dispatcher and the theme on the caller's dispatcher. Both
    // strings must parse to JSON objects, or Gson's asJsonObject throws IllegalStateException and
    // nothing is dispatched. Selection rules come from the style and theme rules from the theme,
    // and all three values reach state in one action.
    suspend fun loadMapBoxStylingAndThemeRules(venueID: String, assetVersion: String, files: LLVenueFiles) {
        val rawStyleJSON = withContext(Dispatchers.IO) {
          loadMapboxStyleAndMaybeCacheToDisk(venueID, assetVersion, files)
        }
        val rawMapboxStyleJSONObject: JsonObject = parseJsonElement(rawStyleJSON).asJsonObject

        val themeJSON = loadMapboxThemeAndMaybeCacheToDisk(venueID, assetVersion, files)
        val themeJsonObject: JsonObject = parseJsonElement(themeJSON).asJsonObject

        val mapboxLayerPropertySelectionRules = deriveMapBoxLayerPropertySelectionRules(rawMapboxStyleJSONObject)
        val mapboxThemeRules = deriveMapBoxThemeRules(themeJsonObject)

        dispatchAction(LLAction.SetMapboxStylingAndThemeRules(rawStyleJSON, mapboxLayerPropertySelectionRules, mapboxThemeRules))
    }

    // Needs venueFiles in state, which SetVenueData stores; without it the !! throws before any
    // loading.
    suspend fun loadMapboxBackground(venueID: String, assetVersion: String) {
        val mapboxGeoJsonForBackground = withContext(Dispatchers.IO) {
            loadMapboxBackgroundAndMaybeCacheToDisk(venueID, assetVersion, llState.value!!.venueFiles!!)
        }
        dispatchAction(LLAction.SetMapboxFeatureCollectionForBackground(mapboxGeoJsonForBackground))
    }

    // Requires venue and venueFiles from SetVenueData. The graph is stored through SetNavGraph and
    // also returned, so the caller can use it without reading state again.
    suspend fun loadNavGraphIntoLLState(list: List<POI>): Pair<List<NavNode>, List<NavEdge>> {
        val (navNodes, navEdges) = loadNavGraphAndMaybeCacheToDisk(llState.value!!.venue!!.id, llState.value!!.venue!!.assetVersion, llState.value!!.venueFiles!!, list, llState.value!!.venue!!.buildings)
        dispatchAction(LLAction.SetNavGraph(navNodes, navEdges))
        return Pair(navNodes, navEdges)
    }

    // for Recent Searches
    fun loadRecentSearches(venueID: String, map: Map<String, POI>) {
        // When nothing is saved for the venue, the list is empty. RecentSearchesLoaded is still
        // dispatched, so any earlier list in state is replaced.
        val recentSearchesFromPersistence = llSharedPreferences.loadSearchResults_RecentSearchResults_Data_json(venueID)?.let { saveSearchesJSONString ->
            recentSearchesJSONToObj(saveSearchesJSONString, map)
        } ?: emptyList()
        dispatchAction(LLAction.RecentSearchesLoaded(recentSearchesFromPersistence))
    }

    // Logs only when origin, destination and segments for at least one accessibility type all
    // exist. Origin and destination IDs are null when that endpoint is not a POI.
    private suspend fun logAnalyticsDirectionsEventSideEffect() {
        if (llState.value!!.origin != null
            && llState.value!!.destination != null
            && navSegmentsExistForAtLeastOneAccessibilityType(llState.value!!.navSegmentsByNavAccessibilityType)
        ) {
            val originPOIID = (llState.value!!.origin as? POI)?.id
            val destinationPOIID = (llState.value!!.destination as? POI)?.id
            // Reads the path of the current accessibility type, which must be in the map or the !!
            // throws; only checkpoint edges that carry a POI add an ID.
            val checkpointIDsInPath = llState.value!!.navPathsByNavAccessibilityType!![llState.value!!.navAccessibilityType!!]!!.navEdges.filter {
                it.isSecurityCheckpoint && it.poi != null
            }.map { it.poi!!.id }
            logAnalyticsEvent(createAnalyticsEventJSONStringDirections(
                installID,
                llState.value!!.venue!!.id,
                llState.value!!.currentLocation,
                llState.value!!.origin!!,
                llState.value!!.destination!!,
                llState.value!!.navAccessibilityType!! == NavAccessibilityType.Accessible,
                checkpointIDsInPath,
                llState.value!!.referrerDirections,
                llState.value!!.isShowDirectionsAPICall,
                originPOIID,
                destinationPOIID,
            ))
        }
    }

    private suspend fun logAnalyticsMapImpressionEventSideEffect() {
        val currentCameraMapboxZoom = mapboxMap.cameraPosition.zoom
        // The camera extent is computed from the zoom, the map's pixel width and height and the
        // target latitude, then truncated by toInt before it is sent.
        val cameraDiametersMeters = convertZoomToRadius(llConfig().requireApplicationContext(),
            currentCameraMapboxZoom,
            mapboxMap.width,
            mapboxMap.height,
            mapboxMap.cameraPosition.target.latitude
        ).toInt()
        logAnalyticsEvent(createAnalyticsEventJSONStringMapImpression(
            installID,
            llState.value!!.venue!!.id,
            llState.value!!.selectedLevel,
            mapboxMap.cameraPosition,
            llState.value!!.renderedOrdinal,
            cameraDiametersMeters,
            currentCameraMapboxZoom,
            llState.value!!.visibleEntityIDs,
            llState.value!!.currentLocation
        ))
    }

    // Handed to the shortest path search so it can store its filtered edges through
    // SetNavEdgesFiltered; later searches get them back from navEdgesFiltered.
    internal val cacheNavEdgesFilteredFunction: (Map<String, List<NavEdge>>) -> Unit = { newNavEdgesFiltered: Map<String, List<NavEdge>> ->
        dispatchAction(SetNavEdgesFiltered(newNavEdgesFiltered))
    }

    // Builds the keyword index and the POI ID index from the same list and stores both with one
    // action, so they always match each other.
    internal fun buildIndicesAndSaveIntoLLState(pois: List<POI>) {
        val searchIndices = buildIndices(pois)
        dispatchAction(SetSearchIndices(searchIndices.keywordIndex, searchIndices.poiIDIndex))
    }

    // Runs both halves of the path flow. A Start computes paths and dispatches its matching
    // Finish. A Finish picks the next screen from the segments that reduce has already stored. The
    // Populate actions render the screen that is shown for the current way point. Any other action
    // is ignored.
    private suspend fun calculateNavPathAndNavSegmentsSideEffect(llAction: LLAction) {

        when (llAction) {
            is CalculateNavPathForNavigationSecurityLaneSelectionStart,
            is CalculateNavPathForDirectionsSummaryStart,
            is CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart -> {
                // Concurrent maps, because the scope is passed to calculateNavPathAndNavSegments
                // and coroutines started in it may write at the same time.
                val navPathsbyNavAccessibilityType = ConcurrentHashMap<NavAccessibilityType, NavPath>()
                val navSegmentsByNavAccessibilityType = ConcurrentHashMap<NavAccessibilityType, List<NavSegment>>()
                // Example: a Show Directions API start with navAccessibilityType Accessible
                // computes only Accessible; the other two starts compute every
                // NavAccessibilityType value.
                val navAccessibilityTypes =
                    if (llAction == CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart) {
                        // The "Show Directions API" only needs the state's own NavAccessibilityType
                        arrayOf(llState.value!!.navAccessibilityType!!)
                    } else {
                        NavAccessibilityType.values()
                    }
                val origin = llState.value!!.origin
                val destination = llState.value!!.destination
                // Without both endpoints no search runs: each type gets EMPTY_NAV_PATH and the
                // segments map stays empty, so the Finish handler shows the no-route dialog.
                if (origin == null || destination == null) {
                    navAccessibilityTypes.forEach { navAccessibilityType ->
                        navPathsbyNavAccessibilityType[navAccessibilityType] = EMPTY_NAV_PATH // special value that means "no path found"
                    }
                } else {
                    val startTimeNavPathCalculation = System.currentTimeMillis()

                    // coroutineScope returns only after every child started in it has finished, so
                    // the timing and the Finish below see complete maps; a failing child cancels
                    // its siblings and the exception propagates.
                    coroutineScope {
                        calculateNavPathAndNavSegments(this, llAction, navAccessibilityTypes, navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                    }

                    val endTimeNavPathCalculation = System.currentTimeMillis()
                    Log.d("dorvomex", "Navigation path calculation: duration |${endTimeNavPathCalculation - startTimeNavPathCalculation}| milliseconds")
                }

                // The outer branch admits only the three starts, so the else below is reached only
                // if a new start is added there without a matching Finish here.
                val calculateNavPathFinish =
                    when (llAction) {
                        CalculateNavPathForNavigationSecurityLaneSelectionStart -> {
                            CalculateNavPathForNavigationSecurityLaneSelectionFinish(navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        }
                        CalculateNavPathForDirectionsSummaryStart -> {
                            CalculateNavPathForDirectionsSummaryFinish(navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        }
                        CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart -> {
                            CalculateNavPathForRouteGuidanceForShowDirectionsAPIFinish(navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        }
                        else -> {
                            throw IllegalStateException("Wrong action type |$llAction| for calculateNavPathAndNavSegments")
                        }
                    }
                dispatchAction(calculateNavPathFinish)
            }
            is CalculateNavPathForNavigationSecurityLaneSelectionFinish -> {
                // Decision order: no segments shows the no-route dialog; a venue without queue
                // types goes to the directions summary; a Show Directions API call goes to route
                // guidance; a path through a security checkpoint opens lane selection; anything
                // else goes to the directions summary.
                val llActions = buildList {
                    val navPathsByNavAccessibilityType = llState.value!!.navPathsByNavAccessibilityType
                    val navSegmentsByNavAccessibilityType = llState.value!!.navSegmentsByNavAccessibilityType
                    if (navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType).not()) {
                        add(ShowNavigationNoRouteFoundDialogStart)
                    } else {
                        val venue = llState.value!!.venue!!
                        if (venue.queueTypes.isEmpty()) {
                            addAll(actionsForProceedingToDirectionsSummary())
                        } else {
                            if (llState.value!!.isShowDirectionsAPICall) {
                                addAll(actionsForProceedingToRouteGuidance(llState.value!!))
                            } else {
                                if (aNavPathGoesThroughSecurityCheckpoint(navPathsByNavAccessibilityType!!)) {
                                    add(ShowNavigationSecurityLaneSelectionStart)
                                } else {
                                    addAll(actionsForProceedingToDirectionsSummary())
                                }
                            }
                        }
                    }
                }
                dispatchMultipleActions(llActions)
            }
            is CalculateNavPathForDirectionsSummaryFinish -> {
                val llActions = buildList {
                    val navSegmentsByNavAccessibilityType = llState.value!!.navSegmentsByNavAccessibilityType
                    // Same no-route check as above; with segments the directions summary follows
                    // without lane selection.
                    if (navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType).not()) {
                        add(ShowNavigationNoRouteFoundDialogStart)
                    } else {
                        addAll(actionsForProceedingToDirectionsSummary())
                    }
                }
                dispatchMultipleActions(llActions)
            }
            is CalculateNavPathForRouteGuidanceForShowDirectionsAPIFinish -> {
                val llActions = buildList {
                    val navSegmentsByNavAccessibilityType = llState.value!!.navSegmentsByNavAccessibilityType
                    // The input panel is hidden before route guidance starts, and only when a
                    // route exists.
                    if (navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType).not()) {
                        add(ShowNavigationNoRouteFoundDialogStart)
                    } else {
                        add(HideNavigationInputStart)
                        addAll(actionsForProceedingToRouteGuidance(llState.value!!))
                    }
                }
                dispatchMultipleActions(llActions)
            }
            is PopulateNavigationDirectionsSummaryStart -> {
                // Uses the stored current way point, so a repeated populate re-renders the same
                // position of the route.
                val llActions = actionsForRenderingNavigationDirectionsSummaryAndMaybeChangingLevelsForWayPoint(llState.value!!, llState.value!!.currentWayPoint)
                dispatchMultipleActions(llActions)
            }
            is PopulateNavigationRouteGuidanceStart -> {
                val llActions = actionsForRenderingNavigationRouteGuidanceAndMaybeChangingLevelsForWayPoint(llState.value!!, llState.value!!.currentWayPoint)
                dispatchMultipleActions(llActions)
            }
            else -> {
                // ignore
            }
        }
    }

    // ChangeLevelStart's reduce has already set selectedLevel and renderedOrdinal, so this renders
    // that ordinal. With no selected level nothing is rendered and the empty list is dispatched,
    // which does nothing.
    private suspend fun changeLevelsSideEffect() {
        var llActions: List<LLAction> = listOf()
        if (llState.value!!.selectedLevel != null) {

            val renderedOrdinal = llState.value!!.renderedOrdinal
            renderOrdinal(renderedOrdinal)

            llActions = buildList {
                // Logic for turning off Follow Me mode when a user manually changes levels
                val currentLocation = llState.value!!.currentLocation
                // A level different from the user's location level while route guidance is hidden
                // counts as a manual change and may turn Follow Me mode off.
                if (currentLocation != null && currentLocation.level != llState.value!!.selectedLevel && !llState.value!!.isRouteGuidanceDisplayed) {
                    Log.d("dorvomex", "changeLevelsSideEffect, will call actionsForMaybeTurningOffFollowMeMode currentLocation.level=|${currentLocation.level}| llState.value!!.selectedLevel=|${llState.value!!.selectedLevel}|")
                    addAll(actionsForMaybeTurningOffFollowMeMode(this@LLViewModel))
                }
                // Exactly one status update is dispatched: the navigation status during route
                // guidance, the main status otherwise.
                if (llState.value!!.isRouteGuidanceDisplayed) {
                    add(UpdateNavigationLevelStatusStart)
                } else {
                    add(UpdateMainLevelStatusStart)
                }
            }
        }
        dispatchMultipleActions(llActions)
    }

    // Downloads only when the check reports the sprite sheet missing; the caller's venue ID and
    // asset version are passed on by position.
    private suspend fun checkSpriteSheetOnDiskOrCacheToDisk(spriteSheetUrl: String, spriteSheetName: String, files: LLVenueFiles) {
        val isSpriteSheetOnDisk = checkSpriteSheetOnDisk(spriteSheetUrl, spriteSheetName)
        if (isSpriteSheetOnDisk.not()) {
            downloadSpriteSheetAndCacheToDisk(spriteSheetUrl, spriteSheetName, files)
        }
    }

    // The flag is dispatched only after the check or download returns normally.
    // initializeSideEffect polls this flag, so if this throws, initialization keeps waiting.
    internal suspend fun checkSpriteSheetOnDiskOrCacheToDiskAndDispatchSetMapboxSpriteSheetIsAvailableOnDisk(venueId: String, assetVersion: String, llVenueFilesToDownload: LLVenueFiles) {
        checkSpriteSheetOnDiskOrCacheToDisk(venueId, assetVersion, llVenueFilesToDownload)
        dispatchAction(LLAction.SetMapboxSpriteSheetIsAvailableOnDisk(true))
    }

    // Deletes the parent directory of the venue's cached asset directory
    private fun deleteAssets(venueId: String?, assetVersion: String?) {
        // Both values are needed to build the path; a null throws IllegalArgumentException before
        // anything on disk is touched.
        if(venueId == null) {
            throw IllegalArgumentException("Cannot delete assets for null venueID")
        }
        if(assetVersion == null) {
            throw IllegalArgumentException("Cannot delete assets for null assetVersion")
        }
        val accountId = llConfig().requireAccountID()
        val manifestVersion = "v5"
        val pathSeparator = File.separatorChar
        // The venue path uses the fixed manifest version "v5" and the platform separator, and is
        // appended to the SDK cache directory.
        val venueDirForItem = venueDirectoryPath(accountId, venueId, assetVersion, manifestVersion, pathSeparator)
        val fullPath = File(llCacheDirForDorvoMex().toString() + venueDirForItem)
        // When the path has no parent, nothing is deleted and no error is raised.
        // deleteRecursively returns false if anything remains, and check then throws
        // IllegalStateException.
        fullPath.parentFile?.let { parentFile ->
            val successfullyDeleted = parentFile.deleteRecursively()
            check(successfullyDeleted) {
                "Could not fully delete assets for |${fullPath.parentFile?.parentFile}|"
            }
        }
    }

    // Prefers the newest version already on disk; the disk version and the requested one are
    // compared as strings with >=. Example: nothing on disk gives both flags false and returns the
    // requested version. A disk version is returned even when it compares below the requested one,
    // with the second flag false.
    private fun determineAssetVersionToLoad(venueId: String, assetVersionToDownload: String): String {
        val assetVersion = loadNewestAssetVersionOnDisk(llConfig().requireAccountID(), venueId)
        val isVenueAvailableOnDevice = assetVersion != null
        val isVersionOfVenueAvailableOnDevice = assetVersion != null && (assetVersion >= assetVersionToDownload)
        Log.d("dorvomex", "isVenueAvailableOnDevice |$isVenueAvailableOnDevice|" +
                " VenueId |${venueId}|" +
                " assetVersion |${assetVersion}|")
        Log.d("dorvomex", "isVersionOfVenueAvailableOnDevice |$isVersionOfVenueAvailableOnDevice|" +
                " VenueId |${venueId}|" +
                " Version |${assetVersion.toString()}|" +
                " vs. network Version |${llState.value!!.assetVersionToDownload}|")
        // The flags are reduced at once; the venue load analytics event later reads
        // isVenueAvailableOnDevice from them.
        dispatchAction(LLAction.SetVenueAvailabilityOnDevice(isVenueAvailableOnDevice, isVersionOfVenueAvailableOnDevice))
        return assetVersion ?: assetVersionToDownload
    }

    // Order: the file list is cached first, then each listed key is downloaded, then the sprite
    // sheet; an exception at any step skips the remaining steps.
    private suspend fun downloadAssets(
        venueIDToLoad: String, assetVersionThatExistsOnDisk: String,
        keyListItems: List<String>, llVenueFilesToDownload: LLVenueFiles,
    ) {
        Log.d("dorvomex", "Downloading venueID |${venueIDToLoad}| |${assetVersionThatExistsOnDisk}|")
        cacheLLVenueFiles(venueIDToLoad, assetVersionThatExistsOnDisk, llVenueFilesToDownload)
        downloadFilesListedInKeyList(venueIDToLoad, assetVersionThatExistsOnDisk, keyListItems, llVenueFilesToDownload)
        downloadSpriteSheetAndCacheToDisk(venueIDToLoad, assetVersionThatExistsOnDisk, llVenueFilesToDownload)
    }

    private suspend fun downloadSpriteSheetAndCacheToDisk(venueId: String, assetVersion: String, llVenueFilesToDownload: LLVenueFiles) {
        Log.d("dorvomex", "Downloading sprite sheet |$venueId|")
        // coroutineScope makes this wait for any coroutines that downloadSpriteSheet starts in it.
        coroutineScope {
            downloadSpriteSheet(venueId, assetVersion, llVenueFilesToDownload)
        }
    }

    // Reads the saved wheelchair preference: true gives Accessible and false gives Direct; when no
    // value was ever saved, Direct is used.
    private fun initNavAccessibilityType(): NavAccessibilityType {
        val accessibilityPreferencesKey = R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation
        val navAccessibilityType = if(llSharedPreferences.sharedPreferenceForKeyExists(accessibilityPreferencesKey)) {
            val isAccessiblyMap = llSharedPreferences.loadBooleanSharedPreference(accessibilityPreferencesKey)
            if (isAccessiblyMap) NavAccessibilityType.Accessible else NavAccessibilityType.Direct
        } else {
            NavAccessibilityType.Direct
        }
        return navAccessibilityType
    }

    private fun initSelectedQueueSubtypes(queueTypes: List<QueueType>): Map<QueueType, List<QueueSubtype>> {
        // Only the security queue type gets an initial selection; a venue without one gets an
        // empty map.
        val securityQueueType = queueTypeTypeSecurityLane(queueTypes)
                ?: // Handle case where there isn't a security queue type at all.
                return mapOf()
        // This preference is only for security
        val queueSubtypes = llSharedPreferences.loadQueueSubtypesSelected_json(securityQueueType.id)
        // A saved non-blank JSON selection is parsed against that type's subtypes. Otherwise the
        // default subtype is selected, and first throws NoSuchElementException if no subtype is
        // marked default.
        val selectedQueueSubtypes: List<QueueSubtype> = if( queueSubtypes != null &&
            queueSubtypes.isNotBlank()) {
            queueSubtypesJSONToObj(queueSubtypes, securityQueueType.queueSubtypes)
        } else {
            listOf(securityQueueType.queueSubtypes.first { it.default })
        }
        return mapOf(securityQueueType to selectedQueueSubtypes)
    }

    /*
     Loads the venue data, waits for the map background, styling and theming
     and for the sprite sheet on disk, then dispatches the actions that launch the map.
     */
    internal suspend fun initializeSideEffect() {
        // Progress is reported through the public initialization listener in notifyListeners.
        dispatchAction(LLAction.UpdateInitializationProgress(INITIALIZATION_FRACTION_START, "Started initialization"))

        val venueIdToLoad = llState.value!!.venueIDToLoad!!
        val assetVersionToRequest = llState.value!!.assetVersionToDownload!!
        // May pick a version already on disk instead of the requested one, and dispatches the
        // availability flags as a side step.
        val assetVersionToLoad = determineAssetVersionToLoad(venueIdToLoad, assetVersionToRequest)
        // When the version to load is the requested one, the file list from InitializeStart is
        // used; otherwise the list cached with the disk version is read.
        val llVenueFilesPreviouslyDownloaded =
            if (assetVersionToLoad == llState.value!!.assetVersionToDownload!!) {
                llState.value!!.venueFilesToDownload!! // previously downloaded
            } else {
                loadCachedLLVenueFiles(llState.value!!.venueIDToLoad!!, assetVersionToLoad)
            }

        // The venue ID from state, the chosen version and the file list are passed by position;
        // SetVenueData inside stores them and the default ordinal.
        loadVenueDataIntoLLState(llState.value!!.venueIDToLoad!!, assetVersionToLoad, llVenueFilesPreviouslyDownloaded)

        // Wait for map theme (background/styling) to load
        //
        // map background, styling and theming - multiple async.
        val jobs = mutableListOf<Job?>()
        // coroutineScope waits for the children started in it. joinAll then also waits for any
        // jobs in the list that run outside this scope, and null entries are skipped.
        coroutineScope {
            initializeSideEffectBlock(jobs, this@LLViewModel, assetVersionToLoad)
        }
        jobs.filterNotNull().joinAll()
        dispatchAction(LLAction.UpdateInitializationProgress(INITIALIZATION_FRACTION_MAPBOX_BASEMAP_AND_STYLING_LOADED, "Loaded map background, styling and theming"))

        // The flag is raised by SetMapboxSpriteSheetIsAvailableOnDisk; until then this checks
        // again after each STANDARD_DELAY_FOR_COROUTINES_WHILE_LOOPS delay and keeps waiting while
        // the flag stays false.
        while(!llState.value!!.mapboxSpriteSheetIsAvailableOnDisk) {
            delay(STANDARD_DELAY_FOR_COROUTINES_WHILE_LOOPS) // wait until the sprite sheet is available on disk
        }
        // Start render base map
        dispatchAction(LLAction.RenderBaseMapStart)
        // These dispatches reduce synchronously on the main thread in the written order; the query
        // is set to empty before the search view initialises.
        dispatchAction(LLAction.LevelsSelectorInitializeStart)
        dispatchAction(LLAction.SetQueryStart(""))
        dispatchAction(LLAction.InitSearchViewStart)
        // Suspends until custom actions are loaded, so the accessibility type and queue subtypes
        // are set after them.
        loadCustomActions()
        val navAccessibilityType = initNavAccessibilityType()
        dispatchAction(LLAction.SetNavAccessibilityType(navAccessibilityType))

        // Reads the venue stored by SetVenueData earlier in this method.
        val initializedSelectedQueueSubtypes = initSelectedQueueSubtypes(llState.value!!.venue!!.queueTypes)
        dispatchAction(LLAction.SetSelectedQueueSubtypes(initializedSelectedQueueSubtypes))

        // Finally sets the starting visibility of every panel.
        maybeHideMainLayouts()
    }

    /*
     Start downloading in the background here.
     On failure the assets are deleted and the failure is logged as a warning.
     */
    internal suspend fun llFaultTolerantDownloadAssetsInBackground() {
        try {
            // All three values come from InitializeStart; a missing one throws here and is handled
            // below like a failed download.
            val venueId = llState.value!!.venueIDToLoad!!
            val assetVersionToRequest = llState.value!!.assetVersionToDownload!!
            val llVenueFilesThatExistOnServer = llState.value!!.venueFilesToDownload!!
            // The requested asset version is passed as the key list's second argument.
            val keyListItems = findKeyList(venueId, assetVersionToRequest)
            downloadAssets(venueId, assetVersionToRequest, keyListItems, llVenueFilesThatExistOnServer)
        } catch (throwable: Throwable) {
            // After any Throwable the venue's cache directory is deleted, so no partly written
            // version stays on disk. A failed deletion is logged on its own, then the original
            // error is logged.
            try {
                deleteAssets(llState.value!!.venueIDToLoad, llState.value!!.assetVersionToDownload)
            } catch (throwable: Throwable) {
                llLogWarning(throwable)
            }
            llLogWarning(throwable)
        }
    }

    private suspend fun logAnalyticsSearchSideEffect(
        lastQuery: String, hits: List<SearchResultPOI>, searchSubmitSource: String?, searchSubmitWithMoreResults: Boolean, sessionId: String) {
        // Maps the submit source to the event's source: typing and keyword give searchInput,
        // customAction gives customActions, tag gives entityView, and any other value or null
        // gives null. The raw source is sent as well.
        val source = when (searchSubmitSource) {
            "typing" -> "searchInput"
            "keyword" -> "searchInput"
            "customAction" -> "customActions"
            "tag" -> "entityView"
            else -> null
        }
        // Only POI IDs of the hits are sent; sessionId comes from the action's timestamp, or from
        // a new UUID when that is null.
        val analyticsEventJSONString = createAnalyticsEventJSONStringSearch(
            installID,
            currentLLState().venue!!.id,
            currentLLState().currentLocation,
            searchSubmitWithMoreResults,
            source,
            searchSubmitSource,
            lastQuery,
            hits.map { it.poi.id },
            sessionId
        )
        logAnalyticsEvent(analyticsEventJSONString)
    }

    private suspend fun logAnalyticsVenueLoadEventSideEffect() {
        // The event reports whether the venue had to be downloaded, as the negation of
        // isVenueAvailableOnDevice; a null flag throws.
        val analyticsEventJSONString = createAnalyticsEventJSONStringVenueLoad(installID, currentLLState().venue!!.id, currentLLState().venue!!.assetVersion, !currentLLState().isVenueAvailableOnDevice!!)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    private suspend fun logAnalyticsUserPositionSideEffect(
        source: String, previousCurrentLocation: LLLocation?, currentLocation: LLLocation?) {
        // The previous location was captured before reduce. Example: same level and 1.5 apart by
        // LatLng.distanceTo is not logged; exactly 2.0 is not logged either; 2.5 apart or a level
        // change is logged. The first known location is always logged, and a null new location
        // never is.
        if (currentLocation == null) {
            return
        }
        if (previousCurrentLocation != null) {
            if ((previousCurrentLocation.level == currentLocation.level
                 && !(previousCurrentLocation.latLng.distanceTo(currentLocation.latLng) > 2.0))) {
                return
            }
        }
        val analyticsEventJSONString = createAnalyticsEventJSONStringUserPosition(installID, currentLLState().venue!!.id, currentLocation, source)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    private suspend fun logAnalyticsEntityViewSideEffect(
        source: String,
        switchedPOI: Boolean) {
        // When the event is not skipped, selectedPOI must be set, which PopulatePOIViewStart's
        // reduce has just done; its action types come from collectActionTypes.
        if (skipLoggingEntityView(source, switchedPOI)) {
            return
        }
        val actionTypes = collectActionTypes(currentLLState().selectedPOI!!)
        val analyticsEventJSONString = createAnalyticsEventJSONStringEntityView(installID, currentLLState().venue!!.id, currentLLState().selectedPOI!!.id, currentLLState().currentLocation, switchedPOI, source, actionTypes)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // Accepts a missing selected POI and sends a null ID, unlike the other external actions whose
    // !! requires one. The action is "venue" or "poi" as chosen in startSideEffect.
    private suspend fun logAnalyticsExternalActionGrabEventSideEffect(action: String) {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI?.id,
            currentLLState().currentLocation,
            false, action, "grab", null)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // The URL was stored by TapExternalActionWebSiteStart's reduce just before this side effect
    // started.
    private suspend fun logAnalyticsExternalActionWebSiteEventSideEffect() {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI!!.id,
            currentLLState().currentLocation,
            false, null, "website", currentLLState().externalActionWebSiteURL)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // Sends the URL stored by TapExternalActionShopStart's reduce.
    private suspend fun logAnalyticsExternalActionShopEventSideEffect() {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI!!.id,
            currentLLState().currentLocation,
            false,
            null,
            "shop",
            currentLLState().externalActionShopURL
        )
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // Sends the URL stored by TapExternalActionMenuStart's reduce.
    private suspend fun logAnalyticsExternalActionMenuEventSideEffect() {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI!!.id,
            currentLLState().currentLocation,
            false,
            null,
            "menu",
            currentLLState().externalActionMenuURL
        )
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // Sends the phone number stored by TapExternalActionPhoneStart's reduce.
    private suspend fun logAnalyticsExternalActionPhoneEventSideEffect() {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI!!.id,
            currentLLState().currentLocation,
            false,
            null,
            "phone",
            currentLLState().externalActionPhoneNumber
        )
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // The button's label is sent in the action type position, with no URL.
    private suspend fun logAnalyticsExternalActionExtraButtonEventSideEffect(title: String) {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI!!.id,
            currentLLState().currentLocation,
            false,
            null,
            title,
            null
        )
        logAnalyticsEvent(analyticsEventJSONString)
    }

    // POIs are loaded with the application's locale, stored through SetPOIs, which also rebuilds
    // poisByID, and returned to the caller.
    suspend fun loadPOIsIntoLLState(
        venuesDomain: String, venueId : String, entities: List<Building>, queueTypes: List<QueueType>, venueAssetKeysToFiles: LLVenueFiles) : List<POI> {
        val application = getApplication<Application>()
        val intlLocale = locale(application)
        val statePOIs = loadPOIs(venuesDomain, venueId, entities, queueTypes, venueAssetKeysToFiles, intlLocale)
        dispatchAction(LLAction.SetPOIs(statePOIs))
        return statePOIs
    }

    // Progress is reported before the venue is stored. SetVenueData takes its venue ID from state,
    // not from the arguments, and sets the rendered ordinal to the venue's default.
    private suspend fun loadVenueDataIntoLLState(
        venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) {
        val venue = loadVenue(venuesDomain, venueId, venueAssetKeysToFiles)
        dispatchAction(LLAction.UpdateInitializationProgress(INITIALIZATION_FRACTION_VENUE_COMPONENTS_EXTRACTED, "Venue components extracted"))
        dispatchAction(LLAction.SetVenueData(currentLLState().venueIDToLoad!!, venueAssetKeysToFiles, venue))
    }

    // Loads the asset under key "theme".
    private suspend fun loadMapboxThemeAndMaybeCacheToDisk(venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        val themeAWSKey = "theme"
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, themeAWSKey, venueAssetKeysToFiles)
    }

    // Loads the asset under key "style".
    private suspend fun loadMapboxStyleAndMaybeCacheToDisk(venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        val themeAWSKey = "style"
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, themeAWSKey, venueAssetKeysToFiles)
    }

    private suspend fun loadMapboxBackgroundAndMaybeCacheToDisk(venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, venuesDomain, venueAssetKeysToFiles)
    }

    // The level file name is used as the asset key.
    suspend fun loadLevelFeatureCollectionAndMaybeCacheToDisk(venuesDomain: String, venueId: String, levelFileName: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        val key = levelFileName
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, key, venueAssetKeysToFiles)
    }

    // The search view is shown half-expanded unless hideMapControls is set; every other panel
    // listed is hidden either way.
    private fun maybeHideMainLayouts() {
        if (!llConfig().hideMapControls) {
            dispatchAction(LLAction.ShowSearchViewStart)
            dispatchAction(LLAction.HalfExpandSearchViewStart)
        } else {
            dispatchAction(LLAction.HideSearchViewStart)
        }
        dispatchAction(LLAction.HideAboutDialogStart)
        dispatchAction(LLAction.HideMoreResultsIndicatorStart)
        dispatchAction(LLAction.HideMoreResultsTooltipStart)
        dispatchAction(LLAction.HideLevelsSelectorStart)
        dispatchAction(LLAction.HidePOIViewStart)
        dispatchAction(LLAction.HideNavigationInputStart)
        dispatchAction(LLAction.HideNavigationSecurityLaneSelectionStart)
        dispatchAction(LLAction.HideNavigationNoRouteFoundDialogStart)
        dispatchAction(LLAction.HideNavigationDirectionsSummaryStart)
        dispatchAction(LLAction.HideNavigationRouteGuidanceStart)
        dispatchAction(LLAction.HideFollowMeModeButtonStart)
    }

    // Reads the sprite sheet's PNG and JSON with the same base name from this venue version's
    // files; both must already be on disk.
    fun loadCategoryToBitmap(venue: Venue) {
        val spriteSheetPNGFile = fileForAssetKey(venue.id, venue.assetVersion, spriteSheetFileNameWithoutExtension(), ".png")
        val spriteSheetJSONFile = fileForAssetKey(venue.id, venue.assetVersion,spriteSheetFileNameWithoutExtension(), ".json")
        val categoryToBitmap = extractCategoryBitmapsFromSpriteSheet(spriteSheetPNGFile, spriteSheetJSONFile)
        dispatchAction(LLAction.SetCategoryToBitmap(categoryToBitmap))
    }

    // Each priority batch runs in its own coroutineScope, so the second batch starts only after
    // the first batch's children finish. If a bitmap fetch throws, awaitAll rethrows it and
    // PrepareInBackgroundFinish is not dispatched.
    private suspend fun prepareInBackgroundSideEffect() {
        // recent searches and the search cache first, then the security lanes and the download of the
        // whole version when it is not on the device yet
        val priorityJobs = mutableListOf<Job>()
        coroutineScope { prepareFirstPriorityJobs(priorityJobs, this@LLViewModel, this@LLViewModel) }
        coroutineScope { prepareSecondPriorityJobs(priorityJobs, this@LLViewModel) }
        // First fetch the map bitmaps, then the custom badge bitmaps, waiting for each batch
        val jobsIndoorMapBitmapByURLHashMap = mutableListOf<Deferred<Any?>>()
        coroutineScope {
            // The async runs under its own SupervisorJob, so coroutineScope returns at once; the
            // awaitAll below is what waits.
            jobsIndoorMapBitmapByURLHashMap.add(
                    launchOnSupervisorIODispatcher {
                        // Needs applicationContext, categories and categoryToBitmapURLs in state,
                        // or the !! throws inside the Deferred.
                        fetchIndoorMapBitmaps(
                                (llState.value as LLState).applicationContext!!,
                                (llState.value as LLState).categories!!,
                                (llState.value as LLState).categoryToBitmapURLs!!
                        )
                    }
            )
        }
        jobsIndoorMapBitmapByURLHashMap.awaitAll()

        val jobsCustomBadgePOIBitmapByURLHashMap = mutableListOf<Deferred<Any?>>()
        coroutineScope {
            jobsCustomBadgePOIBitmapByURLHashMap.add(
                    launchOnSupervisorIODispatcher {
                        fetchPOIBitmaps((llState.value as LLState).customBadges!!)
                    }
            )
        }
        jobsCustomBadgePOIBitmapByURLHashMap.awaitAll()
        dispatchAction(PrepareInBackgroundFinish)
    }

    /**
     * Starts the block on the IO dispatcher under its own supervisor, so a failing fetch neither
     * cancels the caller's scope nor is waited for by it; the caller awaits the Deferred.
     */
    private fun CoroutineScope.launchOnSupervisorIODispatcher(block: suspend CoroutineScope.() -> Any?): Deferred<Any?> =
        async(SupervisorJob() + Dispatchers.IO + llFaultTolerantCoroutineExceptionHandler, block = block)

    /**
     * Downloads the bitmap of each category that has a URL and adds them to the category bitmaps
     * taken from the sprite sheet.
     */
    private fun fetchIndoorMapBitmaps(context: Context, categories: List<String>, categoryToBitmapURLs: Map<String, String>) {
        // Only categories with a URL are fetched. get() blocks the thread until Glide finishes,
        // which is why this runs on IO; one failed load throws and the whole batch is lost.
        val fetched = categories.filter { categoryToBitmapURLs.containsKey(it) }.associateWith { category ->
            Glide.with(context).asBitmap().load(categoryToBitmapURLs.getValue(category)).submit().get()
        }
        if (fetched.isNotEmpty()) {
            // On duplicate keys the fetched bitmap wins. Example: existing {x: A} and fetched {x:
            // B, y: C} give {x: B, y: C}; an empty fetch changes nothing.
            dispatchAction(LLAction.SetCategoryToBitmap((llState.value!!.categoryToBitmap ?: emptyMap()) + fetched))
        }
    }

    /**
     * Loads the first image of each custom-badged POI into the image cache, so the POI view shows
     * it without waiting.
     */
    private fun fetchPOIBitmaps(customBadges: List<CustomBadge>) {
        // Only the first image of each POI is loaded; POIs without images are skipped, and each
        // get() blocks until its image is loaded.
        val context = getApplication<Application>()
        customBadges.mapNotNull { it.poi.images.firstOrNull() }.forEach { imageName ->
            Glide.with(context).asBitmap().load(ImagesKt.getImageURL(imageName)).submit().get()
        }
    }

    private suspend fun proximitySearchSideEffect() {
        // The query was just stored by ProximitySearchStart's reduce; a null query throws.
        searchController.proximitySearch((llState.value as LLState).proximitySearchQuery!!)
    }

    // Recomputes only the current accessibility type, using the stored graph, filtered edges and
    // selected queue subtypes, and keeps the other types' entries. Example: maps hold Direct and
    // Accessible and the type is Direct, so only Direct is replaced. A Finish re-populates only
    // the screen that is still displayed.
    private suspend fun recalculateNavPathAndNavSegmentsSideEffect(action: LLAction) {
        if ((action  == RecalculateNavPathForDirectionsSummaryStart)
                || (action  == RecalculateNavPathForRouteGuidanceStart)) {
            val navAccessibilityType = (llState.value as LLState).navAccessibilityType!!
            val navNodes = (llState.value as LLState).navNodes!!
            val navEdges = (llState.value as LLState).navEdges!!
            val navEdgesFiltered = (llState.value as LLState).navEdgesFiltered
            val origin = (llState.value as LLState).origin!!
            val destination = (llState.value as LLState).destination!!
            val selectedQueueSubtypes = (llState.value as LLState).selectedQueueSubtypes
            val navPath =
                    findShortestPathForQueueSubtypesAndAccessibilityType(
                            navNodes,
                            navEdges,
                            navEdgesFiltered,
                            origin,
                            destination,
                            selectedQueueSubtypes,
                            navAccessibilityType,
                            cacheNavEdgesFilteredFunction
                    )
            // Segment text is built with the device's default locale.
            val locale = Locale.getDefault()
            val navSegments = deriveNavSegmentsFromNavPath(
                    (llState.value as LLState).origin!!,
                    (llState.value as LLState).destination!!,
                    navPath,
                    locale
            )
            // Copied so the Finish carries new maps; the maps in state are replaced only when
            // reduce handles that Finish.
            val navPathsByNavAccessibilityType = (llState.value as LLState).navPathsByNavAccessibilityType!!.toMutableMap()
            val navSegmentsByNavAccessibilityType = (llState.value as LLState).navSegmentsByNavAccessibilityType!!.toMutableMap()
            navPathsByNavAccessibilityType[navAccessibilityType] = navPath
            navSegmentsByNavAccessibilityType[navAccessibilityType] = navSegments
            // Typed as CalculateNavPathFinish, so reduce's CalculateNavPathFinish branch stores
            // these maps and resets navSegmentIndex.
            val finishAction: CalculateNavPathFinish =
                    if (action == RecalculateNavPathForDirectionsSummaryStart) {
                        RecalculateNavPathForDirectionsSummaryFinish(
                                navPathsByNavAccessibilityType,
                                navSegmentsByNavAccessibilityType
                        )
                    } else if (action == RecalculateNavPathForRouteGuidanceStart) {
                        RecalculateNavPathForRouteGuidanceFinish(
                                navPathsByNavAccessibilityType,
                                navSegmentsByNavAccessibilityType
                        )
                    } else {
                        throw IllegalStateException("Wrong action type |" + action + "| for recalculateNavPathAndNavSegments")
                    }
            dispatchAction(finishAction)
        } else if (action is RecalculateNavPathForDirectionsSummaryFinish) {
            if ((llState.value as LLState).isDirectionsSummaryDisplayed) {
                dispatchAction(PopulateNavigationDirectionsSummaryStart)
            }
        } else if (action is RecalculateNavPathForRouteGuidanceFinish) {
            if ((llState.value as LLState).isRouteGuidanceDisplayed) {
                dispatchAction(PopulateNavigationRouteGuidanceStart)
            }
        }
    }

    private fun
    // Writes to llState.value, the same object that reduce is changing. Clearing paths and
    // segments makes the new input start without a route until a calculation finishes.
    recordShowNavigationInput(
            automaticallyGetDirections: Boolean,
            showDirectionsAPICall: Boolean
    ) {
        (llState.value as LLState).isNavigationInputDisplayed = true
        (llState.value as LLState).navPathsByNavAccessibilityType = null
        (llState.value as LLState).navSegmentsByNavAccessibilityType = null
        (llState.value as LLState).navSegmentIndex = -123456789
        (llState.value as LLState).automaticallyGetDirections = automaticallyGetDirections
        (llState.value as LLState).isShowDirectionsAPICall = showDirectionsAPICall
    }

    // Drops every cached level on the rendered ordinal, so the next renderOrdinal reloads them
    // with current badges. Example: levels A and B on ordinal 1 and C on 2 with ordinal 1 rendered
    // leave only C. State is written directly, without an action.
    private fun removeMapboxFeatureCollectionForCurrentOrdinal() {
        val renderedOrdinal = this.renderedOrdinal
        val ordinalToMapboxFeatureCollection =
                (llState.value as LLState).mapboxFeatureCollectionForLevel.toMutableMap()
        val levels = (llState.value as LLState).mapboxFeatureCollectionForLevel.keys
        levels.forEach { level ->
            if (renderedOrdinal == level.ordinal) {
                ordinalToMapboxFeatureCollection.remove(level)
            }
        }
        (llState.value as LLState).mapboxFeatureCollectionForLevel = ordinalToMapboxFeatureCollection
    }

    // Progress goes 0.0, 0.5, 1.0 through the level loading listener. RenderCurrentOrdinalStart
    // follows only after every level of the ordinal is in state; badges are chosen by
    // provideCustomBadgesIfShouldBeShown from the shown flag.
    private suspend fun renderOrdinal(ordinal: Int) {
        dispatchAction(UpdateLevelLoadingProgressListener(0.0, "Started level change"))
        val customBadges =
                provideCustomBadgesIfShouldBeShown(
                        (llState.value as LLState).areCustomBadgesShown,
                        (llState.value as LLState).customBadges
                )
        val venue = (llState.value as LLState).venue!!
        val pois = (llState.value as LLState).pois!!
        loadAllLevelsForOrdinal(venue, ordinal, pois, customBadges)
        dispatchAction(UpdateLevelLoadingProgressListener(0.5, "Level FeatureCollection loaded"))
        dispatchAction(RenderCurrentOrdinalStart)
        dispatchAction(UpdateLevelLoadingProgressListener(1.0, "Level changed"))
    }

    // Saves true only for Accessible; it runs after the SetNavAccessibilityType or toggle reduce,
    // so it saves the new value.
    private fun saveNavAccessibilityTypeSideEffect() {
        val llSharedPreferences = LLSharedPreferences()
        llSharedPreferences.saveBooleanSharedPreference(
                R.string.ll_shared_preferences_key_preferWheelchairAccessibleNavigation,
                NavAccessibilityType.Accessible == (llState.value as LLState).navAccessibilityType
        )
    }

    // Stored under the venue ID, the same key that loadRecentSearches reads.
    private fun saveRecentSearchesSideEffect() {
        val recentSearchesJSON = recentSearchesObjToJSON((llState.value as LLState).recentSearches)
        val venue = (llState.value as LLState).venue!!
        llSharedPreferences.saveSearchResults_RecentSearchResults_Data_json(
                venue.id,
                recentSearchesJSON
        )
    }

    // One preference per queue type, keyed by its id; initSelectedQueueSubtypes reads back the
    // security type's entry.
    private fun saveSelectedQueueSubtypesSideEffect() {
        val queueTypes = (llState.value as LLState).selectedQueueSubtypes.keys
        queueTypes.forEach { queueType ->
            val queueSubtypes = (llState.value as LLState).selectedQueueSubtypes.getValue(queueType)
            val queueSubtypesJSON = queueSubtypesObjToJSON(queueSubtypes)
            llSharedPreferences.saveQueueSubtypesSelected_json(queueType.id, queueSubtypesJSON)
        }
    }

    // Stores both maps, then falls back to the other type when only that one has segments.
    // Example: type Accessible with no Accessible segments but with Direct segments switches to
    // Direct; with neither or with both, the type stays.
    private fun setNavPathAndMaybeToggleNavAccessibilityType(
            finishAction: CalculateNavPathFinish
    ) {
        (llState.value as LLState).navPathsByNavAccessibilityType = finishAction.navPathsByNavAccessibilityType
        (llState.value as LLState).navSegmentsByNavAccessibilityType = finishAction.navSegmentsByNavAccessibilityType
        val navAccessibilityType = (llState.value as LLState).navAccessibilityType!!
        val oppositeNavAccessibilityType =
                NavAccessibilityType.getOppositeNavAccessibilityType(navAccessibilityType)
        if (!navSegmentsExist(finishAction.navSegmentsByNavAccessibilityType[navAccessibilityType]) &&
                navSegmentsExist(finishAction.navSegmentsByNavAccessibilityType[oppositeNavAccessibilityType])) {
            (llState.value as LLState).navAccessibilityType = oppositeNavAccessibilityType
        }
    }

    // Does nothing for a venue without queue types. Otherwise lanes are derived with the venue's
    // queue types and the same list is dispatched again as SetPOIs, which also rebuilds poisByID.
    internal fun updatePOIsWithSecurityLanesForSecurityPOIs(
            venuePOIsList: List<POI>,
            venuePOIsMap: Map<String, POI>
    ) {
        val venue = (llState.value as LLState).venue!!
        if (venue.queueTypes.isNotEmpty()) {
            deriveSecurityLanesForSecurityPOIs(
                    venuePOIsList,
                    venuePOIsMap,
                    (llState.value as LLState).venue!!.queueTypes
            )
            dispatchAction(SetPOIs(venuePOIsList))
        }
    }

    // Blank gives null; an exact entry is returned; otherwise the super category is tried
    // recursively until one has a bitmap or none is left. categoryToBitmap must be set, or the !!
    // throws.
    fun bitmapForPOICategory(
            category: String
    ): Bitmap? {
        if (category.isBlank()) {
            return null
        }
        val categoryToBitmapValue = (llState.value as LLState).categoryToBitmap!!
        val bitmap = categoryToBitmapValue[category]
        if (bitmap != null) {
            return bitmap
        }
        val parentPOICategory = extractSuperCategoryFromCategory(category)
        if (parentPOICategory == null || parentPOICategory.isBlank()) {
            return null
        }
        return bitmapForPOICategory(parentPOICategory)
    }


    fun dispatchActionInitGrabFoodOrderingFinish(){
        dispatchAction(LLAction.InitGrabFoodOrderingFinish)
    }
    fun getActivityIsVisible() = activityIsVisible
    // Must run before anything reads llState; the starting state comes from the private DI's
    // initial state creator.
    fun initLLViewModelState() {
        llState = MutableLiveData(llPrivateDI().getInitialLLStateCreator().createInitialState())
    }

    // Lets callers check the lateinit property before reading it, since reading it uninitialised
    // throws.
    fun llStateIsNotInitialized() =
        !::llState.isInitialized

    /**
     * Refreshes the dynamic POIs of the current venue every 15 seconds while the activity is visible.
     */
    fun maybeBeginPollingForDynamicPOIs() {
        // A second call returns here, so repeated calls never start extra loops.
        if (isPollingForDynamicPOIsInProgress)
            return
        isPollingForDynamicPOIsInProgress = true
        // The loop runs until viewModelScope is cancelled when the ViewModel is cleared; failures
        // go to llFaultTolerantCoroutineExceptionHandler and end the loop.
        viewModelScope.launch(llFaultTolerantCoroutineExceptionHandler) {
            while (true) {
                // The initialised check comes first because reading the lateinit llState earlier
                // would throw.
                if (!llStateIsNotInitialized() && activityIsVisible) {
                    llState.value?.let { llState ->
                        llState.venue?.let { venue ->
                            llState.poisByID?.let { poisByID ->
                                if (venue.hasDynamicPOIs && venue.hasDynamicSecurityWaitTimePOIs) {
                                    // Only venues with both dynamic flags set are polled; the
                                    // updated POIs are handed to handleUpdatedDynamicPOIs.
                                    updateDynamicPOIs(
                                        llConfig().requireAccountID(),
                                        venue.id,
                                        poisByID,
                                        this@LLViewModel.llState.value!!.pois!!,
                                        { pois -> handleUpdatedDynamicPOIs(pois) }
                                    )
                                }
                            }
                        }
                    }
                }
                // Waits 15 seconds after every pass, even a skipped one, so the first pass runs at
                // once.
                delay(15_000)
            }
        }
    }

    fun setActivityIsVisible(v: Boolean) {
        activityIsVisible = v
    }

    // Throws when the state value is null.
    val renderedOrdinal: Int get() {
        return llState.value!!.renderedOrdinal
    }

    // Copies the camera target's latitude and longitude into a new LatLng.
    val mapboxCenter: LatLng get() {
        val target = mapboxMap.cameraPosition.target
        return LatLng(
            target.latitude,
            target.longitude
        )
    }


    // ********************************************************************************************
    // dispatchAction: reduce an action into the state, flip its in-progress flag, tell the
    // listeners, then start its side effect
    // ********************************************************************************************

    /**
     * Dispatches the given actions in order.
     */
    fun dispatchAction(vararg actions: LLAction) {
        // With one argument Kotlin picks the non-vararg overload, so this calls the single-action
        // version and not itself.
        actions.forEach { dispatchAction(it) }
    }

    /**
     * Reduces the action into llState, raises (Start) or lowers (Finish) the in-progress flag of its
     * pair, fires the progress and async-event listeners and starts the action's side effect. The
     * state lives on the main thread: an action dispatched from another thread is posted there.
     */
    fun dispatchAction(action: LLAction) {
        // LiveData.setValue must run on the main thread, so actions from other threads are posted
        // there. The posted action runs later, and an off-thread caller returns before the state
        // has changed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { dispatchAction(action) }
            return
        }
        // reduce changes this object in place; the location is captured first so position
        // analytics can compare old and new.
        val state = llState.value!!
        val previousCurrentLocation = state.currentLocation
        reduce(state, action)
        // Assigning the same object back still notifies observers, because setValue dispatches on
        // every call.
        llState.value = state
        // Flags follow reduce because the camera checks read counters that reduce has just
        // changed; the side effect starts last so it sees the reduced state.
        flipInProgressFlags(state, action)
        notifyListeners(action)
        startSideEffect(action, previousCurrentLocation)
    }

    // Only assigns state fields; any slow work or follow-up dispatch belongs in startSideEffect.
    private fun reduce(state: LLState, action: LLAction) {
        when (action) {
            is LLAction.InitializeStart -> {
                state.venueIDToLoad = action.venueIDToLoad
                state.assetVersionToDownload = action.assetVersionToDownload
                state.venueFilesToDownload = action.venueFilesToDownload
            }
            is LLAction.InitializeFinish -> state.isInitialized = true
            is LLAction.SetVenueData -> {
                state.venueIDToLoad = action.venueIDToLoad
                state.venueFiles = action.venueFiles
                state.venue = action.venue
                // the start-up loads and renders the venue's default ordinal
                state.renderedOrdinal = action.venue.defaultOrdinal
            }
            is LLAction.SetVenueAvailabilityOnDevice -> {
                state.isVenueAvailableOnDevice = action.isVenueAvailableOnDevice
                state.isVersionOfVenueAvailableOnDevice = action.isVersionOfVenueAvailableOnDevice
            }
            is LLAction.SetMapboxStylingAndThemeRules -> {
                state.mapboxStyleJSON = action.mapboxStyleJSON
                state.mapBoxLayerPropertySelectionRules = action.mapBoxLayerPropertySelectionRules
                state.mapBoxThemeRules = action.mapBoxThemeRules
            }
            is LLAction.SetMapboxSpriteSheetIsAvailableOnDisk -> state.mapboxSpriteSheetIsAvailableOnDisk = action.mapboxSpriteSheetIsAvailableOnDisk
            is LLAction.SetMapboxFeatureCollectionForBackground -> state.mapboxFeatureCollectionForBackground = action.mapboxFeatureCollectionForBackground
            is LLAction.SetMapboxFeatureCollectionForLevel ->
                state.mapboxFeatureCollectionForLevel = state.mapboxFeatureCollectionForLevel + (action.level to action.mapboxFeatureCollectionForLevel)
            is LLAction.SetCategoryToBitmap -> state.categoryToBitmap = action.categoryToBitmap
            is LLAction.SetPOIs -> {
                state.pois = action.pois
                // poisByID is rebuilt from the same list so the index and the list always match.
                state.poisByID = indexPOIsById(action.pois)
            }
            is LLAction.SetSearchIndices -> {
                state.keywordIndex = action.keywordIndex
                state.poiIDIndex = action.poiIDIndex
            }
            is LLAction.SetNavGraph -> {
                state.navNodes = action.navNodes
                state.navEdges = action.navEdges
            }
            is LLAction.SetNavEdgesFiltered -> state.navEdgesFiltered = action.navEdgesFiltered
            is LLAction.SetNavAccessibilityType -> state.navAccessibilityType = action.navAccessibilityType
            is LLAction.ToggleNavAccessibilityStart ->
                state.navAccessibilityType = state.navAccessibilityType?.let { if (it == NavAccessibilityType.Accessible) NavAccessibilityType.Direct else NavAccessibilityType.Accessible }
            is LLAction.SetSelectedQueueSubtypes -> state.selectedQueueSubtypes = action.selectedQueueSubtypes
            is LLAction.SetLLUITheme -> state.llUITheme = action.llUITheme
            is LLAction.SetCustomActionsStart -> state.customActions = action.customActions
            // Search
            is LLAction.SetQueryStart -> state.query = action.query
            is LLAction.LLSearchInputChangedStart -> state.query = action.query
            is LLAction.ProximitySearchStart -> state.proximitySearchQuery = action.proximitySearchQuery
            is LLAction.ClearSearchInputFieldStart -> state.proximitySearchQuery = null
            is LLAction.ShowSearchResultsStart -> {
                state.searchSuggestions = action.searchSuggestions
                state.suggestedLocations = action.suggestedLocations
            }
            is LLAction.ShowSearchResultsForNavigationInputStart -> state.suggestedLocationsForNavigation = action.suggestedLocationsForNavigation
            is LLAction.RecentSearchesLoaded -> state.recentSearches = action.recentSearches
            is LLAction.AddSearchSuggestionsToRecentSearches ->
                state.recentSearches = maybePrependToRecentSearches(action.searchSuggestions, state.recentSearches)
            is LLAction.SetSearchResultCache -> state.resultCache = action.resultCache
            is LLAction.SetSearchResultPOIs -> state.searchResultPOIs = action.searchResultPOIs
            is LLAction.SetSearchViewMaximized -> state.isMaximizedSearchScreenDisplayed = true
            // A minimize counts at once: the sheet reports its settled state only later
            is LLAction.SetSearchViewHalfExpanded, is LLAction.SetSearchViewMinimized, is LLAction.MinimizeSearchViewStart -> state.isMaximizedSearchScreenDisplayed = false
            is LLAction.SetSearchInputFocused -> state.isSearchInputFocused = action.isFocused
            // Levels
            is LLAction.ShowLevelsSelectorStart -> state.isLevelsSelectorDisplayed = true
            is LLAction.HideLevelsSelectorStart -> state.isLevelsSelectorDisplayed = false
            is LLAction.ChangeLevelStart -> action.level?.let { level ->
                state.selectedLevel = level
                // A ChangeLevelStart with a null level changes nothing.
                state.renderedOrdinal = level.ordinal
            }
            // POI view and highlighting
            is LLAction.ShowPOIViewStart -> state.isPOIViewDisplayed = true
            is LLAction.HidePOIViewStart -> state.isPOIViewDisplayed = false
            is LLAction.PopulatePOIViewStart -> state.selectedPOI = action.poi
            is LLAction.HighlightPOIsStart -> state.highlightedPOIs = action.pois
            is LLAction.DehighlightPOIsFinish -> state.highlightedPOIs = null
            is LLAction.HighlightPOIPolygonsStart -> state.highlightedPOIPolygons = action.pois
            is LLAction.DehighlightPOIPolygonsFinish -> state.highlightedPOIPolygons = null
            // Camera
            is LLAction.PanStart -> {
                state.panLatLng = action.panLatLng
                state.doAnimateCamera = action.doAnimate
                // Counts pending pans: a Start adds one and its Finish subtracts one, never below
                // zero. Example: two PanStarts then three PanFinishes give 2, 1, 0, 0.
                state.pansInProgress++
            }
            is LLAction.PanFinish -> state.pansInProgress = maxOf(0, state.pansInProgress - 1)
            is LLAction.ZoomStart -> {
                state.zoomRadius = action.zoomRadius
                state.doAnimateCamera = action.doAnimate
                state.zoomsInProgress++
            }
            is LLAction.ZoomFinish -> state.zoomsInProgress = maxOf(0, state.zoomsInProgress - 1)
            is LLAction.PanAndZoomStart -> {
                state.panLatLng = action.panLatLng
                state.zoomRadius = action.zoomRadius
                state.doAnimateCamera = action.doAnimate
                state.panAndZoomsInProgress++
            }
            is LLAction.PanAndZoomFinish -> state.panAndZoomsInProgress = maxOf(0, state.panAndZoomsInProgress - 1)
            is LLAction.PanAndZoomAndSetHeadingStart -> {
                state.panLatLng = action.panLatLng
                state.zoomRadius = action.zoomRadius
                state.heading = action.heading
                state.doAnimateCamera = action.doAnimate
                state.panAndZoomsAndSetHeadingsInProgress++
            }
            is LLAction.PanAndZoomAndSetHeadingFinish ->
                state.panAndZoomsAndSetHeadingsInProgress = maxOf(0, state.panAndZoomsAndSetHeadingsInProgress - 1)
            is LLAction.SetHeadingStart -> {
                state.heading = action.heading
                state.doAnimateCamera = action.doAnimate
                state.setHeadingsInProgress++
            }
            is LLAction.SetHeadingFinish -> state.setHeadingsInProgress = maxOf(0, state.setHeadingsInProgress - 1)
            is LLAction.FitBoundsStart -> {
                state.zoomBoundsLatLngs = action.latLngs
                state.doAnimateCamera = action.doAnimate
                state.fitPOIBoundsInProgress++
            }
            is LLAction.FitPOIBoundsFinish -> state.fitPOIBoundsInProgress = maxOf(0, state.fitPOIBoundsInProgress - 1)
            // Navigation input
            is LLAction.ShowNavigationInputStart -> recordShowNavigationInput(false, false)
            is LLAction.ShowNavigationInputFromPOIViewStart -> {
                // Remembers the POI to reopen when navigation returns to the POI view.
                state.poiToShowUponReturnToPOIView = action.poiToShowUponReturnToPOIView
                recordShowNavigationInput(true, false)
            }
            is LLAction.ShowNavigationInputFromBackTapStart -> {
                // Unlike recordShowNavigationInput, this keeps the computed paths and segments.
                state.isNavigationInputDisplayed = true
                // Back from the directions: the input waits for the directions button again
                state.automaticallyGetDirections = false
                state.isShowDirectionsAPICall = false
            }
            is LLAction.ShowNavigationInputForShowDirectionsAPI -> recordShowNavigationInput(true, true)
            is LLAction.HideNavigationInputStart -> state.isNavigationInputDisplayed = false
            is LLAction.SetOriginStart -> state.origin = action.origin
            is LLAction.SetDestinationStart -> state.destination = action.destination
            is LLAction.SwapOriginAndDestinationStart -> {
                // The old origin is held so the swap does not lose it.
                val origin = state.origin
                state.origin = state.destination
                state.destination = origin
            }
            // Paths and the screens that show them
            is LLAction.CalculateNavPathFinish -> {
                setNavPathAndMaybeToggleNavAccessibilityType(action)
                // Every path result, recalculations included, starts again at the first segment.
                state.navSegmentIndex = 0
            }
            is LLAction.ShowNavigationSecurityLaneSelectionStart -> state.isSecurityLaneSelectionDisplayed = true
            is LLAction.HideNavigationSecurityLaneSelectionStart -> state.isSecurityLaneSelectionDisplayed = false
            is LLAction.ShowNavigationDirectionsSummaryStart -> state.isDirectionsSummaryDisplayed = true
            is LLAction.HideNavigationDirectionsSummaryStart -> state.isDirectionsSummaryDisplayed = false
            is LLAction.ShowNavigationRouteGuidanceStart -> state.isRouteGuidanceDisplayed = true
            is LLAction.HideNavigationRouteGuidanceStart -> state.isRouteGuidanceDisplayed = false
            is LLAction.ShowNavigationStepXStart -> state.navSegmentIndex = action.navSegmentIndex
            // Current location, markers and badges
            is LLAction.SetCurrentLocationStart -> state.currentLocation = action.location
            is LLAction.SetFollowMeModeStart -> state.followMeMode = action.active
            is LLAction.ChangePositioningEnabledStart -> state.isPositioningEnabled = action.isEnabled
            is LLAction.SetMarkers -> state.markers = action.markers
            is LLAction.ChangeMarkerSetLocation -> state.markers = state.markers.map { marker ->
                if (marker.id == action.markerID) marker.copy(position = action.latLng.toLatLng()) else marker
            }
            is LLAction.RemoveMarker -> state.markers = state.markers.filter { it.id != action.markerID }
            is LLAction.SetCustomBadges -> state.customBadges = action.customBadges
            is LLAction.ShowCustomBadgesStart -> state.areCustomBadgesShown = true
            is LLAction.HideCustomBadgesStart -> state.areCustomBadgesShown = false
            // External actions and analytics
            is LLAction.TapExternalActionWebSiteStart -> state.externalActionWebSiteURL = action.url
            is LLAction.TapExternalActionPhoneStart -> state.externalActionPhoneNumber = action.phoneNumber
            is LLAction.TapExternalActionMenuStart -> state.externalActionMenuURL = action.url
            is LLAction.TapExternalActionShopStart -> state.externalActionShopURL = action.url
            is LLAction.TapExternalActionExtraButtonStart -> state.externalActionExtraButtonLabel = action.label
            is LLAction.LogMapImpressionAnalyticsEvent -> state.visibleEntityIDs = action.visibleEntityIDs
            else -> {
                // The action carries nothing for the state
            }
        }
    }

    /**
     * A Start raises and a Finish lowers the flag of its pair, found by the action's name. The
     * camera pairs stay raised while another of their Starts is pending; every path calculation
     * also raises the common CalculateNavPath flag.
     */
    private fun flipInProgressFlags(state: LLState, action: LLAction) {
        // Pairs by simple class name. Example: FitBoundsStart becomes "FitBounds", renamed
        // "FitPOIBounds" to match FitPOIBoundsFinish. Names ending in neither suffix change no
        // flag.
        val name = action.javaClass.simpleName
        val isStart = name.endsWith("Start")
        val isFinish = name.endsWith("Finish")
        if (!isStart && !isFinish) {
            return
        }
        val pairName = name.removeSuffix("Start").removeSuffix("Finish").let { if (it == "FitBounds") "FitPOIBounds" else it }
        // reduce has already decremented the counter. Example: after two PanStarts, the first
        // PanFinish leaves pansInProgress at 1, so the Pan flag stays raised.
        val stillInProgress = when (action) {
            is LLAction.PanFinish -> state.pansInProgress > 0
            is LLAction.ZoomFinish -> state.zoomsInProgress > 0
            is LLAction.PanAndZoomFinish -> state.panAndZoomsInProgress > 0
            is LLAction.PanAndZoomAndSetHeadingFinish -> state.panAndZoomsAndSetHeadingsInProgress > 0
            is LLAction.SetHeadingFinish -> state.setHeadingsInProgress > 0
            is LLAction.FitPOIBoundsFinish -> state.fitPOIBoundsInProgress > 0
            else -> false
        }
        // Every path calculation also raises or lowers the shared isCalculateNavPathInProgress
        // flag.
        if (action is LLAction.CalculateNavPathStart || action is LLAction.CalculateNavPathFinish) {
            state.isCalculateNavPathInProgress.value = isStart
        }
        // A name without a registered flag yields null, and nothing is written.
        state.inProgressFlagFor(pairName)?.value = isStart || stillInProgress
    }

    private fun notifyListeners(action: LLAction) {
        // The first matching branch wins, so progress actions reach only the public progress
        // listeners, never the async event listener.
        when (action) {
            is LLAction.UpdateInitializationProgress ->
                llPublicDI().onInitializationProgressListener?.onProgressUpdate(action.fractionComplete, action.progressDescription)
            is LLAction.UpdateLevelLoadingProgressListener ->
                llPublicDI().onLevelLoadingProgressListener?.onProgressUpdate(action.fractionComplete, action.progressDescription)
            is LLActionStart -> llPrivateDI().onAsyncEventListener?.onStart(action)
            is LLActionFinish -> llPrivateDI().onAsyncEventListener?.onFinish(action)
            else -> {}
        }
    }

    private fun startSideEffect(action: LLAction, previousCurrentLocation: CurrentLocation?) {
        // The first matching branch wins, so specific cases such as
        // CalculateNavPathForDirectionsSummaryFinish and the recalculations must stay above the
        // broader CalculateNavPathStart/Finish branch. A null result launches nothing.
        val sideEffect: (suspend () -> Unit)? = when (action) {
            is LLAction.InitializeStart -> { -> initializeSideEffect() }
            is LLAction.InitializeFinish -> { -> logAnalyticsVenueLoadEventSideEffect() }
            is LLAction.PrepareInBackgroundStart -> { -> prepareInBackgroundSideEffect() }
            is LLAction.ChangeLevelStart -> { -> changeLevelsSideEffect() }
            is LLAction.ShowCustomBadgesStart -> { ->
                removeMapboxFeatureCollectionForCurrentOrdinal()
                // Reloads the rendered ordinal after the cached levels were dropped, so the badges
                // appear; the Finish follows once rendering is dispatched.
                renderOrdinal(renderedOrdinal)
                dispatchAction(LLAction.ShowCustomBadgesFinish)
            }
            is LLAction.HideCustomBadgesStart -> { ->
                removeMapboxFeatureCollectionForCurrentOrdinal()
                // Same reload as above, now without badges.
                renderOrdinal(renderedOrdinal)
                dispatchAction(LLAction.HideCustomBadgesFinish)
            }
            is LLAction.ProximitySearchStart -> { -> proximitySearchSideEffect() }
            is LLAction.SetNavAccessibilityType, is LLAction.ToggleNavAccessibilityStart -> { -> saveNavAccessibilityTypeSideEffect() }
            is LLAction.AddSearchSuggestionsToRecentSearches -> { -> saveRecentSearchesSideEffect() }
            is LLAction.SetSelectedQueueSubtypes -> { -> saveSelectedQueueSubtypesSideEffect() }
            is LLAction.RecalculateNavPathForDirectionsSummaryStart, is LLAction.RecalculateNavPathForRouteGuidanceStart,
            is LLAction.RecalculateNavPathForDirectionsSummaryFinish, is LLAction.RecalculateNavPathForRouteGuidanceFinish ->
                { -> recalculateNavPathAndNavSegmentsSideEffect(action) }
            is LLAction.CalculateNavPathForDirectionsSummaryFinish -> { ->
                calculateNavPathAndNavSegmentsSideEffect(action)
                // Runs only after the calculation handler returns, which already dispatched the
                // next screen actions.
                logAnalyticsDirectionsEventSideEffect()
            }
            is LLAction.CalculateNavPathStart, is LLAction.CalculateNavPathFinish,
            is LLAction.PopulateNavigationDirectionsSummaryStart, is LLAction.PopulateNavigationRouteGuidanceStart ->
                { -> calculateNavPathAndNavSegmentsSideEffect(action) }
            is LLAction.SetCurrentLocationStart -> { ->
                logAnalyticsUserPositionSideEffect(action.userPositionSource, previousCurrentLocation, action.location)
            }
            is LLAction.PopulatePOIViewStart -> { ->
                logAnalyticsEntityViewSideEffect(action.referrer ?: "unknown", !action.isUserInitiated)
            }
            is LLAction.TapExternalActionWebSiteStart -> { -> logAnalyticsExternalActionWebSiteEventSideEffect() }
            is LLAction.TapExternalActionShopStart -> { -> logAnalyticsExternalActionShopEventSideEffect() }
            is LLAction.TapExternalActionMenuStart -> { -> logAnalyticsExternalActionMenuEventSideEffect() }
            is LLAction.TapExternalActionPhoneStart -> { -> logAnalyticsExternalActionPhoneEventSideEffect() }
            is LLAction.TapExternalActionExtraButtonStart -> { -> logAnalyticsExternalActionExtraButtonEventSideEffect(action.label) }
            is LLAction.ShowGrabForVenueStart -> { -> logAnalyticsExternalActionGrabEventSideEffect("venue") }
            is LLAction.ShowGrabForSelectedPOIStart -> { -> logAnalyticsExternalActionGrabEventSideEffect("poi") }
            is LLAction.LogMapImpressionAnalyticsEvent -> { -> logAnalyticsMapImpressionEventSideEffect() }
            is LLAction.LogSearchAnalyticsEvent -> { ->
                logAnalyticsSearchSideEffect(action.searchQuery, action.searchResultPOIs, action.searchMethod, action.isUserInitiated, action.timestamp ?: generateUUID())
            }
            is LLAction.ChangeMapParamsZoom -> { -> dispatchAction(LLAction.ZoomStart(action.zoomRadius, true)) }
            is LLAction.ChangeMapParamsCenter -> { -> dispatchAction(LLAction.PanStart(action.latLng.toLatLng(), true)) }
            is LLAction.ChangeMapParamsResetTransientData -> { -> dispatchAction(LLAction.DehighlightPOIsStart, LLAction.HidePOIViewStart) }
            is LLAction.ChangeMapParamsMapThemeChange -> { ->
                llConfig().darkMode = action.mapTheme.equals("dark", ignoreCase = true)
                // darkMode is set before the render starts so the base map is drawn with the new
                // theme.
                dispatchAction(LLAction.RenderBaseMapStart)
            }
            is LLAction.ChangeMarkerSetLocation, is LLAction.RemoveMarker -> { ->
                dispatchMultipleActions(actionsToShowOrHideMarkers(llState.value!!.markers, llState.value!!.renderedOrdinal))
            }
            else -> null
        }
        // viewModelScope runs on the main dispatcher. Each side effect is its own coroutine, so a
        // failure goes to llFaultTolerantCoroutineExceptionHandler without stopping other side
        // effects.
        sideEffect?.let { viewModelScope.launch(llFaultTolerantCoroutineExceptionHandler) { it() } }
    }

    // Like currentLLState and getCurrentState, this throws when the value is null.
    val state: LLState
        get() = llState.value!!

    fun currentLLState(): LLState = llState.value!!

    fun getCurrentState(): LLState = llState.value!!

    // Throws NullPointerException when getInstallID returns null; every analytics event reads it.
    val installID: String
        get() = getInstallID()!!

}
