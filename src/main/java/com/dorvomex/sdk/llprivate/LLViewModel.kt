package com.dorvomex.sdk.llprivate

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LLViewModel : ViewModel() {
    val searchController = SearchController(this)
    private val llSharedPreferences = LLSharedPreferences()

    lateinit var llState: MutableLiveData<LLState>
    lateinit var mapboxMap: MapboxMap

    private var activityIsVisible = false
    private var isPollingForDynamicPOIsInProgress = false
    internal val cacheNavEdgesFilteredFunction: (Map<String, List<NavEdge>>) -> Unit = {
    }
    /**
     * Actions are dispatched in list order.
     */
    val dispatchMultipleActions: (List<LLAction>) -> Unit = { actions ->
        actions.forEach { dispatchAction(it) }
    }

    /**
     * Result order follows link order, with "phone" always last; duplicate link types produce
     * duplicate entries.
     */
    private fun collectActionTypes(poi: POI): List<String> {
        val actionTypes = ArrayList<String>()

        val linkTypeToActionTypeMap = mapOf(
            LinkType.GRAB to "grab",
            LinkType.PRIMARY to "website",
            LinkType.MENU to "menu",
            LinkType.SHOP to "shop",
        )
        // Links whose type is not in the map are ignored; a null links list adds no action types.
        poi.links?.forEach { poiLink: Link ->
            if (linkTypeToActionTypeMap.containsKey(poiLink.type)) {
                // The non-null assertion cannot fail because containsKey was checked just above.
                actionTypes.add(linkTypeToActionTypeMap[poiLink.type]!!)
            }
        }

        if (poi.phone != null) {
            actionTypes.add("phone")
        }

        return actionTypes
    }

    private suspend fun downloadFilesListedInKeyList(venueId: String, insetInMeters: String, keyList: List<String>, llVenueFiles: LLVenueFiles) {
        Log.d("dorvomex", "Downloading files listed in keyList |${venueId}|")
        // Files are downloaded one at a time in key order, since each withContext suspends until
        // its download finishes.
        keyList.forEachIndexed { _, key ->
            withContext(Dispatchers.IO) {
                downloadFileFromKeyList(venueId, key, llVenueFiles, insetInMeters)
            }
        }
    }

    private suspend fun findKeyList(venueId: String, llLatLngBounds: String): List<String> {
        Log.d("dorvomex", "Downloading keyList |${venueId}| |${llLatLngBounds}|")
        val rawKeyList = withContext(Dispatchers.IO) {
            LLApi.fetchKeyList(venueId, llLatLngBounds)
        }
        // The raw list is filtered on the calling dispatcher, not on Dispatchers.IO.
        val filteredKeyList = filterKeyListForDesiredKeys(venueId, rawKeyList)
        return filteredKeyList
    }

    suspend fun loadAllLevelsForOrdinal(venue: Venue, ordinal: Int, keyPOIs: List<POI>, customBadges: List<CustomBadge>) {
        // Only levels without a cached feature collection are loaded; levels already present in
        // mapboxFeatureCollectionForLevel are skipped, so repeated calls for the same ordinal do
        // no extra IO. Throws if llState has no value yet.
        getAllLevelsForOrdinal(llState.value!!, ordinal).forEach { level: Level ->
            if (!llState.value!!.mapboxFeatureCollectionForLevel.containsKey(level)) {
                val featureCollection: String = withContext(Dispatchers.IO) {
                    loadFeatureCollection(venue, level)
                }
                // POI labels are injected first and custom badges second, each step taking the
                // previous string as input.
                val newFeatureCollection = injectCustomBadges(injectPOILabels(featureCollection, keyPOIs), customBadges)
                dispatchAction(LLAction.SetMapboxFeatureCollectionForLevel(level, newFeatureCollection))
            }
        }
    }

    private suspend fun loadCustomActions() {
        val customActions = withContext(Dispatchers.IO) {
            LLApi.fetchCustomActions()
        }
        dispatchAction(LLAction.SetCustomActionsStart(customActions))
    }

    suspend fun loadLLUITheme() {
        val llUITheme = withContext(Dispatchers.IO) { LLApi.fetchLLUITheme() }
        val actions = actionsForSettingLLUITheme(llUITheme)
        dispatchMultipleActions(actions)
    }

}
