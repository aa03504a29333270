package com.dorvomex.sdk.llpublic

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLActionStart
import com.dorvomex.sdk.llprivate.LLFaultTolerantLambda
import com.dorvomex.sdk.llprivate.LLState
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.actionsForClearingSearchInputField
import com.dorvomex.sdk.llprivate.actionsForHidingNavigationInputToReturnToMainScreen
import com.dorvomex.sdk.llprivate.actionsForPOISelected
import com.dorvomex.sdk.llprivate.findLevelById
import com.dorvomex.sdk.llprivate.findPOIByPOIID
import com.dorvomex.sdk.llprivate.isSearchFieldPopulated
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llFaultTolerantCoroutineExceptionHandler
import com.dorvomex.sdk.llprivate.locale
import com.dorvomex.sdk.llprivate.searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected
import com.mapbox.mapboxsdk.Mapbox
import com.mapbox.mapboxsdk.maps.MapView
import java.util.TimerTask
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LLLocusMapsFragment : Fragment(), LLUIObserver {

    private var cameraPositionBufferTimerTask: TimerTask? = null

    private var mapView: MapView? = null

    fun llState(): LLState {
        // Throws if the view model has not yet published a state, so the public calls that read it
        // must only run after the state has been set.
        return llViewModel.llState.value!!
    }

    /**
     * Load the given venue, downloading the given asset version and venue files.
     */
    fun loadVenue(
        venueIDToLoad: String, assetVersionToDownload: String, venueFilesToDownload: LLVenueFiles
    ) {
        showVenue(venueIDToLoad, assetVersionToDownload, venueFilesToDownload)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Mapbox is set up before the layout is inflated, because the layout holds the map view
        // and Mapbox must be initialised before that view is created.
        LLFaultTolerantLambda {
            Mapbox.getInstance(requireContext(), llConfig().mapBoxAccessToken)
            mapboxLogging(llConfig().doLogMapbox)
        }
        return inflater.inflate(R.layout.ll_main_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pending camera-position task is cancelled so it cannot fire after the fragment is
        // gone.
        cameraPositionBufferTimerTask?.cancel()
        // The map view gets each lifecycle call only after it has been set through setMapView;
        // until then these forwards do nothing.
        this.mapView?.onDestroy()
    }

    /**
     * Passes onLowMemory through to the mapView.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        this.mapView?.onLowMemory()
    }

    override fun onPause() {
        super.onPause()
        // The view model's visibility flag follows onPause and onResume, so work driven by it
        // stops while the fragment is hidden.
        llViewModel.activityIsVisible = false
        this.mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        llViewModel.activityIsVisible = true
        this.mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        this.mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        this.mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        this.mapView?.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Setup runs in a fault-tolerant block, so an exception partway through is handled there
        // rather than crashing the host, and any later init steps are skipped.
        LLFaultTolerantLambda {
            super.onViewCreated(view, savedInstanceState)

            initViewIDs()

            initCameraPositionBuffer()

            initVisibleForTestingWidgets()

            initSensorManager()

            initMyLocationButton()

            initReportMapImpressionDebounceFunction()
        }
    }

    /**
     * Update the imagery for markers at a particular POIID
     *
     * @param poiID Points of interest unique ID.
     * @param bitmap Bitmap displayed over the map pin at this poiID
     */
    fun overrideMapBadge(poiID: String, bitmap: Bitmap) {
        publicAPIWrapper(false, overrideMapBadgeAction(poiID, this, bitmap))
    }

    /**
     * Close the topmost displayed screen, such as the maximized search view, the levels selector
     * or the POI view.
     */
    fun popBackStack() {
        // The branches are checked from the topmost screen downward, and only the first one that
        // matches is closed, so each call pops exactly one layer. If nothing matches, the call
        // does nothing.
        if (llState().isMaximizedSearchScreenDisplayed()) {
            llViewModel.dispatchAction(LLAction.MinimizeSearchViewStart)
        } else if (llState().isLevelsSelectorDisplayed()) {
            closeLevelsSelector()
        } else if (llState().isPOIViewDisplayed()) {
            closePOIFragment()
        } else if (llState().isSecurityLaneSelectionDisplayed()) {
            llViewModel.dispatchAction(LLAction.HideNavigationSecurityLaneSelectionStart)
        } else if (llState().isNavigationInputDisplayed()) {
            llViewModel.dispatchMultipleActions(
                actionsForHidingNavigationInputToReturnToMainScreen(
                    llState(),
                    llViewModel.mapboxMap.cameraPosition
                )
            )
        } else if (llState().isDirectionsSummaryDisplayed() || llState().isRouteGuidanceDisplayed()) {
            // The directions summary is hidden and the navigation input is shown again, so a back
            // tap from directions returns to the route input, not to the main screen.
            val llActions: MutableList<LLActionStart> = mutableListOf(
                LLAction.HideNavigationDirectionsSummaryStart,
                LLAction.ShowNavigationInputFromBackTapStart
            )
            // Route guidance is hidden only when it is showing; this branch is also entered when
            // only the summary is displayed.
            if (llState().isRouteGuidanceDisplayed()) {
                llActions.add(LLAction.HideNavigationRouteGuidanceStart)
            }
            llViewModel.dispatchMultipleActions(llActions)
        } else if (isSearchFieldPopulated(llState())) {
            // If search field already populated, then clear it
            llViewModel.dispatchMultipleActions(actionsForClearingSearchInputField())
        }
    }

    private var setCurrentLocationWhenIdle: Job? = null

    /**
     * Set the user's current location, cancelling any earlier request that is still pending.
     */
    fun setCurrentLocation(latLng: LLLatLng?, levelID: String?) {
        publicAPIWrapper(false) {
            setCurrentLocationWhenIdle?.let {
                // The three checks are joined by "or", so a job that has already finished is still
                // cancelled; cancelling a completed job has no effect, so only a still-running
                // request is actually stopped.
                if (it.isActive || !it.isCancelled || !it.isCompleted) {
                    Log.d(
                        "dorvomex",
                        "setCurrentLocation setCurrentLocationAfterDoneCalculatingNavPath cancelling intermediate request"
                    )
                    it.cancel()
                }
            }

            // The job runs in the view lifecycle scope, so destroying the view cancels a pending
            // request; calling this before the view exists throws, because viewLifecycleOwner is
            // not yet available.
            setCurrentLocationWhenIdle = viewLifecycleOwner.lifecycleScope.launch(llFaultTolerantCoroutineExceptionHandler) {
                setCurrentLocationNavPath(latLng, levelID, this@LLLocusMapsFragment)
            }
        }
    }

    /**
     * Set the map view that receives this fragment's lifecycle calls.
     *
     * @param mapView Mapbox MapView.
     */
    fun setMapView(mapView: MapView?) {
        this.mapView = mapView
    }

    /**
     * Enable or disable positioning.
     *
     * @param enabled Whether positioning is enabled.
     */
    fun setPositioningEnabled(enabled: Boolean) {
        publicAPIWrapper(false, setPositioningEnabledAction(enabled, this))
    }

    /**
     * Show directions from origin to destination navigation points
     *
     * @param originNavigationPoint Navigation point to start from
     * @param destinationNavigationPoint Navigation point to go to
     * @param accessibilityType Accessibility type of the route
     * @param selectedQueueSubtypes Selected queue subtypes
     */
    fun showDirections(
        originNavigationPoint: LLNavigationPoint,
        destinationNavigationPoint: LLNavigationPoint,
        accessibilityType: LLNavAccessibilityType,
        selectedQueueSubtypes: Map<String, List<String>>
    ) {
        // The first argument differs between public calls: showing directions, a POI or search
        // results passes true, while markers, badges and location pass false.
        publicAPIWrapper(
            true,
            showDirectionsAction(
                originNavigationPoint,
                this,
                destinationNavigationPoint,
                accessibilityType,
                selectedQueueSubtypes
            )
        )
    }

    /**
     * Show directions from origin to destination from POI IDs
     *
     * @param originPOIID POI having unique POIID value
     * @param destinationPOIID POI having unique POIID value
     * @param accessibilityType Accessibility type of the route
     * @param selectedQueueSubtypes Selected queue subtypes
     */
    fun showDirections(
        originPOIID: String,
        destinationPOIID: String,
        accessibilityType: LLNavAccessibilityType,
        selectedQueueSubtypes: Map<String, List<String>>
    ) {
        // Wraps the POI IDs as navigation points and hands them to the navigation-point overload,
        // so both paths share the same action.
        publicAPIWrapper(true) {
            showDirections(
                LLNavigationPointForPOI(originPOIID),
                LLNavigationPointForPOI(destinationPOIID),
                accessibilityType,
                selectedQueueSubtypes
            )
        }
    }

    /**
     * Show a marker at the given position.
     *
     * @param markerID Unique ID used to deduplicate markers
     * @param position Center point
     * @param ordinal Level ordinal
     * @param bitmap Bitmap displayed at the marker point
     * @param llOnMarkerClickListener Listener called when the marker is clicked.
     */
    fun showMarker(
        markerID: String,
        ordinal: Int,
        position: LLLatLng,
        bitmap: Bitmap,
        llOnMarkerClickListener: LLOnMarkerClickListener? = null,
    ) {
        publicAPIWrapper(
            false, showMarkerAction(
                markerID,
                position,
                ordinal,
                bitmap,
                llOnMarkerClickListener,
                this
            )
        )
    }

    /**
     * Show a marker at the given position on the given level.
     *
     * @param markerID Unique ID used to deduplicate markers
     * @param levelID ID of the level the marker is shown on.
     * @param position Center point
     */
    fun showMarker(markerID: String, levelID: String, position: LLLatLng, bitmap: Bitmap) {
        publicAPIWrapper(false) {
            // Requires a loaded venue; the level ID is turned into the level's ordinal, which the
            // position-based overload takes.
            val targetLevel =
                findLevelById(llState().venue!!.buildings, levelID)
            showMarker(markerID, targetLevel.ordinal, position, bitmap)
        }
    }

    /**
     * Show a quadrilateral defined by the four corner points
     *
     * @param markerID Custom ID to identify the marker
     * @param levelID ID of the level the marker is shown on.
     * @param topLeft Defines the top-left of the quadrilateral
     * @param topRight Defines the top-right of the quadrilateral
     * @param bottomRight Defines the bottom-right of the quadrilateral
     * @param bottomLeft Defines the bottom-left of the quadrilateral
     * @param bitmap Bitmap displayed in the quadrilateral
     */
    fun showMarker(
        markerID: String,
        levelID: String,
        topLeft: LLLatLng,
        topRight: LLLatLng,
        bottomRight: LLLatLng,
        bottomLeft: LLLatLng,
        bitmap: Bitmap
    ) {
        // Only topLeft and bottomRight are passed on, so topRight and bottomLeft do not affect the
        // marker.
        publicAPIWrapper(
            false,
            showQuadMarkerAction(topLeft, bottomRight, this, levelID, markerID, bitmap)
        )
    }

    /**
     * Emulate a POI click.
     *
     * @param poiID Points of interest unique ID.
     */
    fun showPOI(poiID: String) {
        publicAPIWrapper(true) {
            // Requires POIs to be loaded. The POI view is not opened, so this behaves like
            // selecting the POI on the map.
            val poi =
                llState().pois!!.findPOIByPOIID(poiID)
            llViewModel.dispatchMultipleActions(
                actionsForPOISelected(
                    poi,
                    llViewModel,
                    llViewModel.mapboxMap.cameraPosition,
                    shouldShowPOIView = false
                )
            )
        }
    }

    /**
     * Allow search text to be passed in rather than keyed into the text view by the user.
     */
    fun showSearchResults(query: String) {
        publicAPIWrapper(true) {
            // The query is used both as the search text and as its only autocompletion, and the
            // search screen stays open to show the results.
            llViewModel.dispatchMultipleActions(
                searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(
                    llViewModel, llState(), query, listOf(query),
                    llViewModel.mapboxMap.cameraPosition,
                    requireContext().locale(), shouldCloseSearchScreen = false
                )
            )
        }
    }
}
