package com.dorvomex.sdk.llprivate

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.dorvomex.sdk.llpublic.LLVenueFiles

internal class LLViewModel(application: Application) : AndroidViewModel(application) {

    private suspend fun logAnalyticsSearchSideEffect(
        lastQuery: String, hits: List<SearchResultPOI>, searchSubmitSource: String?, searchSubmitWithMoreResults: Boolean, sessionId: String) {
        // Maps the raw submit source to the event's source field. "typing" and "keyword" both
        // become "searchInput", and any other value, including null, gives a null source. The raw
        // value is still passed through unchanged as its own field.
        val source = when (searchSubmitSource) {
            "typing" -> "searchInput"
            "keyword" -> "searchInput"
            "customAction" -> "customActions"
            "tag" -> "entityView"
            else -> null
        }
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
        // Requires venue and isVenueAvailableOnDevice to be set, else this throws. The last
        // argument is the negation, so it is true when the venue was not already on the device.
        val analyticsEventJSONString = createAnalyticsEventJSONStringVenueLoad(installID, currentLLState().venue!!.id, currentLLState().venue!!.assetVersion, !currentLLState().isVenueAvailableOnDevice!!)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    private suspend fun logAnalyticsUserPositionSideEffect(
        source: String, previousCurrentLocation: LLLocation?, currentLocation: LLLocation?) {
        if (currentLocation == null) {
            return
        }
        if (previousCurrentLocation != null) {
            // Log a position only when it is the first one, the level changed, or the point moved
            // more than 2.0 (in the units distanceTo returns) on the same level. Written as !(d >
            // 2.0), a NaN distance is treated as not moved and skipped, and exactly 2.0 is also
            // skipped.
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
        // Nothing is logged when skipLoggingEntityView says so. Past this point selectedPOI and
        // venue must be non-null.
        if (skipLoggingEntityView(source, switchedPOI)) {
            return
        }
        val actionTypes = collectActionTypes(currentLLState().selectedPOI!!)
        val analyticsEventJSONString = createAnalyticsEventJSONStringEntityView(installID, currentLLState().venue!!.id, currentLLState().selectedPOI!!.id, currentLLState().currentLocation, switchedPOI, source, actionTypes)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    /**
     * Unlike the other external-action events, a missing selected POI is allowed here and sends a
     * null id. A grab action also carries the action string and no URL.
     */
    private suspend fun logAnalyticsExternalActionGrabEventSideEffect(action: String) {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI?.id,
            currentLLState().currentLocation,
            false, action, "grab", null)
        logAnalyticsEvent(analyticsEventJSONString)
    }

    private suspend fun logAnalyticsExternalActionWebSiteEventSideEffect() {
        val analyticsEventJSONString = createAnalyticsEventJSONStringExternalAction(
            installID,
            currentLLState().venue!!.id,
            currentLLState().selectedPOI!!.id,
            currentLLState().currentLocation,
            false, null, "website", currentLLState().externalActionWebSiteURL)
        logAnalyticsEvent(analyticsEventJSONString)
    }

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

    /**
     * The button title is sent in the slot the other external actions use for their fixed action
     * name, with no URL.
     */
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

    /**
     * Loads POIs in the application's locale, stores them in state, and also returns them so the
     * caller need not read state back.
     */
    suspend fun loadPOIsIntoLLState(
        venuesDomain: String, venueId : String, entities: List<Building>, queueTypes: List<QueueType>, venueAssetKeysToFiles: LLVenueFiles) : List<POI> {
        val application = getApplication<Application>()
        val intlLocale = locale(application)
        val statePOIs = loadPOIs(venuesDomain, venueId, entities, queueTypes, venueAssetKeysToFiles, intlLocale)
        dispatchAction(LLAction.SetPOIs(statePOIs))
        return statePOIs
    }

    private suspend fun loadVenueDataIntoLLState(
        venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) {
        val venue = loadVenue(venuesDomain, venueId, venueAssetKeysToFiles)
        dispatchAction(LLAction.UpdateInitializationProgress(0.1912, "Venue components extracted"))
        // venueIDToLoad must be non-null here. The venue is stored under that id from state, not
        // under the venueId parameter. Progress is reported before the data is set.
        dispatchAction(LLAction.SetVenueData(currentLLState().venueIDToLoad!!, venueAssetKeysToFiles, venue))
    }

    private suspend fun loadMapboxThemeAndMaybeCacheToDisk(venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        val themeAWSKey = "theme"
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, themeAWSKey, venueAssetKeysToFiles)
    }

    private suspend fun loadMapboxStyleAndMaybeCacheToDisk(venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        val themeAWSKey = "style"
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, themeAWSKey, venueAssetKeysToFiles)
    }

    /**
     * The domain string doubles as the asset key, so the background asset is keyed by
     * venuesDomain.
     */
    private suspend fun loadMapboxBackgroundAndMaybeCacheToDisk(venuesDomain: String, venueId: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, venuesDomain, venueAssetKeysToFiles)
    }

    suspend fun loadLevelFeatureCollectionAndMaybeCacheToDisk(venuesDomain: String, venueId: String, levelFileName: String, venueAssetKeysToFiles: LLVenueFiles) : String {
        val key = levelFileName
        return loadJSONAssetKeyAndMaybeCacheToDisk(venuesDomain, venueId, key, venueAssetKeysToFiles)
    }

    /**
     * Resets the UI to the start layout. The search view is shown half expanded unless map
     * controls are hidden, and every other panel and dialog is always hidden.
     */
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

    /**
     * Reads the sprite sheet PNG and JSON that share one base name for this venue id and asset
     * version, then stores the category-to-bitmap map in state.
     */
    fun loadCategoryToBitmap(venue: Venue) {
        val spriteSheetPNGFile = fileForAssetKey(venue.id, venue.assetVersion, spriteSheetFileNameWithoutExtension(), ".png")
        val spriteSheetJSONFile = fileForAssetKey(venue.id, venue.assetVersion,spriteSheetFileNameWithoutExtension(), ".json")
        val categoryToBitmap = extractCategoryBitmapsFromSpriteSheet(spriteSheetPNGFile, spriteSheetJSONFile)
        dispatchAction(LLAction.SetCategoryToBitmap(categoryToBitmap))
    }

}
