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
import com.dorvomex.sdk.llprivate.applyLLUIThemeToLevelStatus
import com.dorvomex.sdk.llprivate.convertRadiusToZoom
import com.dorvomex.sdk.llprivate.createCameraUpdateFromLatLngs
import com.dorvomex.sdk.llprivate.createFeatureCollectionForBackground
import com.dorvomex.sdk.llprivate.createFeatureCollectionForStructureLabels
import com.dorvomex.sdk.llprivate.filterOutSectionFeatures
import com.dorvomex.sdk.llprivate.getDefaultLatLng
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

class LLLocusMapsFragment : Fragment(), LLUIObserver {

    private fun closePOIFragment() {
        llViewModel.dispatchMultipleActions(
            actionsForPOIViewFragmentClose(llState(), listOf())
        )
    }

    val llViewModel by activityViewModels<LLViewModel>()

    private var llMapViewContainer: ViewGroup? = null
    private var mapView: MapView? = null

    private lateinit var llLevelStatus: View
    private lateinit var llLevelStatusTextView: TextView

    private var sensorManager: SensorManager? = null
    private var sensorAcceleration = 0f
    private var sensorAccelerationCurrent = 0f
    private var sensorAccelerationLast = 0f

    private var myLocationButtonViewController = MyLocationButtonViewController(this)

    private var setCurrentLocationWhenIdle: Job? = null

    private var debounceReportMapImpressionAnalyticsEventFunction: ((action: LLAction.LogMapImpressionAnalyticsEvent, scope: CoroutineScope) -> Unit)? = null
    private var cameraPositionBufferTimerTask: TimerTask? = null

    /**
     * Camera changes queued for merging into one cumulative update; see createCameraUpdate.
     */
    private val cameraChangesBuffer : ArrayDeque<CameraChanges> = ArrayDeque()

    /**
     * Returns the highest on-screen point, as a view top coordinate, that the map can use without
     * being covered. A hidden sheet counts as positive infinity, so it never wins the minimum, and
     * the map view's own bottom is always a candidate. For example, a visible search sheet with
     * top 1400 over a map whose bottom is 1800 gives 1400. Each of the three child fragments must
     * already exist with a view, or the non-null assertions throw.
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
        // Float.MAX_VALUE is the starting point, but the list always holds mapView.bottom, so the
        // result is never larger than that value.
        var minimum = Float.MAX_VALUE
        for (potentialBottom in potentialBottoms) {
            minimum = min(minimum, potentialBottom)
        }
        return minimum
    }

    /**
     * Rendering an empty feature list clears every navigation line from the map.
     */
    private fun removeNavLinesForMainScreen() {
        renderNavigationLinesForFeatures(listOf())
    }

    private fun addMapboxSourceForBackground() {
        val llBackgroundFeatureCollection = createFeatureCollectionForBackground(llState())
        val backgroundSource = GeoJsonSource("llBackgroundSource", llBackgroundFeatureCollection)
        llViewModel.mapboxMap.style!!.addSource(backgroundSource)
    }

    private lateinit var levelSource: GeoJsonSource

    private fun addMapboxSourceForLevels() {
        levelSource = GeoJsonSource("llOrdinalSource")
        llViewModel.mapboxMap.style!!.addSource(levelSource)
    }

    private lateinit var navigationSource: GeoJsonSource

    private fun addMapboxSourceForNavigation() {
        navigationSource = GeoJsonSource("llNavSource")
        llViewModel.mapboxMap.style!!.addSource(navigationSource)
    }

    private lateinit var structureLabelsSource: GeoJsonSource

    /**
     * The source is added to the style before its GeoJSON is set, so the data is applied to a
     * source the style already holds.
     */
    private fun addMapboxSourceForStructureLabels() {
        val llStructureLabelsFeatureCollection = createFeatureCollectionForStructureLabels(llState())
        structureLabelsSource = GeoJsonSource("llBuildingLabelsSource")
        llViewModel.mapboxMap.style!!.addSource(structureLabelsSource)
        structureLabelsSource.setGeoJson(llStructureLabelsFeatureCollection)
    }

    private fun applyLLUITheme() {
        // The theme must already be in the state, or the non-null assertions throw.
        val llUITheme = llViewModel.llState.value!!.llUITheme!!
        applyLLUIThemeToLevelStatus(llUITheme, llLevelStatus, llLevelStatusTextView)
        myLocationButtonViewController.applyLLUITheme(llUITheme)
    }

    /**
     * The level source is replaced with the merged features for the given ordinal, minus the
     * section features. The method requires addMapboxSourceForLevels to have run first, because
     * levelSource is lateinit.
     */
    private fun changeMapboxSourceForOrdinal(ordinal: Int) {
        val levelsFeatureCollectionForBuildingAndOrdinal =
            mergeFeatureCollectionsForOrdinal(llState(), ordinal)
        val filteredFeatureCollection =
            filterOutSectionFeatures(levelsFeatureCollectionForBuildingAndOrdinal)
        levelSource.setGeoJson(filteredFeatureCollection)
    }

    /**
     * Layers are removed before sources because a style source that a layer still uses cannot be
     * removed. Matching uses contains, so every layer or source whose id includes the base name is
     * cleared, including numbered variants.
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
     * zoomRadius must be non-null in the state, or the assertion throws. The map's width and
     * height in pixels and the default latitude are passed into the conversion, so the same radius
     * can map to different zooms on different screens or at different latitudes.
     */
    private fun convertRadiusToZoomBasedOnState(): Double {
        val zoom = convertRadiusToZoom(
            requireContext(),
            llState().zoomRadius!!,
            llViewModel.mapboxMap.width,
            llViewModel.mapboxMap.height,
            llState().getDefaultLatLng().latitude
        )
        return zoom
    }

    private fun createCameraBoundsUpdate(
        cameraChange: CameraBoundsChanges
    ) : CameraUpdate {
        val cameraUpdate = createCameraUpdateFromLatLngs(cameraChange.latLngs)
        return cameraUpdate
    }

    /**
     * Only the bearing changes; the target, zoom and tilt are taken from the current camera.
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
     * Starts from the current camera position and overrides only the fields that are non-null, so
     * a change that gives only a zoom keeps the current target and bearing.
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
     * Turns one buffered camera change into a Mapbox CameraUpdate. The when is exhaustive over the
     * three CameraChanges types, so a new type has to be handled here.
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

    private fun dedesaturateMapAndDehighlightPOIs() {
        updateLayersSelectionFilter { suffix, llLayerPropertySelectionRule ->
            dedesaturateMapAndDehighlightPOIsRule(llLayerPropertySelectionRule, suffix)
        }
    }

    private fun desaturateMapAndHighlightPOIs(
        poisInDepartureOrDestination: List<POI>
    ) {
        updateLayersSelectionFilter { suffix, llLayerPropertySelectionRule -> desaturateMapAndHighlightPOIsRule(
            llLayerPropertySelectionRule,
            suffix,
            poisInDepartureOrDestination
        ) }
    }

    /**
     * useDefaultLocationEngine(false) means the component draws only the locations it is given.
     * CameraMode.NONE keeps the component from moving the camera, which stays under the control of
     * the fragment's own camera updates. RenderMode.COMPASS also draws the heading.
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

    private fun finishInitialization() {
        // The default pan and zoom is skipped when the config asks to keep the initial camera. The
        // rest of the start-up actions still run either way.
        if (!llConfig().preventInitialPanAndZoom) {
            llViewModel.dispatchMultipleActions(
                actionsForPanAndZoomToDefault(llState(), animate = false)
            )
        }
        llViewModel.dispatchAction(LLAction.RenderBaseMapFinish)
        // The current location starts with no value and the label "Unknown" until a real location
        // is set.
        llViewModel.dispatchMultipleActions(
            actionsForSettingCurrentLocation(null, "Unknown")
        )
        llViewModel.dispatchAction(LLAction.RenderCurrentOrdinalStart)
        // The progress update must come after InitializeFinish and only once the state reports
        // isInitialized. Polling every 50 ms keeps the update from reaching observers too early.
        // The loop runs in the view lifecycle scope, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch(llFaultTolerantCoroutineExceptionHandler) {
            llViewModel.dispatchAction(LLAction.InitializeFinish)
            // Wait until the state reports the map as initialized
            while (!llState().isInitialized) {
                delay(50)
            }
            llViewModel.dispatchAction(LLAction.UpdateInitializationProgress(1.0, "Map rendered"))
        }
        llViewModel.dispatchAction(
            LLAction.PrepareInBackgroundStart
        )
    }

    /**
     * The level is looked up from the ordinal currently rendered, so tapping a building keeps the
     * same floor when that building has it.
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

    private fun handleMarkerTap(
        tappedMarker: Marker
    ) {
        // Wraps the rule so that an exception thrown while handling the tap is contained by
        // LLFaultTolerantLambda instead of propagating out of the tap handler.
        LLFaultTolerantLambda {
            handleMarkerTapRule(tappedMarker)
        }
    }

    private fun handlePOITap(
        tappedPOI: POI
    ) {
        // POI taps are ignored while the directions summary is displayed.
        if (!llViewModel.llState.value!!.isDirectionsSummaryDisplayed) {
            llViewModel.dispatchMultipleActions(
                ArrayList<LLAction>().apply {
                    addAll(actionsForPOITapped(tappedPOI, llViewModel.mapboxMap.cameraPosition))
                }
            )
        }
    }

    private fun highlightPOIPolygons(poisInDepartureOrDestination: List<POI>) {
        updateLayersSelectionFilter { suffix, llLayerPropertySelectionRule ->
            highlightPOIPolygonsRule(
                llLayerPropertySelectionRule,
                suffix,
                poisInDepartureOrDestination
            )
        }
    }

    private lateinit var llUIObservers: List<LLUIObserver>

    /**
     * llUIObservers is lateinit and must be assigned before this runs, or reading it throws.
     */
    private fun initAllUIObservers() {
        for (llUIObserver in llUIObservers) {
            llUIObserver.initUIObservers()
        }
    }

}
