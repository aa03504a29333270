package com.dorvomex.sdk.llpublic

import android.graphics.RectF
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.Building
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLFaultTolerantClickListener
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.Marker
import com.dorvomex.sdk.llprivate.MyLocationButtonViewController
import com.dorvomex.sdk.llprivate.POI
import com.dorvomex.sdk.llprivate.getVisibleEntityIDs
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llFaultTolerantCoroutineExceptionHandler
import com.dorvomex.sdk.llprivate.llPrivateDI
import com.dorvomex.sdk.llprivate.lookupBuildingById
import com.dorvomex.sdk.llprivate.lookupPOIById
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.MapStrictMode
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.module.http.HttpRequestUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class LLLocusMapsFragment: Fragment(), LLUIObserver {

    var mapView: MapView? = null; private set
    private lateinit var llMapViewContainer: ViewGroup
    private lateinit var llLevelStatus: View
    private lateinit var llLevelStatusTextView: TextView
    private lateinit var llUIObservers: List<LLUIObserver>
    private lateinit var debounceReportMapImpressionAnalyticsEventFunction: (LLAction.LogMapImpressionAnalyticsEvent, CoroutineScope) -> Unit

    private var myLocationButtonViewController = MyLocationButtonViewController(this)

    private fun initViewIDs() {
        llMapViewContainer = requireView().findViewById(R.id.llMapViewContainer)
        llLevelStatus = requireView().findViewById(R.id.llLevelStatus)
        llLevelStatusTextView = requireView().findViewById(R.id.llLevelStatusTextView)

        myLocationButtonViewController.initViewIDs()

        // The child fragment lookups below need childFragmentManager, which throws when the
        // fragment is not added; each cast also throws if a container holds no LLUIObserver.
        if (!isAdded) throw IllegalStateException("LLLocusMapsFragment must be attached to a FragmentManager")

        // This fragment is listed first, ahead of every child observer.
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


    private fun initVisibleForTestingWidgets() {
        requireView().findViewById<Button>(R.id.llVisibleForTestingValidateLLState)?.setOnClickListener(LLFaultTolerantClickListener {
            // init to gone if view present...
            requireView().findViewById<Switch>(R.id.llVisibleForTestingLLStateValidated)?.visibility = View.GONE
            // With no validator installed the state counts as valid.
            val validLLState = llPrivateDI().llStateValidator?.validateLLState(llState()) ?: true
            requireView().findViewById<Switch>(R.id.llVisibleForTestingLLStateValidated)?.also {
                it.visibility = View.VISIBLE
                it.isChecked = validLLState
            }
        })
        requireView().findViewById<Button>(R.id.llVisibleForTestingValidateMapboxState)?.setOnClickListener(LLFaultTolerantClickListener {
            // init to gone if view present...
            requireView().findViewById<Switch>(R.id.llVisibleForTestingMapboxStateValidated)?.visibility = View.GONE
            // With no validator installed the Mapbox state counts as valid.
            val validMapboxState = llPrivateDI().mapboxStateValidator?.validateMapboxState(getLlViewModel().mapboxMap, mapView, llState(), getLlViewModel()) ?: true
            requireView().findViewById<Switch>(R.id.llVisibleForTestingMapboxStateValidated)?.also {
                it.visibility = View.VISIBLE
                it.isChecked = validMapboxState
            }
        })
    }

    /**
     * One flag drives strict mode and both HTTP logging switches together.
     */
    private fun mapboxLogging(doLog: Boolean) {
        MapStrictMode.setStrictModeEnabled(doLog)
        HttpRequestUtil.setLogEnabled(doLog)
        HttpRequestUtil.setPrintRequestUrlOnFailure(doLog)
    }

    private fun maybeDispatchActionsForCameraIdle() {
        val actions = mutableListOf<LLAction>(LLAction.MaybeLogMapImpressionAnalyticsEventStart)
        // Each in-progress counter gets one matching Finish action, so a counter of 3 queues three
        // PanFinish actions; a zero counter adds none even when the flag is true.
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
        // All Finish actions go out in one dispatch together with the impression start action,
        // which is always first in the list, so an idle with nothing in progress still dispatches
        // that single action.
        getLlViewModel().dispatchMultipleActions(actions)
    }


    private fun maybeGetTappedBuilding(list: List<Feature>): Building? {
        // Only the first feature carrying buildingIdToShow is used; the venue must already be
        // loaded or this throws.
        val buildingIDString = list.firstOrNull {it.hasProperty("buildingIdToShow")}?.getProperty("buildingIdToShow")?.asString
        return buildingIDString?.let {lookupBuildingById(llState().venue!!.buildings, it)}
    }

    /**
     * Returns null when no feature carries a marker id or the id matches no marker in the current
     * state.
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
     * Only features whose aiLayer is exactly "poi" count; the first such feature's id is looked
     * up, and poisByID must be loaded or this throws.
     */
    private fun maybeGetTappedPOI(list: List<Feature>): POI? {
        val aiLayerFeature = list.firstOrNull {
            it.hasProperty("aiLayer") && "poi" == it.getStringProperty("aiLayer")

        }
        val poiIDString = (aiLayerFeature)?.getProperty("id")?.asString
        return poiIDString?.let { lookupPOIById(llState().poisByID!!, it) }
    }


    private fun maybeLogAnalyticsMapImpressionEvent() {
            // A selected POI alone is reported; otherwise the visible entities inside the map's
            // on-screen rectangle are reported, with the bottom edge taken from
            // computeEffectiveBottomOfMap rather than the view's own bottom.
            val eventPOIIDs = llState().selectedPOI?.let { listOf(it.id) } ?: getVisibleEntityIDs(getLlViewModel().mapboxMap, RectF(mapView!!.left.toFloat(), mapView!!.top.toFloat(), mapView!!.right.toFloat(), computeEffectiveBottomOfMap()))
            val eventAction = LLAction.LogMapImpressionAnalyticsEvent(eventPOIIDs)
            // When debouncing is on, each call hands its event to the shared debounce function in
            // a coroutine tied to the view lifecycle, so pending work is cancelled once the view
            // is destroyed.
            if (!llConfig().doPreventDebouncingAnalyticsEvents) {
                // trigger a debounced function with only the most recent value
                viewLifecycleOwner.lifecycleScope.launch(llFaultTolerantCoroutineExceptionHandler) {
                    debounceReportMapImpressionAnalyticsEventFunction(eventAction, this)
                }
            } else {
                // call the event handler directly
                getLlViewModel().dispatchAction(eventAction)
            }
    }

}
