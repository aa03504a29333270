/*
 * Hosts an indoor venue map on Mapbox and exposes a public API for venues, markers, directions,
 * search and the user's location. Public calls, map taps and device shakes dispatch LLAction start
 * actions to a shared LLViewModel. The fragment observes the state's in-progress flags in
 * initUIObservers, applies each map or view change, and usually dispatches the matching finish
 * action. Camera moves are queued in cameraChangesBuffer and applied one per animation period by a
 * Timer; when the camera goes idle, the pending pan, zoom, heading and bounds counters are
 * finished. The expected order is onViewCreated, then showVenue, and calls routed through
 * publicAPIWrapper throw until the state reports it is initialized.
 */
package com.dorvomex.sdk.llpublic

import android.annotation.SuppressLint
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.Building
import com.dorvomex.sdk.llprivate.ConstantsKt.INITIALIZATION_FRACTION_RENDER_DONE
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLFaultTolerantLambda
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.LLViewModel
import com.dorvomex.sdk.llprivate.Marker
import com.dorvomex.sdk.llprivate.MyLocationButtonViewController
import com.dorvomex.sdk.llprivate.POI
import com.dorvomex.sdk.llprivate.actionsForHideLevelSelector
import com.dorvomex.sdk.llprivate.actionsForPOITapped
import com.dorvomex.sdk.llprivate.actionsForPOIViewFragmentClose
import com.dorvomex.sdk.llprivate.actionsForPanAndZoomToDefault
import com.dorvomex.sdk.llprivate.actionsForSettingCurrentLocation
import com.dorvomex.sdk.llprivate.actionsForTappingBuildingLabel
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.applyLLUIThemeToLevelStatus
import com.dorvomex.sdk.llprivate.convertRadiusToZoom
import com.dorvomex.sdk.llprivate.createCameraUpdateFromLatLngs
import com.dorvomex.sdk.llprivate.createFeatureCollectionForBackground
import com.dorvomex.sdk.llprivate.createFeatureCollectionForStructureLabels
import com.dorvomex.sdk.llprivate.filterOutSectionFeatures
import com.dorvomex.sdk.llprivate.getDefaultLatLng
import com.dorvomex.sdk.llprivate.getAllLevelsForOrdinal
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llFaultTolerantCoroutineExceptionHandler
import com.dorvomex.sdk.llprivate.lookupLevelInBuildingForOrdinalOrBuildingDefault
import com.dorvomex.sdk.llprivate.mergeFeatureCollectionsForOrdinal
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment.CameraChanges.CameraBoundsChanges
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment.CameraChanges.CameraHeadingChanges
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment.CameraChanges.CameraPositionChanges
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.ArrayDeque
import java.util.TimerTask
import kotlin.math.min
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.util.Log
import android.view.Gravity
import com.dorvomex.sdk.llprivate.LLFaultTolerantClickListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnCameraIdleListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnDidFinishRenderingMapListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnMapClickListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnStyleLoaded
import com.dorvomex.sdk.llprivate.LLFaultTolerantSensorEventListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantTimerTask
import com.dorvomex.sdk.llprivate.actionsForMaybeFollowMeMode
import com.dorvomex.sdk.llprivate.actionsForMaybeTurningOffFollowMeMode
import com.dorvomex.sdk.llprivate.debounceFunctionFactory
import com.dorvomex.sdk.llprivate.llLogFailure
import com.dorvomex.sdk.llprivate.llPublicDI
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.mapboxsdk.maps.MapboxMap
import java.util.Timer
import kotlin.math.sqrt
import android.graphics.RectF
import android.widget.Button
import android.widget.Switch
import com.dorvomex.sdk.llprivate.getVisibleEntityIDs
import com.dorvomex.sdk.llprivate.llPrivateDI
import com.dorvomex.sdk.llprivate.lookupBuildingById
import com.dorvomex.sdk.llprivate.lookupPOIById
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.MapStrictMode
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil
import androidx.annotation.Keep
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnMapReadyCallback
import com.dorvomex.sdk.llprivate.MapboxLayerPropertySelectionRule
import com.dorvomex.sdk.llprivate.NavAccessibilityType
import com.dorvomex.sdk.llprivate.actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter
import com.dorvomex.sdk.llprivate.applyMapTheme
import com.dorvomex.sdk.llprivate.convertEdgesToFeatureCollection
import com.dorvomex.sdk.llprivate.createFeatureForCustomMarker
import com.dorvomex.sdk.llprivate.findClosestBuilding
import com.dorvomex.sdk.llprivate.getDefaultZoomRadius
import com.dorvomex.sdk.llprivate.getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin
import com.dorvomex.sdk.llprivate.MapboxLayerPropertySelectionRuleKt.getPropertyNamesToPropertyValues
import com.dorvomex.sdk.llprivate.hideKeyboard
import com.dorvomex.sdk.llprivate.isSearchFieldPopulated
import com.dorvomex.sdk.llprivate.levelToLLLevel
import com.dorvomex.sdk.llprivate.navigationFeaturesForOrdinal
import com.dorvomex.sdk.llprivate.transformStyleJSON
import com.dorvomex.sdk.llprivate.workAroundMapboxErrorForBlankLiteralExpressions
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.dorvomex.sdk.llprivate.LLFaultTolerantObserver
import com.dorvomex.sdk.llprivate.LatLngLevel
import com.dorvomex.sdk.llprivate.actionsForMaybeShowFollowMeModeButton
import com.dorvomex.sdk.llprivate.makeLocationFromLatLng
import com.dorvomex.sdk.llprivate.updateLevelStatusMaybe
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import com.dorvomex.sdk.llprivate.LLActionStart
import com.dorvomex.sdk.llprivate.LLState
import com.dorvomex.sdk.llprivate.actionsForClearingSearchInputField
import com.dorvomex.sdk.llprivate.actionsForHidingNavigationInputToReturnToMainScreen
import com.dorvomex.sdk.llprivate.actionsForPOISelected
import com.dorvomex.sdk.llprivate.findLevelById
import com.dorvomex.sdk.llprivate.findPOIByPOIID
import com.dorvomex.sdk.llprivate.locale
import com.dorvomex.sdk.llprivate.searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected
import com.mapbox.mapboxsdk.Mapbox
import com.dorvomex.sdk.llprivate.venueIDToLowerCase

/**
 * Also acts as one of its own LLUIObservers, so its initUIObservers runs alongside those of the
 * child fragments listed in initViewIDs.
 */
class LLLocusMapsFragment : Fragment(), LLUIObserver {
    /**
     * Dispatches the POI-view close actions with an empty list as the second argument. Back
     * navigation uses it, and so does a map tap while the POI view is open.
     */
    private fun closePOIFragment() {
        llViewModel.dispatchMultipleActions(
            actionsForPOIViewFragmentClose(llState(), listOf())
        )
    }

    /**
     * Scoped to the host activity rather than to this fragment, so the state and mapboxMap outlive
     * a recreated view. Any other activityViewModels caller in that activity gets the same
     * instance.
     */
    val llViewModel by activityViewModels<LLViewModel>()


    private lateinit var llLevelStatus: View
    private lateinit var llLevelStatusTextView: TextView


    /**
     * Built with this fragment when the fragment is constructed, but its views are looked up only
     * in initViewIDs. Showing, hiding or theming the button must therefore wait until
     * onViewCreated has run.
     */
    private var myLocationButtonViewController = MyLocationButtonViewController(this)

    /**
     * Holds the latest setCurrentLocation coroutine so that a newer call can cancel it before
     * launching its own.
     */
    private var setCurrentLocationWhenIdle: Job? = null

    /**
     * Kept so that initCameraPositionBuffer can replace the task and onDestroy can cancel it.
     */
    private var cameraPositionBufferTimerTask: TimerTask? = null

    /**
     * Kept alongside the task; a new Timer thread is created on each initCameraPositionBuffer
     * call, after the previous one is cancelled.
     */
    private var cameraPositionBufferTimer: Timer? = null

    /**
     * FIFO of pending camera moves. The setMapbox* helpers add to it on the main thread and the
     * Timer thread polls it, so every access is inside synchronized(cameraChangesBuffer).
     */
    private val cameraChangesBuffer : ArrayDeque<CameraChanges> = ArrayDeque()

    /**
     * Finds the lowest screen y that still shows map. Each visible bottom sheet contributes its
     * top edge, hidden ones contribute positive infinity, and the MapView bottom caps the result.
     * For example, a search sheet top of 1200, a hidden levels sheet, a POI sheet top of 900 and a
     * map bottom of 1800 give 900. All three child fragments must exist and have views, or the !!
     * and casts throw.
     */
    private fun computeEffectiveBottomOfMap(): Float {
        val searchFragment = childFragmentManager.findFragmentById(R.id.llSearchFragmentContainer)!!
        val searchFragmentContainer = searchFragment.view as ViewGroup
        val levelsSelectorFragment = childFragmentManager.findFragmentById(R.id.llLevelsSelectorFragmentContainer)!!
        val levelsSelectorFragmentContainer = levelsSelectorFragment.view as ViewGroup
        val poiViewFragment = childFragmentManager.findFragmentById(R.id.llPOIFragmentContainer)!!
        val poiViewFragmentContainer = poiViewFragment.view as ViewGroup
        val searchBottomSheetLayout = searchFragmentContainer.findViewById<View>(R.id.llSearchBottomSheetLayout)
        val levelSheetLayout = levelsSelectorFragmentContainer.findViewById<View>(R.id.llLevelSheetLayout)
        val poiViewBottomSheetLayout = poiViewFragmentContainer.findViewById<View>(R.id.llPOIViewBottomSheetLayout)
        val potentialBottoms = listOf(
            if (searchFragmentContainer.visibility == View.VISIBLE) searchBottomSheetLayout.top.toFloat() else Float.POSITIVE_INFINITY,
            if (levelsSelectorFragmentContainer.visibility == View.VISIBLE) levelSheetLayout.top.toFloat() else Float.POSITIVE_INFINITY,
            if (poiViewFragmentContainer.visibility  == View.VISIBLE) poiViewBottomSheetLayout.top.toFloat() else Float.POSITIVE_INFINITY,
            mapView!!.bottom.toFloat()
        )
        // Starts at Float.MAX_VALUE, but the finite map bottom is always in the list, so the
        // result is never infinite.
        var minimum = Float.MAX_VALUE
        for (potentialBottom in potentialBottoms) {
            minimum = min(minimum, potentialBottom)
        }
        return minimum
    }

    /**
     * Clears route lines by replacing the navigation source's contents with an empty collection.
     */
    private fun removeNavLinesForMainScreen() {
        renderNavigationLinesForFeatures(listOf())
    }

    /**
     * Background features are computed from state once, when the style loads; this source's data
     * is set only here.
     */
    private fun addMapboxSourceForBackground() {
        val llBackgroundFeatureCollection = createFeatureCollectionForBackground(llState())
        val backgroundSource = GeoJsonSource("llBackgroundSource", llBackgroundFeatureCollection)
        llViewModel.mapboxMap.style!!.addSource(backgroundSource)
    }

    private lateinit var levelSource: GeoJsonSource

    /**
     * Created empty; changeMapboxSourceForOrdinal fills it. The lateinit field is assigned only
     * after the style loads, so rendering an ordinal before then throws
     * UninitializedPropertyAccessException.
     */
    private fun addMapboxSourceForLevels() {
        levelSource = GeoJsonSource("llOrdinalSource")
        llViewModel.mapboxMap.style!!.addSource(levelSource)
    }

    private lateinit var navigationSource: GeoJsonSource

    /**
     * Created empty; renderNavigationLinesForFeatures replaces its whole contents each time routes
     * are drawn or removed.
     */
    private fun addMapboxSourceForNavigation() {
        navigationSource = GeoJsonSource("llNavSource")
        llViewModel.mapboxMap.style!!.addSource(navigationSource)
    }

    private lateinit var structureLabelsSource: GeoJsonSource

    /**
     * The feature collection is built before the source exists, and the GeoJSON is set only after
     * the source has been added to the style.
     */
    private fun addMapboxSourceForStructureLabels() {
        val llStructureLabelsFeatureCollection = createFeatureCollectionForStructureLabels(llState())
        structureLabelsSource = GeoJsonSource("llBuildingLabelsSource")
        llViewModel.mapboxMap.style!!.addSource(structureLabelsSource)
        structureLabelsSource.setGeoJson(llStructureLabelsFeatureCollection)
    }

    /**
     * Requires llUITheme to be set in state. It applies the theme to the level status strip and to
     * the my-location button.
     */
    private fun applyLLUITheme() {
        val llUITheme = llViewModel.llState.value!!.llUITheme!!
        applyLLUIThemeToLevelStatus(llUITheme, llLevelStatus, llLevelStatusTextView)
        myLocationButtonViewController.applyLLUITheme(llUITheme)
    }

    /**
     * Builds the level features for one ordinal through mergeFeatureCollectionsForOrdinal, drops
     * section features and swaps the result into levelSource. The previous ordinal's shapes are
     * therefore replaced in a single update.
     */
    private fun changeMapboxSourceForOrdinal(ordinal: Int) {
        val levelsFeatureCollectionForBuildingAndOrdinal =
            mergeFeatureCollectionsForOrdinal(llState(), ordinal)
        val filteredFeatureCollection =
            filterOutSectionFeatures(levelsFeatureCollectionForBuildingAndOrdinal)
        levelSource.setGeoJson(filteredFeatureCollection)
    }

    /**
     * Matches by substring, so it catches the fixed custom-marker layer and source IDs from the
     * companion object. Layers are removed first, so no remaining layer references a source when
     * that source is removed.
     */
    private fun clearMarkersFromMap() {
        val layersCustomMarkersLayer = llViewModel.mapboxMap.style!!.layers.filter {
            it.id.contains("llCustomMarkersLayer")
        }
        layersCustomMarkersLayer.forEach {
            llViewModel.mapboxMap.style!!.removeLayer(it)
        }
        val sourcesCustomMarkersSources = llViewModel.mapboxMap.style!!.sources.filter {
            it.id.contains("llCustomMarkersSource")
        }
        sourcesCustomMarkersSources.forEach {
            llViewModel.mapboxMap.style!!.removeSource(it)
        }
    }

    private fun closeLevelsSelector() {
        llViewModel.dispatchMultipleActions(
            actionsForHideLevelSelector()
        )
    }

    /**
     * Converts the state's zoomRadius, which must be non-null, to a Mapbox zoom level. The
     * conversion uses the map's pixel width and height and the venue's default latitude.
     */
    private fun convertRadiusToZoomBasedOnState(): Double {
        val zoom = convertRadiusToZoom(
            requireContext(),
            llState().zoomRadius!!,
            llViewModel.mapboxMap.width,
            llViewModel.mapboxMap.height,
            getDefaultLatLng(llState()).latitude
        )
        return zoom
    }

    /**
     * Fits the camera to the given points through createCameraUpdateFromLatLngs.
     */
    private fun createCameraBoundsUpdate(
        cameraChange: CameraBoundsChanges
    ) : CameraUpdate {
        val cameraUpdate = createCameraUpdateFromLatLngs(cameraChange.latLngs)
        return cameraUpdate
    }

    /**
     * Copies the live camera position and overrides only the bearing. Target, zoom and tilt stay
     * as they are at the moment the buffer is drained, not as they were when the change was
     * queued.
     */
    private fun createCameraHeadingUpdate(
        cameraChange: CameraHeadingChanges
    ) : CameraUpdate {
        val cameraPosition = CameraPosition.Builder(llViewModel.mapboxMap.cameraPosition)
        cameraPosition.bearing(cameraChange.heading)
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build())
        return cameraUpdate
    }

    /**
     * Each null field keeps the current camera value. For example, a change carrying only zoom =
     * 18 keeps the current target and bearing and sets zoom to 18.
     */
    private fun createCameraPositionUpdate(
        cameraChange: CameraPositionChanges
    ) : CameraUpdate {
        val cameraPosition = CameraPosition.Builder(llViewModel.mapboxMap.cameraPosition)
        cameraChange.target?.let { cameraPosition.target(it) }
        cameraChange.zoom?.let { cameraPosition.zoom(it.toDouble()) }
        cameraChange.heading?.let { cameraPosition.bearing(it.toDouble()) }
        val cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build())
        return cameraUpdate
    }

    @Suppress(
        "CyclomaticComplexMethod","LongMethod"
    )
    /**
     * The when is exhaustive over the sealed CameraChanges, so adding a subclass requires a new
     * branch here.
     */
    private fun createCameraUpdate(
        cumulativeCameraChanges: CameraChanges
    ) : CameraUpdate {
        val cameraUpdate = when (cumulativeCameraChanges) {
            // LatLng target, zoom, bearing
            is CameraPositionChanges -> createCameraPositionUpdate(cumulativeCameraChanges)
            is CameraHeadingChanges -> createCameraHeadingUpdate(cumulativeCameraChanges)
            is CameraBoundsChanges -> createCameraBoundsUpdate(cumulativeCameraChanges)
        }
        return cameraUpdate
    }

    /**
     * Resets the style-layer properties that selection rules control; it undoes both POI
     * highlighting and POI-polygon highlighting.
     */
    private fun dedesaturateMapAndDehighlightPOIs() {
        updateLayersSelectionFilter { suffix, llLayerPropertySelectionRule ->
            DedesaturateMapAndDehighlightPOIsExpression(suffix, llLayerPropertySelectionRule)
        }
    }

    /**
     * Rewrites the rule-controlled layer properties with an expression built from the departure
     * and destination POIs.
     */
    private fun desaturateMapAndHighlightPOIs(
        poisInDepartureOrDestination: List<POI>
    ) {
        updateLayersSelectionFilter { suffix, llLayerPropertySelectionRule -> DesaturateMapAndHighlightPOIsExpression(
            poisInDepartureOrDestination
        )(suffix, llLayerPropertySelectionRule) }
    }

    /**
     * Activates the location puck on the loaded style without Mapbox's own location engine, so
     * positions reach it only through forceLocationUpdate in the current-location observer.
     * CameraMode.NONE keeps the component from moving the camera, which leaves all camera moves to
     * the buffer. RenderMode.COMPASS draws the puck with a heading indicator.
     */
    @SuppressLint("WrongConstant")
    private fun enableLocationComponent(style: Style) {
        val locationComponentOptions = LocationComponentOptions.builder(llConfig().requireApplicationContext())
            .build()
        val locationComponentActivationOptions = LocationComponentActivationOptions
            .builder(llConfig().requireApplicationContext(), style)
            .useDefaultLocationEngine(false)
            .locationComponentOptions(locationComponentOptions)
            .build()
        val locationComponent = llViewModel.mapboxMap.locationComponent
        locationComponent.activateLocationComponent(locationComponentActivationOptions)
        setMapboxLocationComponentIsLocationComponentEnabled(true)
        locationComponent.cameraMode = CameraMode.NONE
        locationComponent.renderMode = RenderMode.COMPASS
    }

    /**
     * Runs from the MapView's did-finish-rendering callback. It optionally pans and zooms to the
     * default view, ends the base-map render and sets an unknown current location. It then renders
     * the current ordinal and selects its first level, or null when that ordinal has no levels,
     * and finally marks initialization finished.
     */
    private fun finishInitialization() {
        if (!llConfig().preventInitialPanAndZoom) {
            llViewModel.dispatchMultipleActions(
                actionsForPanAndZoomToDefault(llState(), hasAutoZoomed = false)
            )
        }
        llViewModel.dispatchAction(LLAction.RenderBaseMapFinish)
        llViewModel.dispatchMultipleActions(
            actionsForSettingCurrentLocation(null, "Unknown")
        )
        llViewModel.dispatchAction(LLAction.RenderCurrentOrdinalStart)
        // The level drawn (the venue's default) is selected as a level change selects one
        llViewModel.dispatchAction(LLAction.ChangeLevelStart(getAllLevelsForOrdinal(llState(), llViewModel.renderedOrdinal).firstOrNull()))
        // InitializeFinish is dispatched inside the coroutine. The state is then polled every 50
        // ms until isInitialized is true, and only then is the render-done progress reported. The
        // coroutine is bound to the view lifecycle, so it stops with the view.
        viewLifecycleOwner.lifecycleScope.launch(llFaultTolerantCoroutineExceptionHandler) {
            llViewModel.dispatchAction(LLAction.InitializeFinish)
            // Wait until the state reports the map as initialized
            while (!llState().isInitialized) {
                delay(50)
            }
            llViewModel.dispatchAction(LLAction.UpdateInitializationProgress(INITIALIZATION_FRACTION_RENDER_DONE, "Map rendered"))
        }
        // Dispatched without waiting for the polling coroutine above, so background preparation
        // can begin before the render-done progress is reported.
        llViewModel.dispatchAction(
            LLAction.PrepareInBackgroundStart
        )
    }

    /**
     * Picks the level of the tapped building for the currently rendered ordinal, falling back to
     * that building's default. It then passes the current camera target and position to the
     * building-label tap actions.
     */
    private fun handleBuildingTap(
        tappedBuilding: Building
    ) {
        val tappedLevel = lookupLevelInBuildingForOrdinalOrBuildingDefault(
            tappedBuilding,
            llViewModel.renderedOrdinal
        )
        llViewModel.dispatchMultipleActions(
            actionsForTappingBuildingLabel(
                llState(),
                tappedLevel,
                llViewModel.mapboxMap.cameraPosition.target,
                llViewModel.mapboxMap.cameraPosition
            )
        )
    }

    /**
     * Runs the tap action for the given marker inside LLFaultTolerantLambda.
     */
    private fun handleMarkerTap(
        tappedMarker: Marker
    ) {
        LLFaultTolerantLambda {
            HandleMarkerTapAction(tappedMarker)()
        }
    }

    /**
     * Does nothing while the directions summary is displayed; otherwise it dispatches the
     * POI-tapped actions together with the current camera position.
     */
    private fun handlePOITap(
        tappedPOI: POI
    ) {
        if (!llViewModel.llState.value!!.isDirectionsSummaryDisplayed) {
            llViewModel.dispatchMultipleActions(
                ArrayList<LLAction>().apply {
                    addAll(actionsForPOITapped(tappedPOI, llViewModel.mapboxMap.cameraPosition))
                }
            )
        }
    }

    /**
     * Works like desaturateMapAndHighlightPOIs but uses HighlightPOIPolygonsExpression;
     * dedesaturateMapAndDehighlightPOIs undoes both.
     */
    private fun highlightPOIPolygons(poisInDepartureOrDestination: List<POI>) {
        updateLayersSelectionFilter { suffix, llLayerPropertySelectionRule ->
            HighlightPOIPolygonsExpression(
                poisInDepartureOrDestination
            )(suffix, llLayerPropertySelectionRule)
        }
    }

    /**
     * Assigned in initViewIDs. It holds this fragment plus each child fragment's observer, so
     * initAllUIObservers must not run before onViewCreated.
     */
    private lateinit var llUIObservers: List<LLUIObserver>

    /**
     * Registers every observer's LiveData observers. showVenue calls it after re-initializing the
     * state, because the observers read llState.value.
     */
    private fun initAllUIObservers() {
        for (llUIObserver in llUIObservers) {
            llUIObserver.initUIObservers()
        }
    }

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - LLViewStateManager
    ////////////////////////////////////////////////////////////////////////

    // Sensor
    private lateinit var sensorManager: SensorManager
    /**
     * Kept so the listener can be unregistered later; it stays null when shake detection is off.
     */
    private var sensorEventListener: LLFaultTolerantSensorEventListener? = null
    /**
     * The filtered shake measure; the two fields below hold the previous and current magnitudes of
     * the acceleration vector.
     */
    private var sensorAcceleration = 0f
    private var sensorAccelerationCurrent: Float = 0f
    private var sensorAccelerationLast: Float = 0f

    // Other

    ////////////////////////////////////////////////////////////////////////
    // END - LLViewStateManager
    ////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - MapView
    ////////////////////////////////////////////////////////////////////////

    private lateinit var llMapViewContainer: ViewGroup
    /**
     * Null until initMapView creates one or setMapView supplies one, which is why every lifecycle
     * forward below uses ?.
     */
    private var mapView: MapView? = null

    /**
     * Each tick takes at most one queued change and, on the main thread, either applies it or
     * finishes the camera-idle bookkeeping at once when the camera would not change. If the
     * fragment has no activity, the change is dropped, but the idle actions are still dispatched
     * so the in-progress counters are finished.
     */
    private fun initCameraPositionBuffer() {
        cameraPositionBufferTimerTask = LLFaultTolerantTimerTask {
            val cameraChanges = synchronized(cameraChangesBuffer) { cameraChangesBuffer.poll() }
            if (cameraChanges != null) {
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread {
                        val cameraUpdate = createCameraUpdate(cameraChanges)
                        // Compares the current position with the position the update would
                        // produce; an equal result takes the else branch instead of moving the
                        // camera.
                        val isMapboxMapsCameraPositionDifferent = llViewModel.mapboxMap.cameraPosition !=  cameraUpdate.getCameraPosition(llViewModel.mapboxMap)
                        if (isMapboxMapsCameraPositionDifferent) {
                            setCameraPosition(cameraUpdate, cameraChanges.doAnimate)
                        } else {
                            // Force it because we are technically idle at this point if the new and former position are the same.
                            maybeDispatchActionsForCameraIdle()
                        }
                    }
                } else {
                    Log.d("dorvomex", "Skipped setting map camera position because activity null")
                    maybeDispatchActionsForCameraIdle()
                }
            }
        }
        // The task runs at once and then once per animation duration, so at most one buffered
        // camera change is applied per animation period and each animation can finish before the
        // next starts. The Timer is kept, so an earlier one is cancelled here and the latest in
        // onDestroy.
        cameraPositionBufferTimer?.cancel()
        cameraPositionBufferTimer = Timer()
        // The first run comes at once, and later runs follow one period apart. For example, with a
        // period of 500 the fifth queued move starts no earlier than 2000 ms after the first.
        cameraPositionBufferTimer!!.schedule(cameraPositionBufferTimerTask!!, 0, llConfig().cameraAnimationDurationMilliseconds)
    }

    /**
     * Replaces any previous MapView: the old one is stopped and destroyed, the container is
     * emptied and a fresh view is added. onCreate(null) and onStart are called directly because
     * the fragment's own onStart may already have passed. Later lifecycle calls reach the new view
     * through the overrides below.
     */
    private fun initMapView() {
        mapView?.onStop()
        mapView?.onDestroy()
        llMapViewContainer.removeAllViews()
        mapView = MapView(requireContext())
        mapView!!.contentDescription = "llMapView"
        llMapViewContainer.addView(mapView)
        mapView!!.onCreate(null)
        mapView!!.onStart()
        initMapViewListeners()
    }

    private fun initMapViewListeners() {
        initMapViewOnDidFailLoadingMapListener()
        initMapViewOnDidFinishLoadingMapListener()
    }

    /**
     * Load failures are wrapped in an IllegalStateException and passed to llLogFailure.
     */
    private fun initMapViewOnDidFailLoadingMapListener() {
        mapView!!.addOnDidFailLoadingMapListener {
            llLogFailure(IllegalStateException(it))
        }
    }

    /**
     * Hooks the map's did-finish-rendering event, which is where finishInitialization runs.
     */
    private fun initMapViewOnDidFinishLoadingMapListener() {
        mapView!!.addOnDidFinishRenderingMapListener(
            LLFaultTolerantOnDidFinishRenderingMapListener {
                finishInitialization()
            }
        )
    }

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - MapboxMap
    ////////////////////////////////////////////////////////////////////////

    private fun initMapboxMap(mapboxMap: MapboxMap) {
        // The view model's mapboxMap is assigned first, because the style and listener setup both
        // read llViewModel.mapboxMap.
        with(llViewModel) {
            this.mapboxMap = mapboxMap
            initMapboxMapStyle()
            initMapboxMapListeners()
            // Put the compass at the vertical center of the start edge.
            this@with.mapboxMap.uiSettings.setCompassGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        }
    }

    /**
     * Registers the click, camera-idle and move listeners on the current MapboxMap.
     */
    private fun initMapboxMapListeners() {
        initMapboxOnMapClickListener()
        initMapboxOnCameraIdleListener()
        initMapboxOnMoveListener()
    }

    /**
     * Called only from the style-loaded callback, since each add reads style!!. The order is
     * background, levels, structure labels, then navigation.
     */
    private fun initMapboxMapSources() {
        addMapboxSourceForBackground()
        addMapboxSourceForLevels()
        addMapboxSourceForStructureLabels()
        addMapboxSourceForNavigation()
    }

    /**
     * Requires mapboxStyleJSON and mapBoxThemeRules in state. The style JSON is transformed with
     * the darkMode flag passed as removeIconImages and is then set on the map. The location
     * component and the GeoJSON sources are set up only once that style has loaded.
     */
    private fun initMapboxMapStyle() {
        val mapboxStyleJSONTrimmed = llState().mapboxStyleJSON!!
        val styleJSON = transformMapboxStyle(mapboxStyleJSONTrimmed, llConfig().darkMode, llState().mapBoxThemeRules!!)
        val style = Style.Builder().fromJson(styleJSON)
        llViewModel.mapboxMap.setStyle(
            style,
            LLFaultTolerantOnStyleLoaded {
                enableLocationComponent(it)
                initMapboxMapSources()
            }
        )
    }

    /**
     * The zoom-in or level change runs only when no buffered move is waiting, so a pause between
     * two queued moves is not acted on. The idle finish actions are dispatched either way.
     */
    private fun initMapboxOnCameraIdleListener() {
        llViewModel.mapboxMap.addOnCameraIdleListener(
            LLFaultTolerantOnCameraIdleListener {
                if (synchronized(cameraChangesBuffer) { cameraChangesBuffer.isEmpty() }) maybeZoomInToDefaultOrChangeLevel()
                maybeDispatchActionsForCameraIdle()
            }
        )
    }

    /**
     * Queries the rendered features under the tap and resolves them in priority order. An open
     * levels selector is only closed; otherwise a marker comes first, then a POI, then closing an
     * open POI view, and last a building. The public click listener is told about every tap, and
     * returning true marks the click as handled.
     */
    private fun initMapboxOnMapClickListener() {
        llViewModel.mapboxMap.addOnMapClickListener(
            LLFaultTolerantOnMapClickListener { latLng ->
                val mapboxMap = llViewModel.mapboxMap
                val pointf = mapboxMap.projection.toScreenLocation(latLng)
                val features = mapboxMap.queryRenderedFeatures(pointf)
                val marker = maybeGetTappedMarker(features)
                val poi = maybeGetTappedPOI(features)
                val building = maybeGetTappedBuilding(features)

                if (llState().isLevelsSelectorDisplayed) {
                    closeLevelsSelector()
                }
                else if (marker != null ) {
                    // The POI view is closed before the marker's own action runs.
                    if (llState().isPOIViewDisplayed) closePOIFragment()
                    handleMarkerTap(marker)
                } else if (poi != null ) {
                    handlePOITap(poi)
                } else if (llState().isPOIViewDisplayed) {
                    // This is the contract for the POIView. Always close it on click.
                    closePOIFragment()
                } else if (building != null) {
                    handleBuildingTap(building)
                }

                llPublicDI().onClickAtLatLngListener?.onClickAtLatLng(LLLatLng(latLng))
                true
            }
        )
    }

    /**
     * Only the end of a user drag has an effect: it may turn follow-me mode off.
     */
    private fun initMapboxOnMoveListener() {
        llViewModel.mapboxMap.addOnMoveListener(object: MapboxMap.OnMoveListener {
            override fun onMove(detector: MoveGestureDetector) {
            }

            override fun onMoveBegin(detector: MoveGestureDetector) {
            }

            override fun onMoveEnd(detector: MoveGestureDetector) {
                Log.d("dorvomex", "MapboxOnMoveListener onMoveEnd detected, will call actionsForMaybeTurningOffFollowMeMode")
                llViewModel.dispatchMultipleActions(actionsForMaybeTurningOffFollowMeMode(llViewModel))
            }

        })
    }

    ////////////////////////////////////////////////////////////////////////
    // END - MapboxMap
    ////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    // END - MapView
    ////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - MyLocationButtonViewController
    ////////////////////////////////////////////////////////////////////////
    private fun initMyLocationButton() {
        // A single dispatch carries SetFollowMeModeStart(true) followed by the follow-me actions
        // for the current location and camera, so they are applied in that order.
        myLocationButtonViewController.setMyLocationClickListener(LLFaultTolerantClickListener {
            Log.d("dorvomex", "Will dispatch SetFollowMeModeStart(true) from setMyLocationClickListener")

            val actions = mutableListOf<LLAction>()
            actions.add(LLAction.SetFollowMeModeStart(true))

            actions.addAll(actionsForMaybeFollowMeMode(llState(), true, llState().currentLocation, llViewModel.mapboxMap.cameraPosition, true))

            llViewModel.dispatchMultipleActions(actions)
        })
    }
    ////////////////////////////////////////////////////////////////////////
    // END - MyLocationButtonViewController
    ////////////////////////////////////////////////////////////////////////

    private fun initReportMapImpressionDebounceFunction() {
        // Builds the impression debounce through debounceFunctionFactory with 2000 and the view
        // model's dispatchAction. The field is lateinit, so this must run before any impression is
        // logged.
        debounceReportMapImpressionAnalyticsEventFunction = debounceFunctionFactory(2000, llViewModel::dispatchAction)
    }

    /**
     * Runs only when doShowAboutOnShake is set; otherwise sensorManager stays uninitialized.
     * onDestroy reads sensorManager only when sensorEventListener is non-null, so the unset field
     * is never touched.
     */
    private fun initSensorManager() {
        if (llConfig().doShowAboutOnShake) {
            val applicationContext = llConfig().requireApplicationContext()
            sensorManager = applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val sensorListener = LLFaultTolerantSensorEventListener(
                { _, _ -> },
                { event: SensorEvent? ->
                    val x = event!!.values[0]
                    val y = event.values[1]
                    val z = event.values[2]
                    sensorAccelerationLast = sensorAccelerationCurrent
                    // The magnitude of the acceleration vector, about 9.8 at rest under gravity;
                    // only its change from the previous event feeds the filter.
                    sensorAccelerationCurrent = sqrt(x * x + y * y + z * z)
                    val delta = sensorAccelerationCurrent - sensorAccelerationLast
                    // Each event keeps 90% of the previous value and adds the new change, so
                    // steady gravity decays toward 0. For example, starting from rest, a jump to a
                    // magnitude of 25 gives a delta of about 15.2, which exceeds 12 and requests
                    // the about dialog.
                    sensorAcceleration = sensorAcceleration * 0.9f + delta // perform low-cut filter
                    // While the filtered value stays above 12, the about dialog action is
                    // dispatched again on every event.
                    if (sensorAcceleration > 12) {
                        val action = LLAction.ShowAboutDialogStart
                        llViewModel.dispatchAction(action)
                    }
                })
            // The listener is registered on the application context, so it is unregistered when
            // replaced and in onDestroy.
            sensorEventListener?.let { sensorManager.unregisterListener(it) }
            sensorEventListener = sensorListener
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Takes the impression event and the coroutine scope that the debounced call runs in.
     */
    private lateinit var debounceReportMapImpressionAnalyticsEventFunction: (LLAction.LogMapImpressionAnalyticsEvent, CoroutineScope) -> Unit


    /**
     * Looks up the main views and builds the observer list. The isAdded check comes before the
     * child fragment lookups, and every listed container must hold a fragment that implements
     * LLUIObserver, or its cast throws.
     */
    private fun initViewIDs() {
        llMapViewContainer = requireView().findViewById(R.id.llMapViewContainer)
        llLevelStatus = requireView().findViewById(R.id.llLevelStatus)
        llLevelStatusTextView = requireView().findViewById(R.id.llLevelStatusTextView)

        myLocationButtonViewController.initViewIDs()

        if (!isAdded) throw IllegalStateException("LLLocusMapsFragment must be attached to a FragmentManager")

        llUIObservers = listOf(
            this,
            childFragmentManager.findFragmentById(R.id.llSearchFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llNavigationInputFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llNavigationSecurityLaneSelectionFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llNavigationNoRouteFoundDialogFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llNavigationDirectionsSummaryFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llNavigationRouteGuidanceFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llLevelsSelectorFragmentContainer) as LLUIObserver,
            childFragmentManager.findFragmentById(R.id.llPOIFragmentContainer) as LLUIObserver,

            childFragmentManager.findFragmentById(R.id.llAboutDialogFragmentContainer) as LLUIObserver
        )

    }


    /**
     * Optional testing widgets. When the buttons exist, each tap hides its result switch, runs the
     * validator from llPrivateDI and shows the outcome; a missing validator counts as valid.
     */
    private fun initVisibleForTestingWidgets() {
        requireView().findViewById<Button>(R.id.llVisibleForTestingValidateLLState)?.setOnClickListener(LLFaultTolerantClickListener {
            // init to gone if view present...
            requireView().findViewById<Switch>(R.id.llVisibleForTestingLLStateValidated)?.visibility = View.GONE
            val validLLState = llPrivateDI().llStateValidator?.validateLLState(llState()) ?: true
            requireView().findViewById<Switch>(R.id.llVisibleForTestingLLStateValidated)?.also {
                it.visibility = View.VISIBLE
                it.isChecked = validLLState
            }
        })
        requireView().findViewById<Button>(R.id.llVisibleForTestingValidateMapboxState)?.setOnClickListener(LLFaultTolerantClickListener {
            // init to gone if view present...
            requireView().findViewById<Switch>(R.id.llVisibleForTestingMapboxStateValidated)?.visibility = View.GONE
            val validMapboxState = llPrivateDI().mapboxStateValidator?.validateMapboxState(llViewModel.mapboxMap, mapView, llState(), llViewModel) ?: true
            requireView().findViewById<Switch>(R.id.llVisibleForTestingMapboxStateValidated)?.also {
                it.visibility = View.VISIBLE
                it.isChecked = validMapboxState
            }
        })
    }

    /**
     * Turns Mapbox strict mode, HTTP logging and request-URL printing on failure on or off
     * together.
     */
    private fun mapboxLogging(doLog: Boolean) {
        MapStrictMode.setStrictModeEnabled(doLog)
        HttpRequestUtil.setLogEnabled(doLog)
        HttpRequestUtil.setPrintRequestUrlOnFailure(doLog)
    }

    /**
     * Builds one batch that always starts with an impression-logging start action, followed by one
     * finish action per in-progress count of each camera operation. For example, with
     * pansInProgress 2 and zoomsInProgress 1 the batch is
     * MaybeLogMapImpressionAnalyticsEventStart, PanFinish, PanFinish, ZoomFinish. A count is read
     * only when its matching flag is true.
     */
    private fun maybeDispatchActionsForCameraIdle() {
        val actions = mutableListOf<LLAction>(LLAction.MaybeLogMapImpressionAnalyticsEventStart)
        if (llState().isPanInProgress.value == true) {
            for (pansInProgressIndex in 0 until llState().pansInProgress) {
                actions.add(LLAction.PanFinish)
            }
        }
        if (llState().isZoomInProgress.value == true) {
            for (zoomsInProgressIndex in 0 until llState().zoomsInProgress) {
                actions.add(LLAction.ZoomFinish)
            }
        }
        if (llState().isPanAndZoomInProgress.value == true) {
            for (panAndZoomsInProgressIndex in 0 until llState().panAndZoomsInProgress) {
                actions.add(LLAction.PanAndZoomFinish)
            }
        }
        if (llState().isPanAndZoomAndSetHeadingInProgress.value == true) {
            for (panAndZoomAndSetHeadingsInProgressIndex in 0 until llState().panAndZoomsAndSetHeadingsInProgress) {
                actions.add(LLAction.PanAndZoomAndSetHeadingFinish)
            }
        }
        if (llState().isSetHeadingInProgress.value == true) {
            for (setHeadingsInProgressIndex in 0 until llState().setHeadingsInProgress) {
                actions.add(LLAction.SetHeadingFinish)
            }
        }
        if (llState().isFitPOIBoundsInProgress.value == true) {
            for (fitPOIBoundsSetHeadingsInProgressIndex in 0 until llState().fitPOIBoundsInProgress) {
                actions.add(LLAction.FitPOIBoundsFinish)
            }
        }
        llViewModel.dispatchMultipleActions(actions)
    }


    /**
     * Uses the first rendered feature carrying buildingIdToShow and resolves that ID against the
     * venue's buildings; requires a loaded venue.
     */
    private fun maybeGetTappedBuilding(list: List<Feature>): Building? {
        val buildingIDString = list.firstOrNull {it.hasProperty("buildingIdToShow")}?.getProperty("buildingIdToShow")?.asString
        return buildingIDString?.let {lookupBuildingById(llState().venue!!.buildings, it)}
    }

    /**
     * Reads the same property key as PROPERTY_NAME_FOR_MARKERS_ID and returns null when no marker
     * in state has that ID.
     */
    private fun maybeGetTappedMarker(list: List<Feature>): Marker? {
        val markerIDString = list.firstOrNull {it.hasProperty("custom-marker-id")}?.getProperty("custom-marker-id")?.asString
        var foundMarker: Marker? = null
        if (markerIDString != null) {
            foundMarker = llState().markers.firstOrNull { markerIDString == it.id }
        }
        return foundMarker
    }

    /**
     * A POI is the first feature whose aiLayer property is the string poi. Its id property is
     * looked up in poisByID, which must already be loaded.
     */
    private fun maybeGetTappedPOI(list: List<Feature>): POI? {
        val aiLayerFeature = list.firstOrNull {
            it.hasProperty("aiLayer") && "poi" == it.getStringProperty("aiLayer")

        }
        val poiIDString = (aiLayerFeature)?.getProperty("id")?.asString
        return poiIDString?.let { lookupPOIById(llState().poisByID!!, it) }
    }


    /**
     * Reports the selected POI alone when there is one. Otherwise it reports the IDs visible in
     * the rectangle from the MapView's left, top and right edges down to the effective bottom, so
     * sheets covering the map are excluded.
     */
    private fun maybeLogAnalyticsMapImpressionEvent() {
            val eventPOIIDs = llState().selectedPOI?.let { listOf(it.id) } ?: getVisibleEntityIDs(llViewModel.mapboxMap, RectF(mapView!!.left.toFloat(), mapView!!.top.toFloat(), mapView!!.right.toFloat(), computeEffectiveBottomOfMap()))
            val eventAction = LLAction.LogMapImpressionAnalyticsEvent(eventPOIIDs)
            if (!llConfig().doPreventDebouncingAnalyticsEvents) {
                // trigger a debounced function with only the most recent value
                viewLifecycleOwner.lifecycleScope.launch(llFaultTolerantCoroutineExceptionHandler) {
                    debounceReportMapImpressionAnalyticsEventFunction(eventAction, this)
                }
            } else {
                // call the event handler directly
                llViewModel.dispatchAction(eventAction)
            }
    }



    /**
     * When security lane selection is showing, it first resets the security-lane object in
     * llPublicDI, which must be non-null. It then dispatches hide actions for every overlay,
     * minimizes search and hides the keyboard.
     */
    private fun doBackStackCleanup() {
        if (llState().isSecurityLaneSelectionDisplayed) {
            llPublicDI().securityLanes!!.securityLanesIsDisplayed = false
            llPublicDI().securityLanes!!.selectedSecurityLane = null
            llPublicDI().securityLanes!!.selectableSecurityLanes = null
        }
        hideDirectionsSummaryView()
        hideRouteGuidanceView()
        hideElevatorRecallView()
        hideSecurityLaneSelectionView()
        hideNavigationInputScreenFragment()
        hideLevelsSelector()
        hidePOIView()

        hideMaximizedSearchScreen()
        hideKeyboard(requireView())
    }

    private fun hideDirectionsSummaryView() = llViewModel.dispatchAction(LLAction.HideNavigationDirectionsSummaryStart)

    private fun hideRouteGuidanceView() = llViewModel.dispatchAction(LLAction.HideNavigationRouteGuidanceStart)

    // This SDK has no elevator-recall view; there is nothing to hide.
    private fun hideElevatorRecallView() {}

    private fun hideSecurityLaneSelectionView() = llViewModel.dispatchAction(LLAction.HideNavigationSecurityLaneSelectionStart)

    private fun hideNavigationInputScreenFragment() = llViewModel.dispatchAction(LLAction.HideNavigationInputStart)

    private fun hideLevelsSelector() = llViewModel.dispatchAction(LLAction.HideLevelsSelectorStart)

    private fun hidePOIView() = llViewModel.dispatchAction(LLAction.HidePOIViewStart)

    private fun hideMaximizedSearchScreen() = llViewModel.dispatchAction(LLAction.MinimizeSearchViewStart)

    /**
     * Compares the current zoom with the zoom for the default radius. Below 95% of it, the map
     * zooms in to that radius; above it, the level follows the building closest to the camera
     * target, or is cleared when findClosestBuilding returns null. In between, any selected level
     * is cleared. For example, with a suggested zoom of 18, a zoom of 16 zooms in, 17.5 clears the
     * level and 19 checks buildings.
     */
    private fun maybeZoomInToDefaultOrChangeLevel() {
        val currentZoom = llViewModel.mapboxMap.cameraPosition.zoom
        val suggestedEndRadius = getDefaultZoomRadius(llState())
        val latLng = getDefaultLatLng(llState())
        val suggestedEndZoom = convertRadiusToZoom(requireContext(), suggestedEndRadius, llViewModel.mapboxMap.width, llViewModel.mapboxMap.height, latLng.latitude)
        val epsilon = 0.95

        if ((epsilon * suggestedEndZoom) > currentZoom) {
            llViewModel.dispatchAction(LLAction.ZoomStart(suggestedEndRadius, true))
        } else {
            if (suggestedEndZoom < currentZoom) {
                val currentSelectedLevel = llState().selectedLevel

                val currentBuilding = currentSelectedLevel?.building
                val venue = llState().venue!!
                val buildings = venue.buildings
                val currentTarget = llViewModel.mapboxMap.cameraPosition.target
                val suggestedBuildingAsPerMapboxTarget = findClosestBuilding(buildings, currentTarget)
                if (suggestedBuildingAsPerMapboxTarget != null) {
                    val suggestedBuilding = suggestedBuildingAsPerMapboxTarget

                    // only change level when the camera has moved over a different building
                    if (currentBuilding != suggestedBuilding) {
                        // The level for the new building is looked up at the state's rendered
                        // ordinal, with that building's default as fallback.
                        val suggestedLevel = lookupLevelInBuildingForOrdinalOrBuildingDefault(suggestedBuilding, llState().renderedOrdinal)

                        llViewModel.dispatchMultipleActions.invoke(actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(llState(),
                                suggestedLevel,
                                llViewModel.mapboxMap.cameraPosition.target,
                                llViewModel.mapboxMap.cameraPosition,
                                false,
                                true))
                    }
                } else {
                    llViewModel.dispatchAction(LLAction.ChangeLevelStart(null))
                }
            } else {
                if (llState().selectedLevel != null) {
                    llViewModel.dispatchAction(LLAction.ChangeLevelStart(null))
                }
            }
        }
    }

    /**
     * Passes a null LLLatLng when there is no current location, along with the selected level
     * converted to the public type.
     */
    private fun notifyPositionChanged() {
        llPublicDI().onPositionChangedListener?.onPositionChanged(llState().currentLocation?.latLng?.let { LLLatLng(it) },
                levelToLLLevel(llState().selectedLevel))
    }

    /**
     * Pops one screen per pass until hasBackStackItems is false, so the loop ends only if each
     * dispatched hide action clears its flag in state before the next check.
     */
    private fun popBackStackBackToMainScreen() {
        while (hasBackStackItems()) {
            popBackStack()
        }
    }

    /**
     * Guards public calls. It throws IllegalStateException before initialization, optionally
     * returns to the main screen and hides the keyboard, then runs the callback synchronously.
     */
    private fun publicAPIWrapper(popBackToMainScreen: Boolean, callback: () -> Unit) {
        if(!llState().isInitialized) {
            throw(IllegalStateException("LLLocusMapsFragment should not be called until LLDependencyInjector.onInitializationProgressListener receives fractionComplete equal to PROGRESS_BAR_FRACTION_FINISH"))
        }
        if (popBackToMainScreen) {
            popBackStackBackToMainScreen()
            hideKeyboard(requireView())
        }
        callback.invoke()
    }

    /**
     * Asynchronously obtains the MapboxMap from the current MapView; initMapboxMap runs once the
     * map is ready.
     */
    private fun renderBaseMap() {
    	mapView!!.getMapAsync(LLFaultTolerantOnMapReadyCallback { mapboxMap ->
			initMapboxMap(mapboxMap)
		})
	}

    /**
     * Requires a Direct entry in navPathsByNavAccessibilityType, since getValue throws otherwise.
     * The origin comes from the Direct path and every path is drawn. Only the path whose type
     * equals the selected navAccessibilityType gets true as the third argument.
     */
    private fun renderNavLinesForDirectionsSummary() {
        val originNavNode = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState(), llState().navPathsByNavAccessibilityType!!.getValue(NavAccessibilityType.Direct))
        val featuresTORender = mutableListOf<Feature>()

        for((navAccessibilityTypeIterated, navPathIterated) in llState().navPathsByNavAccessibilityType!!) {
            featuresTORender.addAll(convertEdgesToFeatureCollection(originNavNode, navPathIterated, llState().navAccessibilityType == navAccessibilityTypeIterated))
        }

        renderNavigationLinesForFeatures(featuresTORender)
    }

    /**
     * Draws only the current nav path, always passing true as the third argument.
     */
    private fun renderNavLinesForRouteGuidance() {
        val navPathToRender = llState().currentNavPath
        val originNavNode = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState(), navPathToRender)

        renderNavigationLinesForFeatures(convertEdgesToFeatureCollection(originNavNode, navPathToRender, true))
    }

    /**
     * Keeps only the features for the rendered ordinal, applies the map theme and replaces the
     * whole navigation source, so an empty list erases all lines.
     */
    private fun renderNavigationLinesForFeatures(features: List<Feature>) {
        var featureCollectionForNavigation = FeatureCollection.fromFeatures(features)

        featureCollectionForNavigation = navigationFeaturesForOrdinal(featureCollectionForNavigation, llViewModel.renderedOrdinal)
        val mapThemeAwareFeatureCollection = applyMapTheme(llState(), featureCollectionForNavigation)

        navigationSource.setGeoJson(mapThemeAwareFeatureCollection)
    }

    /**
     * An animated move lasts cameraAnimationDurationMilliseconds, the same value as the buffer
     * period. A snap sets the position directly and is skipped when the update yields no position.
     */
    private fun setCameraPosition(cameraUpdate: CameraUpdate, doAnimateOrSnap: Boolean) {

        if(doAnimateOrSnap) {
            llViewModel.mapboxMap.animateCamera(cameraUpdate, llConfig().cameraAnimationDurationMilliseconds.toInt())
        } else {
            val cameraPosition = cameraUpdate.getCameraPosition(llViewModel.mapboxMap)
            if(cameraPosition != null) {
                llViewModel.mapboxMap.cameraPosition = cameraPosition
            }
        }
    }

    /**
     * Only queues the change; the Timer task applies it later on the main thread.
     */
    private fun setCameraPositionWithBuffering(cameraChanges: CameraChanges) {
        synchronized(cameraChangesBuffer) { cameraChangesBuffer.add(cameraChanges) }
    }

    private fun setMapboxCenter(target: com.mapbox.mapboxsdk.geometry.LatLng, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(target = target, doAnimate = doAnimateOrSnap))
    }

    private fun setMapboxCenterAndZoom(target: com.mapbox.mapboxsdk.geometry.LatLng, zoom: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(target = target, zoom = zoom, doAnimate = doAnimateOrSnap))
    }

    private fun setMapboxCenterAndZoomAndHeading(target: com.mapbox.mapboxsdk.geometry.LatLng, zoom: Double, heading: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(target = target, zoom = zoom, heading = heading, doAnimate = doAnimateOrSnap))
    }

    private fun setMapboxFitBounds(latLngs: List<com.mapbox.mapboxsdk.geometry.LatLng>, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraBoundsChanges(latLngs = latLngs, doAnimate = doAnimateOrSnap))
    }

    private fun setMapboxHeading(heading: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraHeadingChanges(heading = heading, doAnimate = doAnimateOrSnap))
    }

    /**
     * Toggles only whether the puck is shown; the location component must already be activated.
     */
    private fun setMapboxLocationComponentIsLocationComponentEnabled(locationComponentEnabled: Boolean) {
        llViewModel.mapboxMap.locationComponent.isLocationComponentEnabled = locationComponentEnabled
    }

    private fun setMapboxZoom(zoom: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(zoom = zoom, doAnimate = doAnimateOrSnap))
    }

    /**
     * Adds one image per marker on the rendered ordinal, plus one GeoJSON source and one symbol
     * layer with fixed IDs. Because those IDs are fixed, clearMarkersFromMap runs first, as in the
     * show-markers observer. If markers exist but none are on the rendered ordinal, an empty
     * source and layer are still added; with no markers at all, nothing is added.
     */
    private fun showMarkersOnMap() {
        if(llState().markers.isNotEmpty()) {

            val markers = llState().markers.filter { llState().renderedOrdinal == it.ordinal }

            val markerFeatureCollection = markers.map { marker ->
                val markerImageID: String = "llMapboxCustomMarkersImageID-${marker.id}"
                llViewModel.mapboxMap.style!!.addImage(markerImageID, marker.bitmap)
                createFeatureForCustomMarker(marker, markerImageID)
            }

            llViewModel.mapboxMap.style!!.addSource(GeoJsonSource(LAYER_NAME_FOR_MARKERS_SOURCE,
                    FeatureCollection.fromFeatures(markerFeatureCollection)))

            // Icons may overlap and ignore placement, so each marker is drawn even where it
            // collides with other symbols.
            llViewModel.mapboxMap.style!!.addLayer(SymbolLayer(LAYER_NAME_FOR_MARKERS, LAYER_NAME_FOR_MARKERS_SOURCE).withProperties(
                    PropertyFactory.iconImage(Expression.image(Expression.get(PROPERTY_NAME_FOR_MARKERS_IMAGE))),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(true)))
        }
    }

    /**
     * Passes the account ID and the loaded venue's ID and asset version to the style transform;
     * requires a venue in state.
     */
    private fun transformMapboxStyle(styleJSONString: String, removeIconImages: Boolean, filter: Map<Boolean, Map<String, Map<String, Any>>>): String {
        return transformStyleJSON(llConfig().requireAccountID(),
                llState().venue!!.id,
                llState().venue!!.assetVersion,
                styleJSONString,
                removeIconImages,
                filter)
    }

    /**
     * For each style layer that has selection rules, it keeps the rules passing isValid(true) and
     * looks up each rule's property setter by name; getValue throws for an unknown property. It
     * then builds the expression for that layer and rule and sets it on the layer. Layers without
     * rules are skipped by the continue.
     */
    private fun updateLayersSelectionFilter(expressionForRule: (Layer, MapboxLayerPropertySelectionRule) -> Expression) {
        for (layer in llViewModel.mapboxMap.style!!.layers) {
            val rulesForLayer = llState().mapBoxLayerPropertySelectionRules?.get(layer.id)?.filter { it.isValid(true) } ?: continue
            for (rule in rulesForLayer) {
                val setterFunction = getPropertyNamesToPropertyValues().getValue(rule.property)
                val expression = expressionForRule(layer, rule)
                val propertyValue = setterFunction.invoke(workAroundMapboxErrorForBlankLiteralExpressions(expression)) as PropertyValue<*>
                layer.setProperties(propertyValue)
            }
        }
    }


    // Public API -----------------------------------------------------------------------------------------------------

    fun changeMapParams(aCenterLatLng: LLLatLng?, aMapTheme: String?, aCenterRadiusMeters: Int?) {
        // Runs without popping back to the main screen; ChangeMapParamsCallback sets the order of
        // the dispatched actions.
        publicAPIWrapper(false, ChangeMapParamsCallback(aCenterLatLng, aCenterRadiusMeters, aMapTheme, this))
    }

    /**
     * Returns false before the state is initialized without reading it. Otherwise it returns true
     * when any overlay is shown or the search field holds text.
     */
    fun hasBackStackItems(): Boolean {
        return (!llViewModel.llStateIsNotInitialized() && (llState().isMaximizedSearchScreenDisplayed ||
                llState().isLevelsSelectorDisplayed ||
                llState().isPOIViewDisplayed ||
                llState().isNavigationInputDisplayed ||
                llState().isSecurityLaneSelectionDisplayed ||
                llState().isDirectionsSummaryDisplayed ||
                llState().isRouteGuidanceDisplayed ||
                isSearchFieldPopulated(llState())))
    }

    /**
     * Unknown marker IDs are ignored without error. The lookup reads llState() before the
     * initialization guard runs.
     */
    fun changeMarkerSetLocation(markerID: String, llLatLng: LLLatLng) {
        val markers = llState().markers
        if(markers.any { marker -> markerID == marker.id}) {
            publicAPIWrapper(false, ChangeMarkerSetLocationCallback(markerID, llLatLng, this))
        }
    }

    // Removes a marker
    fun removeMarker(markerID: String) {

        // Follows the same pattern as changeMarkerSetLocation: unknown IDs are ignored, and state
        // is read before the guard.
        val markers = llState().markers
        if(markers.any { marker -> markerID == marker.id}) {
            publicAPIWrapper(false, RemoveMarkerCallback(markerID, this))
        }
    }

    /**
     * Dispatches in this order: a zoom for the radius if one is given; then a transient-data reset
     * plus a center change that also carries the theme, if the center is valid; then a theme
     * change if one is given. For example, a radius of 200 and a theme with no center produce only
     * the zoom and the theme change.
     */
    inner class ChangeMapParamsCallback(
        private val aCenterLatLng: LLLatLng?,
        private val aCenterRadiusMeters: Int?,
        private val aMapTheme: String?,
        private val llLocusMapsFragment: LLLocusMapsFragment
    ) : () -> Unit {

        override operator fun invoke() {
            if(aCenterRadiusMeters != null) {
                llViewModel.dispatchAction(LLAction.ChangeMapParamsZoom(aCenterRadiusMeters))
            }
            if(aCenterLatLng != null && aCenterLatLng.isValid()) {
                llViewModel.dispatchAction(
                        LLAction.ChangeMapParamsResetTransientData,
                        LLAction.ChangeMapParamsCenter(aCenterLatLng, aMapTheme))
            }
            if(aMapTheme != null) {
                llViewModel.dispatchAction(LLAction.ChangeMapParamsMapThemeChange(aMapTheme))
            }
        }

    }

    /**
     * Dispatches a single marker relocation action when invoked.
     */
    inner class ChangeMarkerSetLocationCallback(
        private val markerID: String,
        private val llLatLng: LLLatLng,
        private val llLocusMapsFragment: LLLocusMapsFragment
    ) : () -> Unit {

        override operator fun invoke() {
            llViewModel.dispatchAction(LLAction.ChangeMarkerSetLocation(markerID, llLatLng))
        }
    }

    /**
     * Dispatches a single marker removal action when invoked.
     */
    inner class RemoveMarkerCallback(
            private val markerID: String,
            private val llLocusMapsFragment: LLLocusMapsFragment
    ) : () -> Unit {

        override operator fun invoke() {
            llViewModel.dispatchAction(LLAction.RemoveMarker(markerID))
        }
    }

    /**
     * The marker layer and source IDs are the ones showMarkersOnMap adds and clearMarkersFromMap
     * matches. The marker layer reads each feature's image from PROPERTY_NAME_FOR_MARKERS_IMAGE.
     */
    companion object {
        const val TAG = "LLLocusMapsFragment"

        const val LAYER_NAME_FOR_MARKERS = "llCustomMarkersLayer"
        const val LAYER_NAME_FOR_MARKERS_SOURCE = "llCustomMarkersSource"
        /**
         * Equal to the literal key that maybeGetTappedMarker reads from tapped features.
         */
        const val PROPERTY_NAME_FOR_MARKERS_ID = "custom-marker-id"
        const val PROPERTY_NAME_FOR_MARKERS_IMAGE = "custom-marker-image"
        const val IMAGE_ID_FOR_PIN = "llPin"

        const val MINIMUM_RADIUS_METERS = 30
        const val MAXIMUM_RADIUS_METERS = 10000

        const val POI_VIEW_EXPLICITLY_POSITIONED_POI_SELECTED_NOT_SCROLLABLE_ZOOM_RADIUS_METERS = 20
        const val POI_VIEW_EXPLICITLY_POSITIONED_POI_SELECTED_SCROLLABLE_ZOOM_RADIUS_METERS = 30
        const val POI_VIEW_MULTIPLE_POIS_ZOOM_RADIUS_METERS = 100

        const val NAVIGATION_INPUT_SCREEN_START_POI_ZOOM_RADIUS_METERS = 20
        const val NAVIGATION_INPUT_SCREEN_END_POI_ZOOM_RADIUS_METERS = 20
        const val NAVIGATION_INPUT_SCREEN_START_AND_END_POI_ZOOM_RADIUS_METERS = 30

        const val DIRECTIONS_SUMMARY_OR_ROUTE_GUIDANCE_ZOOM_RADIUS_METERS = 100

        const val ELEVATOR_RECALL_VIEW_ZOOM_RADIUS_METERS = 20

        const val MORE_MENU_VIEW_ZOOM_RADIUS_METERS = 20
    }


    // Each in-progress flag of the state drives the matching map or UI update.
    override fun initUIObservers() {
        // Each observer acts only when its flag turns true. The camera flags (pan, zoom, heading,
        // fit bounds) only queue a move and dispatch no finish here; their finishes come from
        // maybeDispatchActionsForCameraIdle. The render-base-map flag also has no finish here,
        // because finishInitialization dispatches it.
        llViewModel.llState.value!!.isApplyLLUIThemeToLLLocusMapsFragmentInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                applyLLUITheme()
                llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToLLLocusMapsFragmentFinish)
            }
        })
        // renderBaseMap needs the MapView that initMapView creates, which showVenue does before
        // registering these observers.
        llViewModel.llState.value!!.isRenderBaseMapInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                renderBaseMap()
            }
        })
        llViewModel.llState.value!!.isMaybeLogMapImpressionAnalyticsEventInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                maybeLogAnalyticsMapImpressionEvent()
                llViewModel.dispatchAction(LLAction.MaybeLogMapImpressionAnalyticsEventFinish)
            }
        })
        llViewModel.llState.value!!.isRemoveNavigationLinesInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                removeNavLinesForMainScreen()
                llViewModel.dispatchAction(LLAction.RemoveNavigationLinesFinish)
            }
        })
        llViewModel.llState.value!!.isUpdateMainLevelStatusInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                updateLevelStatusMaybe(llViewModel, llLevelStatus, llLevelStatusTextView)
                llViewModel.dispatchAction(LLAction.UpdateMainLevelStatusFinish)
            }
        })
        llViewModel.llState.value!!.isRenderCurrentOrdinalInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                changeMapboxSourceForOrdinal(llViewModel.renderedOrdinal)
                llViewModel.dispatchAction(LLAction.RenderCurrentOrdinalFinish)
            }
        })
        // Requires highlightedPOIs to be set by the time this flag turns true.
        llViewModel.llState.value!!.isHighlightPOIsStart.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                desaturateMapAndHighlightPOIs(llState().highlightedPOIs!!)
                llViewModel.dispatchAction(LLAction.HighlightPOIsFinish)
            }
        })
        llViewModel.llState.value!!.isDehighlightPOIsStart.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                dedesaturateMapAndDehighlightPOIs()
                llViewModel.dispatchAction(LLAction.DehighlightPOIsFinish)
            }
        })
        llViewModel.llState.value!!.isHighlightPOIPolygonsInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                highlightPOIPolygons(llViewModel.llState.value!!.highlightedPOIPolygons!!)
                llViewModel.dispatchAction(LLAction.HighlightPOIPolygonsFinish)
            }
        })
        llViewModel.llState.value!!.isDehighlightPOIPolygonsInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                dedesaturateMapAndDehighlightPOIs()
                llViewModel.dispatchAction(LLAction.DehighlightPOIPolygonsFinish)
            }
        })
        // Markers are rebuilt from scratch each time: the old layer and source are removed before
        // the current set is added.
        llViewModel.llState.value!!.isShowMarkersInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                clearMarkersFromMap()
                showMarkersOnMap()
                llViewModel.dispatchAction(LLAction.ShowMarkersFinish)
            }
        })
        llViewModel.llState.value!!.isHideMarkerInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                clearMarkersFromMap()
                llViewModel.dispatchAction(LLAction.HideMarkersFinish)
            }
        })
        llViewModel.llState.value!!.isRenderNavigationDirectionsSummaryMapInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                renderNavLinesForDirectionsSummary()
                llViewModel.dispatchAction(LLAction.RenderNavigationDirectionsSummaryMapFinish)
            }
        })
        llViewModel.llState.value!!.isRenderNavigationRouteGuidanceMapInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                renderNavLinesForRouteGuidance()
                llViewModel.dispatchAction(LLAction.RenderNavigationRouteGuidanceMapFinish)
            }
        })
        // Requires panLatLng to be set. The zoom and combined observers below need zoomRadius, and
        // the heading ones need heading.
        llViewModel.llState.value!!.isPanInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxCenter(llState().panLatLng!!, llState().doAnimateCamera)
            }
        })
        llViewModel.llState.value!!.isZoomInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxZoom(convertRadiusToZoomBasedOnState(), llState().doAnimateCamera)
            }
        })
        llViewModel.llState.value!!.isPanAndZoomInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxCenterAndZoom(llState().panLatLng!!, convertRadiusToZoomBasedOnState(), llState().doAnimateCamera)
            }
        })
        llViewModel.llState.value!!.isPanAndZoomAndSetHeadingInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxCenterAndZoomAndHeading(llState().panLatLng!!, convertRadiusToZoomBasedOnState(),
                        llState().heading!!,
                        llState().doAnimateCamera)
            }
        })
        llViewModel.llState.value!!.isSetHeadingInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxHeading(llState().heading!!, llState().doAnimateCamera)
            }
        })
        llViewModel.llState.value!!.isFitPOIBoundsInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxFitBounds(llState().zoomBoundsLatLngs!!, llState().doAnimateCamera)
            }
        })
        // The puck is touched only once the location component is activated, which happens after
        // the style loads; before that, only the position listener and the finish action run. A
        // null location hides the puck and the follow-me button. A known location shows the puck
        // there and, unless the directions summary is displayed, may show the button.
        llViewModel.llState.value!!.isSetCurrentLocationInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                val actionsToDispatch = ArrayList<LLAction>()
                if (llViewModel.mapboxMap.locationComponent.isLocationComponentActivated) {
                    val currentLocation: LatLngLevel? = llState().currentLocation
                    if (currentLocation == null) {
                        setMapboxLocationComponentIsLocationComponentEnabled(false)
                        actionsToDispatch.add(LLAction.HideFollowMeModeButtonStart)
                    } else {
                        setMapboxLocationComponentIsLocationComponentEnabled(true)
                        llViewModel.mapboxMap.locationComponent.forceLocationUpdate(
                                makeLocationFromLatLng(currentLocation.latLng))
                        if(!llState().isDirectionsSummaryDisplayed) {
                            actionsToDispatch.addAll(actionsForMaybeShowFollowMeModeButton(llState()))
                        }
                    }

                }
                notifyPositionChanged()
                actionsToDispatch.add(LLAction.SetCurrentLocationFinish)
                llViewModel.dispatchMultipleActions.invoke(actionsToDispatch)
            }
        })
        llViewModel.llState.value!!.isShowFollowMeModeButtonInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                myLocationButtonViewController.showMyLocationButton()
                myLocationButtonViewController.setMyLocationStateBasedOnFollowMeMode(llState().followMeMode)
                llViewModel.dispatchAction(LLAction.ShowFollowMeModeButtonFinish)
            }
        })
        llViewModel.llState.value!!.isHideFollowMeModeButtonInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                myLocationButtonViewController.hideMyLocationButton()
                llViewModel.dispatchAction(LLAction.HideFollowMeModeButtonFinish)
            }
        })
        llViewModel.llState.value!!.isSetFollowMeModeInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                myLocationButtonViewController.setMyLocationStateBasedOnFollowMeMode(llState().followMeMode)
                llViewModel.dispatchAction(LLAction.SetFollowMeModeFinish)
            }
        })
        // Each external action requires its URL or phone number to be set and forwards it to the
        // optional listener. The menu and shop URLs use the same URL listener as the website.
        llViewModel.llState.value!!.isTapExternalActionWebSiteInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                llViewModel.llState.value!!.externalActionWebSiteURL!!.let { url ->
                    llPublicDI().onPOIURLClickedListener?.onPOIURLClicked(url)
                }
                llViewModel.dispatchAction(LLAction.TapExternalActionWebSiteFinish)
            }
        })
        llViewModel.llState.value!!.isTapExternalActionPhoneInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                llViewModel.llState.value!!.externalActionPhoneNumber!!.let { phone ->
                    llPublicDI().onPOIPhoneClickedListener?.onPOIPhoneClicked(phone)
                }
                llViewModel.dispatchAction(LLAction.TapExternalActionPhoneFinish)
            }
        })
        llViewModel.llState.value!!.isTapExternalActionMenuInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                llViewModel.llState.value!!.externalActionMenuURL!!.let { menu ->
                    llPublicDI().onPOIURLClickedListener?.onPOIURLClicked(menu)
                }
                llViewModel.dispatchAction(LLAction.TapExternalActionMenuFinish)
            }
        })
        llViewModel.llState.value!!.isTapExternalActionShopInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                llViewModel.llState.value!!.externalActionShopURL!!.let { shop ->
                    llPublicDI().onPOIURLClickedListener?.onPOIURLClicked(shop)
                }
                llViewModel.dispatchAction(LLAction.TapExternalActionShopFinish)
            }
        })
        // Requires both a selected POI and a loaded venue; both are wrapped in public types before
        // the optional handler is called.
        llViewModel.llState.value!!.isTapExternalActionExtraButtonInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                val llpoi = LLPOI(llViewModel.llState.value!!.selectedPOI!!)
                val llVenue = LLVenue(llViewModel.llState.value!!.venue!!)
                llPublicDI().poiExtraButtonHandler?.onExtraButtonClickedListener(llVenue, llpoi)
                llViewModel.dispatchAction(LLAction.TapExternalActionExtraButtonFinish)
            }
        })
        // Only disabling is handled here, by hiding the puck; enabling leaves the puck to the next
        // current-location update.
        llViewModel.llState.value!!.isChangePositioningEnabledInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                if (!llViewModel.llState.value!!.isPositioningEnabled) {
                    setMapboxLocationComponentIsLocationComponentEnabled(false)
                }
                llViewModel.dispatchAction(LLAction.ChangePositioningEnabledFinish)
            }
        })
    }



    /**
     * Throws if the view model's state LiveData holds no value.
     */
    fun llState(): LLState {
        return llViewModel.llState.value!!
    }

    /**
     * Load the given venue, downloading the given asset version and venue files.
     */
    fun loadVenue(
        venueIDToLoad: String, assetVersionToDownload: String, venueFilesToDownload: LLVenueFiles
    ) {
        // Delegates directly to showVenue, so it follows the same initialization order.
        showVenue(venueIDToLoad, assetVersionToDownload, venueFilesToDownload)
    }

    /**
     * Mapbox is set up with the access token here, before initMapView builds any MapView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        LLFaultTolerantLambda {
            Mapbox.getInstance(requireContext(), llConfig().mapBoxAccessToken)
            mapboxLogging(llConfig().doLogMapbox)
        }
        return inflater.inflate(R.layout.ll_main_fragment, container, false)
    }

    /**
     * Cancels the camera Timer and its task and unregisters the shake listener from the
     * application-context sensor service. It then destroys the MapView.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraPositionBufferTimerTask?.cancel()
        cameraPositionBufferTimer?.cancel()
        sensorEventListener?.let { sensorManager.unregisterListener(it) }
        sensorEventListener = null
        this.mapView?.onDestroy()
    }

    /**
     * Passes onLowMemory through to the mapView.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        this.mapView?.onLowMemory()
    }

    /**
     * Reports visibility to the view model before forwarding the pause to the MapView; onResume
     * does the reverse.
     */
    override fun onPause() {
        super.onPause()
        llViewModel.setActivityIsVisible(false)
        this.mapView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        llViewModel.setActivityIsVisible(true)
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

    /**
     * Views and the observer list are looked up first, because the location button and the testing
     * widgets use those views. The camera Timer starts here and runs until onDestroy. The
     * impression debounce is set at the end of this step.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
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
        // Runs without popping screens and throws before initialization.
        publicAPIWrapper(false, OverrideMapBadgeAction(poiID, this, bitmap))
    }

    /**
     * Close the topmost displayed screen, such as the maximized search view, the levels selector
     * or the POI view.
     */
    fun popBackStack() {
        // Closes one screen per call, in this priority: maximized search, levels selector, POI
        // view, security lane selection, navigation input, then directions summary or route
        // guidance, and finally clearing populated search text. With nothing open, it does
        // nothing.
        if (llState().isMaximizedSearchScreenDisplayed) {
            llViewModel.dispatchAction(LLAction.MinimizeSearchViewStart)
        } else if (llState().isLevelsSelectorDisplayed) {
            closeLevelsSelector()
        } else if (llState().isPOIViewDisplayed) {
            closePOIFragment()
        } else if (llState().isSecurityLaneSelectionDisplayed) {
            llViewModel.dispatchAction(LLAction.HideNavigationSecurityLaneSelectionStart)
        } else if (llState().isNavigationInputDisplayed) {
            llViewModel.dispatchMultipleActions(
                actionsForHidingNavigationInputToReturnToMainScreen(
                    llState(),
                    llViewModel.mapboxMap.cameraPosition
                )
            )
        } else if (llState().isDirectionsSummaryDisplayed || llState().isRouteGuidanceDisplayed) {
            // Leaving the summary or the guidance returns to the navigation input; guidance also
            // gets its own hide action.
            val llActions: MutableList<LLActionStart> = mutableListOf(
                LLAction.HideNavigationDirectionsSummaryStart,
                LLAction.ShowNavigationInputFromBackTapStart
            )
            if (llState().isRouteGuidanceDisplayed) {
                llActions.add(LLAction.HideNavigationRouteGuidanceStart)
            }
            llViewModel.dispatchMultipleActions(llActions)
        } else if (isSearchFieldPopulated(llState())) {
            // If search field already populated, then clear it
            llViewModel.dispatchMultipleActions(actionsForClearingSearchInputField())
        }
    }


    /**
     * Set the user's current location, cancelling any earlier request that is still pending.
     */
    fun setCurrentLocation(latLng: LLLatLng?, levelID: String?) {
        // Runs without popping screens and throws before initialization, like the other wrapped
        // calls.
        publicAPIWrapper(false) {
            setCurrentLocationWhenIdle?.let {
                if (it.isActive || !it.isCancelled || !it.isCompleted) {
                    Log.d(
                        "dorvomex",
                        "setCurrentLocation setCurrentLocationAfterDoneCalculatingNavPath cancelling intermediate request"
                    )
                    it.cancel()
                }
            }

            // The coroutine is bound to the view lifecycle, so it also stops when the view is
            // destroyed.
            setCurrentLocationWhenIdle = viewLifecycleOwner.lifecycleScope.launch(llFaultTolerantCoroutineExceptionHandler) {
                setCurrentLocationCoroutine(this@LLLocusMapsFragment, latLng, levelID)
            }
        }
    }

    /**
     * A position source's fix: sets the current location on that level through setCurrentLocation
     * (and its follow-me actions). The heading is passed as -1 when unknown; the location path
     * has no heading, so it is not used.
     */
    fun updateCurrentLocation(latLng: LLLatLng, levelID: String, heading: Float) {
        setCurrentLocation(latLng, levelID)
    }

    /**
     * Set the map view that receives this fragment's lifecycle calls.
     *
     * @param mapView Mapbox MapView.
     */
    fun setMapView(mapView: MapView?) {
        // Only stores the reference. That view then receives the forwarded lifecycle calls, and
        // the next initMapView stops and destroys it.
        this.mapView = mapView
    }

    /**
     * Enable or disable positioning.
     *
     * @param enabled Whether positioning is enabled.
     */
    fun setPositioningEnabled(enabled: Boolean) {
        // Runs without popping screens; the positioning observer hides the puck when positioning
        // is turned off.
        publicAPIWrapper(false, SetPositioningEnabledAction(enabled, this))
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
        // Pops back to the main screen and hides the keyboard before the route is requested.
        publicAPIWrapper(
            true,
            ShowDirectionsAction(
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
        // Wraps the POI IDs as navigation points and calls the point overload, which runs the
        // guard again; by then the back stack is already empty.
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
            false, AddMarkerAction(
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
        // Resolves the level's ordinal from all venue buildings and delegates with no click
        // listener.
        publicAPIWrapper(false) {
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
        publicAPIWrapper(
            false,
            ShowMarkerAction(topLeft, bottomRight, this, levelID, markerID, bitmap)
        )
    }

    /**
     * Emulate a POI click.
     *
     * @param poiID Points of interest unique ID.
     */
    fun showPOI(poiID: String) {
        publicAPIWrapper(true) {
            // Requires POIs to be loaded. The POI view opens on the POI's level, as when the POI
            // is selected from a search result.
            val poi =
                findPOIByPOIID(llState().pois!!, poiID)
            llViewModel.dispatchMultipleActions(
                actionsForPOISelected(
                    poi,
                    llViewModel,
                    llViewModel.mapboxMap.cameraPosition,
                    hideScroller = false
                )
            )
        }
    }

    /**
     * Allow search text to be passed in rather than keyed into the text view by the user.
     */
    fun showSearchResults(query: String) {
        // The query is passed both as the search text and as its only autocompletion, together
        // with the device locale.
        publicAPIWrapper(true) {
            llViewModel.dispatchMultipleActions(
                searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(
                    llViewModel, llState(), query, listOf(query),
                    llViewModel.mapboxMap.cameraPosition,
                    locale(requireContext())
                )
            )
        }
    }

    /**
     * API to showVenue(...)
     * After the user instantiates the LocusMap fragment,
     * the user calls showVenue(...), passing in venueID,
     * assetVersionToDownload
     * and
     * venueFilesToDownload.
     *
     * Initializes the LLViewModelState, the UI observers and the underlying MapboxMap
     * before starting to load the venue.
     */
    fun showVenue(
        venueID: String,
        assetVersionToDownload: String,
        venueFilesToDownload: LLVenueFiles
    ) {
        // The venue ID is lowercased and the view-model state is reset, then dynamic-POI polling
        // may begin. A fresh MapView then replaces any old one, and all observers are registered
        // before InitializeStart so they see the flags it raises. This call is not behind
        // publicAPIWrapper, so it works before initialization.
        val venueIDLowerCase = venueIDToLowerCase(venueID)
        llViewModel.initLLViewModelState()
        llViewModel.maybeBeginPollingForDynamicPOIs()
        initMapView()
        initAllUIObservers()
        llViewModel.dispatchAction(
            LLAction.InitializeStart(
                venueIDLowerCase,
                assetVersionToDownload,
                venueFilesToDownload
            )
        )
    }

    /**
     * Queued camera requests, each carrying whether to animate or snap.
     */
    sealed class CameraChanges {
        /**
         * When doAnimate is true, animate the camera movement. Otherwise
         * have it occur instantly.
         */
        abstract val doAnimate: Boolean

        /**
         * A null field leaves that camera value unchanged when the change is applied.
         */
        data class CameraPositionChanges(
            val target: LatLng? = null,
            val zoom: Double? = null,
            val heading: Double? = null,
            override val doAnimate: Boolean
        ) : CameraChanges()

        /**
         * Sets only the bearing, based on the camera as it is when the change is applied.
         */
        data class CameraHeadingChanges(val heading: Double, override val doAnimate: Boolean) :
            CameraChanges()

        /**
         * Fits the camera to the given points.
         */
        data class CameraBoundsChanges(val latLngs: List<LatLng>, override val doAnimate: Boolean) :
            CameraChanges()
    }

}

/**
 * Reads latitude and longitude by name from the GeoJSON Point and passes them to LLLatLng in
 * latitude, longitude order.
 */
fun Point.toLLLatLng(): LLLatLng {
    val point: Point = this
    return LLLatLng(point.latitude(), point.longitude())
}

fun LatLng.toLLLatLng(): LLLatLng {
    val latLng: LatLng = this
    return LLLatLng(latLng.latitude, latLng.longitude)
}

/**
 * Calls requireInRangeInObject before building the Mapbox LatLng.
 */
fun LLLatLng.toLatLng(): LatLng {
    this.requireInRangeInObject()
    return LatLng(this.latitude, this.longitude)
}

@Keep
class LLOnLocusMapReadyCallback(private val callback: ((LLLocusMapsFragment) -> Unit)?, private val llMapsFragment: LLLocusMapsFragment) : Function0<Unit> {
	override operator fun invoke() {
		callback?.invoke(llMapsFragment)
	}
}

/**
 * Invoking it passes the stored marker ID to the callback; a null callback makes it a no-op.
 */
@Keep
class LLOnMarkerClickCallback(private val aMarkerID: String,
                              private val callback: ((String) -> Unit)?) : () -> Unit {
	override operator fun invoke() {
		if (callback != null) {
			callback.invoke(aMarkerID);
		}
	}
}
