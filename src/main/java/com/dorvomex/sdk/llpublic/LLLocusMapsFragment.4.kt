package com.dorvomex.sdk.llpublic

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnMapReadyCallback
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.LLViewModel
import com.dorvomex.sdk.llprivate.MapboxLayerPropertySelectionRule
import com.dorvomex.sdk.llprivate.NavAccessibilityType
import com.dorvomex.sdk.llprivate.actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter
import com.dorvomex.sdk.llprivate.applyMapTheme
import com.dorvomex.sdk.llprivate.convertEdgesToFeatureCollection
import com.dorvomex.sdk.llprivate.convertRadiusToZoom
import com.dorvomex.sdk.llprivate.createFeatureForCustomMarker
import com.dorvomex.sdk.llprivate.findClosestBuilding
import com.dorvomex.sdk.llprivate.getDefaultLatLng
import com.dorvomex.sdk.llprivate.getDefaultZoomRadius
import com.dorvomex.sdk.llprivate.getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin
import com.dorvomex.sdk.llprivate.getPropertyNamesToPropertyValues
import com.dorvomex.sdk.llprivate.hideKeyboard
import com.dorvomex.sdk.llprivate.isSearchFieldPopulated
import com.dorvomex.sdk.llprivate.levelToLLLevel
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llPublicDI
import com.dorvomex.sdk.llprivate.lookupLevelInBuildingForOrdinalOrBuildingDefault
import com.dorvomex.sdk.llprivate.navigationFeaturesForOrdinal
import com.dorvomex.sdk.llprivate.transformStyleJSON
import com.dorvomex.sdk.llprivate.workAroundMapboxErrorForBlankLiteralExpressions
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.PropertyValue
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import java.util.ArrayDeque

class LLLocusMapsFragment : Fragment(), LLUIObserver {

    var mapView: MapView? = null
        private set
    val llViewModel: LLViewModel by activityViewModels()
    private lateinit var navigationSource: GeoJsonSource

    private val cameraChangesBuffer = ArrayDeque<CameraChanges>()

    /**
     * Clears every overlay and screen that can sit above the main map. The security lane selection
     * state in the DI holder is reset first, while isSecurityLaneSelectionDisplayed can still be
     * read before the view is hidden.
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

    private fun maybeZoomInToDefaultOrChangeLevel() {
        val currentZoom = llViewModel.mapboxMap.cameraPosition.zoom
        val suggestedEndRadius = getDefaultZoomRadius(llState())
        val latLng = getDefaultLatLng(llState())
        val suggestedEndZoom = convertRadiusToZoom(requireContext(), suggestedEndRadius, llViewModel.mapboxMap.width, llViewModel.mapboxMap.height, latLng.latitude)
        val epsilon = 0.95

        // The 0.95 factor gives a 5% margin, so only a clearly too-far-out camera triggers a
        // zoom-in. With a suggested zoom of 18, any current zoom below 17.1 starts ZoomStart; 17.1
        // to 18 changes nothing.
        if ((epsilon * suggestedEndZoom) > currentZoom) {
            llViewModel.dispatchAction(LLAction.ZoomStart(suggestedEndRadius, true))
        } else {
            // Reached only when the camera is already near the suggested zoom or closer. Being
            // zoomed in past the suggested zoom means the camera is looking at one building, so
            // the level follows the building under the camera target.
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
                        // Keeps the currently rendered ordinal when moving to another building,
                        // falling back to that building's default level when it has no such
                        // ordinal.
                        val suggestedLevel = suggestedBuilding.lookupLevelInBuildingForOrdinalOrBuildingDefault(llState().renderedOrdinal)

                        llViewModel.dispatchMultipleActions.invoke(actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(llState(),
                                suggestedLevel,
                                llViewModel.mapboxMap.cameraPosition.target,
                                llViewModel.mapboxMap.cameraPosition,
                                false,
                                true))
                    }
                } else {
                    // No building is close to the camera target, so the level selection is
                    // cleared.
                    llViewModel.dispatchAction(LLAction.ChangeLevelStart(null))
                }
            } else {
                // Zoom at or just below the suggested zoom: the view counts as venue-wide, so any
                // selected level is cleared. The check avoids dispatching a redundant change when
                // nothing is selected.
                if (llState().selectedLevel != null) {
                    llViewModel.dispatchAction(LLAction.ChangeLevelStart(null))
                }
            }
        }
    }

    private fun notifyPositionChanged() {
        llPublicDI().onPositionChangedListener?.onPositionChanged(llState().currentLocation?.latLng?.let { LLLatLng(it) },
                levelToLLLevel(llState().selectedLevel))
    }

    private fun popBackStackBackToMainScreen() {
        // Loops until every condition in hasBackStackItems is false. popBackStack must clear at
        // least one of them on each call or this never ends.
        while (hasBackStackItems()) {
            popBackStack()
        }
    }

    /**
     * Every public entry point goes through here so callers get an IllegalStateException before
     * initialization finishes instead of acting on empty state. When asked, returns to the main
     * screen and hides the keyboard before the callback runs, so the callback works from a clean
     * screen.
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

    private fun renderBaseMap() {
    	mapView!!.getMapAsync(LLFaultTolerantOnMapReadyCallback { mapboxMap ->
			initMapboxMap(mapboxMap)
		})
	}

    private fun renderNavLinesForDirectionsSummary() {
        // The origin is taken from the Direct path and shared by every path drawn, so all
        // alternatives start at the same node. Throws when there is no Direct path or no path map
        // at all.
        val originNavNode = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState(), llState().navPathsByNavAccessibilityType!!.getValue(NavAccessibilityType.Direct))
        val featuresTORender = mutableListOf<Feature>()

        for((navAccessibilityTypeIterated, navPathIterated) in llState().navPathsByNavAccessibilityType!!) {
            // Every accessibility variant is drawn, and only the one matching the current
            // navAccessibilityType is marked as selected.
            featuresTORender.addAll(convertEdgesToFeatureCollection(originNavNode, navPathIterated, llState().navAccessibilityType == navAccessibilityTypeIterated))
        }

        renderNavigationLinesForFeatures(featuresTORender)
    }

    private fun renderNavLinesForRouteGuidance() {
        val navPathToRender = llState().currentNavPath
        val originNavNode = getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState(), navPathToRender)

        renderNavigationLinesForFeatures(convertEdgesToFeatureCollection(originNavNode, navPathToRender, true))
    }

    private fun renderNavigationLinesForFeatures(features: List<Feature>) {
        var featureCollectionForNavigation = FeatureCollection.fromFeatures(features)

        // Only segments on the rendered ordinal are kept, so lines for other floors are not shown
        // over the current one.
        featureCollectionForNavigation = featureCollectionForNavigation.navigationFeaturesForOrdinal(llViewModel.renderedOrdinal)
        val mapThemeAwareFeatureCollection = applyMapTheme(llState(), featureCollectionForNavigation)

        navigationSource.setGeoJson(mapThemeAwareFeatureCollection)
    }

    private fun setCameraPosition(cameraUpdate: CameraUpdate, doAnimateOrSnap: Boolean) {

        if(doAnimateOrSnap) {
            llViewModel.mapboxMap.animateCamera(cameraUpdate, llConfig().cameraAnimationDurationMilliseconds.toInt())
        } else {
            // Snapping needs a concrete position. An update that cannot be resolved for this map
            // yields null, and the camera is then left unchanged.
            val cameraPosition = cameraUpdate.getCameraPosition(llViewModel.mapboxMap)
            if(cameraPosition != null) {
                llViewModel.mapboxMap.cameraPosition = cameraPosition
            }
        }
    }

    /**
     * Camera changes are only queued here, not applied. Calls are kept in arrival order, which
     * matters when a later change in the queue is meant to win.
     */
    private fun setCameraPositionWithBuffering(cameraChanges: CameraChanges) {
        cameraChangesBuffer.add(cameraChanges)
    }

    private fun setMapboxCenter(target: com.mapbox.mapboxsdk.geometry.LatLng, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(target = target, doAnimateOrSnap = doAnimateOrSnap))
    }

    private fun setMapboxCenterAndZoom(target: com.mapbox.mapboxsdk.geometry.LatLng, zoom: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(target = target, zoom = zoom, doAnimateOrSnap = doAnimateOrSnap))
    }

    private fun setMapboxCenterAndZoomAndHeading(target: com.mapbox.mapboxsdk.geometry.LatLng, zoom: Double, heading: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(target = target, zoom = zoom, heading = heading, doAnimateOrSnap = doAnimateOrSnap))
    }

    private fun setMapboxFitBounds(latLngs: List<com.mapbox.mapboxsdk.geometry.LatLng>, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraBoundsChanges(latLngs = latLngs, doAnimateOrSnap = doAnimateOrSnap))
    }

    private fun setMapboxHeading(heading: Double, doAnimateOrSnap: Boolean) {
        setCameraPositionWithBuffering(CameraChanges.CameraHeadingChanges(heading = heading, doAnimateOrSnap = doAnimateOrSnap))
    }

    private fun setMapboxLocationComponentIsLocationComponentEnabled(locationComponentEnabled: Boolean) {
        llViewModel.mapboxMap.locationComponent.isLocationComponentEnabled = locationComponentEnabled
    }

    private fun setMapboxZoom(zoom: Double, doAnimateOrSnap: Boolean) {
        // Zoom only. Target and heading stay null in the queued change.
        setCameraPositionWithBuffering(CameraChanges.CameraPositionChanges(zoom = zoom, doAnimateOrSnap = doAnimateOrSnap))
    }

    private fun showMarkersOnMap() {
        if(llState().markers.isNotEmpty()) {

            // Only markers on the rendered ordinal are drawn. When none match, an empty source and
            // layer are still added.
            val markers = llState().markers.filter { llState().renderedOrdinal == it.ordinal }

            val markerFeatureCollection = markers.map { marker ->
                val markerImageID: String = "llMapboxCustomMarkersImageID-${marker.id}"
                llViewModel.mapboxMap.style!!.addImage(markerImageID, marker.bitmap)
                createFeatureForCustomMarker(marker, markerImageID)
            }

            // The source and layer IDs are fixed. They must be absent from the style before this
            // runs again, because a second add with the same ID fails in Mapbox.
            llViewModel.mapboxMap.style!!.addSource(GeoJsonSource(LAYER_NAME_FOR_MARKERS_SOURCE,
                    FeatureCollection.fromFeatures(markerFeatureCollection)))

            llViewModel.mapboxMap.style!!.addLayer(SymbolLayer(LAYER_NAME_FOR_MARKERS, LAYER_NAME_FOR_MARKERS_SOURCE).withProperties(
                    PropertyFactory.iconImage(Expression.image(Expression.get(PROPERTY_NAME_FOR_MARKERS_IMAGE))),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconIgnorePlacement(true)))
        }
    }

    private fun transformMapboxStyle(styleJSONString: String, removeIconImages: Boolean, filter: Map<Boolean, Map<String, Map<String, Any?>>>): String {
        return transformStyleJSON(llConfig().requireAccountID(),
                llState().venue!!.id,
                llState().venue!!.assetVersion,
                styleJSONString,
                removeIconImages,
                filter)
    }

    private fun updateLayersSelectionFilter(expressionForRule: (Layer, MapboxLayerPropertySelectionRule) -> Expression) {
        for (layer in llViewModel.mapboxMap.style!!.layers) {
            // Layers without rules, or whose rules all fail isValid(true), are skipped.
            val rulesForLayer = llState().mapBoxLayerPropertySelectionRules?.get(layer.id)?.filter { it.isValid(true) } ?: continue
            for (rule in rulesForLayer) {
                // getValue throws when a rule names a property with no known setter.
                val setterFunction = getPropertyNamesToPropertyValues().getValue(rule.property)
                val expression = expressionForRule(layer, rule)
                val propertyValue = setterFunction.invoke(workAroundMapboxErrorForBlankLiteralExpressions(expression)) as PropertyValue<*>
                layer.setProperties(propertyValue)
            }
        }
    }


    // Public API -----------------------------------------------------------------------------------------------------

    fun changeMapParams(aCenterLatLng: LLLatLng?, aMapTheme: String?, aCenterRadiusMeters: Int?) {
        publicAPIWrapper(false, ChangeMapParamsCallback(aCenterLatLng, aCenterRadiusMeters, aMapTheme, this))
    }

    fun hasBackStackItems(): Boolean {
        // The initialization check comes first, so llState() is not read before the state exists.
        // A populated search field also counts as something to go back from.
        return (!llViewModel.llStateIsNotInitialized() && (llState().isMaximizedSearchScreenDisplayed ||
                llState().isLevelsSelectorDisplayed ||
                llState().isPOIViewDisplayed ||
                llState().isNavigationInputDisplayed ||
                llState().isSecurityLaneSelectionDisplayed ||
                llState().isDirectionsSummaryDisplayed ||
                llState().isRouteGuidanceDisplayed ||
                isSearchFieldPopulated(llState())))
    }

    fun changeMarkerSetLocation(markerID: String, llLatLng: LLLatLng) {
        val markers = llState().markers
        // IDs not among the current markers are ignored silently and never reach publicAPIWrapper,
        // so no initialization check is made for them.
        if(markers.any { marker -> markerID == marker.id}) {
            publicAPIWrapper(false, ChangeMarkerSetLocationCallback(markerID, llLatLng, this))
        }
    }

    // Removes a marker
    fun removeMarker(markerID: String) {

        val markers = llState().markers
        if(markers.any { marker -> markerID == marker.id}) {
            publicAPIWrapper(false, RemoveMarkerCallback(markerID, this))
        }
    }

    inner class ChangeMapParamsCallback(
        private val aCenterLatLng: LLLatLng?,
        private val aCenterRadiusMeters: Int?,
        private val aMapTheme: String?,
        private val llLocusMapsFragment: LLLocusMapsFragment
    ) : () -> Unit {

        override operator fun invoke() {
            // Radius, center and theme are applied independently, and only for the arguments
            // given. A center is dispatched only when isValid() passes. The theme also travels
            // with the center action, so a center change can re-theme without relying on the
            // separate theme action.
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

    inner class ChangeMarkerSetLocationCallback(
        private val markerID: String,
        private val llLatLng: LLLatLng,
        private val llLocusMapsFragment: LLLocusMapsFragment
    ) : () -> Unit {

        override operator fun invoke() {
            llViewModel.dispatchAction(LLAction.ChangeMarkerSetLocation(markerID, llLatLng))
        }
    }

    inner class RemoveMarkerCallback(
            private val markerID: String,
            private val llLocusMapsFragment: LLLocusMapsFragment
    ) : () -> Unit {

        override operator fun invoke() {
            llViewModel.dispatchAction(LLAction.RemoveMarker(markerID))
        }
    }

    /**
     * Queued camera requests. A null field in CameraPositionChanges leaves that camera property as
     * it is.
     */
    abstract class CameraChanges {
        class CameraPositionChanges(var target: com.mapbox.mapboxsdk.geometry.LatLng? = null,
                                    var zoom: Double? = null,
                                    var heading: Double? = null,
                                    var doAnimateOrSnap: Boolean = false) : CameraChanges()

        class CameraHeadingChanges(var heading: Double, var doAnimateOrSnap: Boolean = false) : CameraChanges()

        class CameraBoundsChanges(
            var latLngs: List<com.mapbox.mapboxsdk.geometry.LatLng>,
            var doAnimateOrSnap: Boolean = false
        ) : CameraChanges()
    }

    companion object {
        const val TAG = "LLLocusMapsFragment"

        const val LAYER_NAME_FOR_MARKERS = "llCustomMarkersLayer"
        const val LAYER_NAME_FOR_MARKERS_SOURCE = "llCustomMarkersSource"
        const val PROPERTY_NAME_FOR_MARKERS_ID = "custom-marker-id"
        const val PROPERTY_NAME_FOR_MARKERS_IMAGE = "custom-marker-image"
        const val IMAGE_ID_FOR_PIN = "llPin"

        /**
         * Bounds, in meters, for a zoom radius.
         */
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

}

fun Point.toLLLatLng(): LLLatLng {
    val point: Point = this
    return LLLatLng(point.latitude(), point.longitude())
}

fun LatLng.toLLLatLng(): LLLatLng {
    val latLng: LatLng = this
    return LLLatLng(latLng.latitude, latLng.longitude)
}

fun LLLatLng.toLatLng(): LatLng {
    // Rejects coordinates out of range before they reach Mapbox.
    this.requireInRangeInObject()
    return LatLng(this.latitude, this.longitude)
}

@Keep
class LLOnLocusMapReadyCallback(private val callback: ((LLLocusMapsFragment) -> Unit)?, private val llMapsFragment: LLLocusMapsFragment) : Function0<Unit> {
	override operator fun invoke() {
		callback?.invoke(llMapsFragment)
	}
}

@Keep
class LLOnMarkerClickCallback(private val aMarkerID: String,
                              private val callback: ((String) -> Unit)?) : () -> Unit {
	override operator fun invoke() {
		// A null callback makes the click a no-op.
		if (callback != null) {
			callback.invoke(aMarkerID);
		}
	}
}
