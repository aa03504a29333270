package com.dorvomex.sdk.llpublic

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorManager
import android.util.Log
import android.view.Gravity
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLFaultTolerantClickListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnCameraIdleListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnDidFinishRenderingMapListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnMapClickListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantOnStyleLoaded
import com.dorvomex.sdk.llprivate.LLFaultTolerantSensorEventListener
import com.dorvomex.sdk.llprivate.LLFaultTolerantTimerTask
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.MyLocationButtonViewController
import com.dorvomex.sdk.llprivate.actionsForMaybeFollowMeMode
import com.dorvomex.sdk.llprivate.actionsForMaybeTurningOffFollowMeMode
import com.dorvomex.sdk.llprivate.debounceFunctionFactory
import com.dorvomex.sdk.llprivate.llConfig
import com.dorvomex.sdk.llprivate.llLogFailure
import com.dorvomex.sdk.llprivate.llPublicDI
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import k.a.c0
import java.util.ArrayDeque
import java.util.Timer
import java.util.TimerTask
import kotlin.math.sqrt

class LLLocusMapsFragment: Fragment(), LLUIObserver {

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - LLViewStateManager
    ////////////////////////////////////////////////////////////////////////

    // Sensor
    private lateinit var sensorManager: SensorManager
    private var sensorAcceleration = 0f
    private var sensorAccelerationCurrent: Float = 0f
    private var sensorAccelerationLast: Float = 0f

    // Other
    private var debounceReportMapImpressionAnalyticsEventFunction: ((LLAction.LogMapImpressionAnalyticsEvent, c0) -> Unit)? = null

    ////////////////////////////////////////////////////////////////////////
    // END - LLViewStateManager
    ////////////////////////////////////////////////////////////////////////

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - MapView
    ////////////////////////////////////////////////////////////////////////

    private lateinit var llMapViewContainer: ViewGroup
    private var mapView: MapView? = null
    private lateinit var cameraPositionBufferTimerTask: TimerTask
    private val cameraChangesBuffer = ArrayDeque<CameraChanges>()

    private fun initCameraPositionBuffer() {
        cameraPositionBufferTimerTask = LLFaultTolerantTimerTask {
            // poll() returns null on an empty buffer, so idle ticks do nothing.
            val cameraChanges = cameraChangesBuffer.poll()
            if (cameraChanges != null) {
                val cameraUpdate = createCameraUpdate(cameraChanges)
                val activity = activity
                if (activity != null) {
                    activity.runOnUiThread {
                        // Compares the camera's current position with where the update would put
                        // it. An identical position would start no movement, so no idle callback
                        // would follow.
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
                    // Without an activity the update cannot run on the UI thread. It is dropped,
                    // but idle actions are still dispatched so the camera is not left looking
                    // busy.
                    maybeDispatchActionsForCameraIdle()
                }
            }
        }
        // The task runs at once and then once per animation duration, so at most one buffered
        // camera change is applied per animation period and each animation can finish before the
        // next starts. The Timer is not kept, so nothing here cancels it.
        Timer().schedule(cameraPositionBufferTimerTask, 0, llConfig().cameraAnimationDurationMilliseconds)
    }

    private fun initMapView() {
        // Removes any earlier MapView so the container never holds two.
        llMapViewContainer.removeAllViews()
        mapView = MapView(requireContext())
        mapView!!.contentDescription = "llMapView"
        llMapViewContainer.addView(mapView)
        // A null bundle means no saved map state is restored. onCreate has to come before onStart
        // for the MapView lifecycle.
        mapView!!.onCreate(null)
        mapView!!.onStart()
        initMapViewListeners()
    }

    private fun initMapViewListeners() {
        initMapViewOnDidFailLoadingMapListener()
        initMapViewOnDidFinishLoadingMapListener()
    }

    private fun initMapViewOnDidFailLoadingMapListener() {
        mapView!!.addOnDidFailLoadingMapListener {
            llLogFailure(IllegalStateException(it))
        }
    }

    private fun initMapViewOnDidFinishLoadingMapListener() {
        mapView!!.addOnDidFinishRenderingMapListener(
            LLFaultTolerantOnDidFinishRenderingMapListener {
                // Initialization finishes only after the map has rendered, not when it is created.
                finishInitialization()
            }
        )
    }

    ////////////////////////////////////////////////////////////////////////
    // BEGIN - MapboxMap
    ////////////////////////////////////////////////////////////////////////

    private fun initMapboxMap(mapboxMap: MapboxMap) {
        with(llViewModel) {
            // The map is stored first because the style and listener setup below read it from
            // llViewModel.
            this.mapboxMap = mapboxMap
            initMapboxMapStyle()
            initMapboxMapListeners()
            // Put the compass at the vertical center of the start edge.
            this@with.mapboxMap.uiSettings.setCompassGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        }
    }

    private fun initMapboxMapListeners() {
        initMapboxOnMapClickListener()
        initMapboxOnCameraIdleListener()
        initMapboxOnMoveListener()
    }

    private fun initMapboxMapSources() {
        addMapboxSourceForBackground()
        addMapboxSourceForLevels()
        addMapboxSourceForStructureLabels()
        addMapboxSourceForNavigation()
    }

    private fun initMapboxMapStyle() {
        // Needs the style JSON and theme rules to be in state already; the !! throws if either is
        // null.
        val mapboxStyleJSONTrimmed = llState().mapboxStyleJSON!!
        val styleJSON = transformMapboxStyle(mapboxStyleJSONTrimmed, llConfig().darkMode, llState().mapBoxThemeRules!!)
        val style = Style.Builder().fromJson(styleJSON)
        llViewModel.mapboxMap.setStyle(
            style,
            LLFaultTolerantOnStyleLoaded {
                // Location component and sources can only be added once the style has loaded, so
                // both run in the callback.
                enableLocationComponent(it)
                initMapboxMapSources()
            }
        )
    }

    private fun initMapboxOnCameraIdleListener() {
        llViewModel.mapboxMap.addOnCameraIdleListener(
            LLFaultTolerantOnCameraIdleListener {
                // Default zoom or level change runs only when no buffered camera changes are left,
                // so it does not fight changes that are still queued.
                if (cameraChangesBuffer.isEmpty()) maybeZoomInToDefaultOrChangeLevel()
                maybeDispatchActionsForCameraIdle()
            }
        )
    }

    private fun initMapboxOnMapClickListener() {
        llViewModel.mapboxMap.addOnMapClickListener(
            LLFaultTolerantOnMapClickListener { latLng ->
                val mapboxMap = llViewModel.mapboxMap
                val pointf = mapboxMap.projection.toScreenLocation(latLng)
                val features = mapboxMap.queryRenderedFeatures(pointf)
                val marker = maybeGetTappedMarker(features)
                val poi = maybeGetTappedPOI(features)
                val building = maybeGetTappedBuilding(features)

                // Tap priority: an open levels selector takes the tap first, then a marker, then a
                // POI, then closing an open POI view, and last a building. Only one branch handles
                // each tap.
                if (llState().isLevelsSelectorDisplayed) {
                    closeLevelsSelector()
                }
                else if (marker != null ) {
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

                // The public click listener is notified for every tap, whatever branch ran above.
                llPublicDI().onClickAtLatLngListener?.onClickAtLatLng(LLLatLng(latLng))
                // Returning true marks the click as consumed by this listener.
                true
            }
        )
    }

    private fun initMapboxOnMoveListener() {
        llViewModel.mapboxMap.addOnMoveListener(object: MapboxMap.OnMoveListener {
            override fun onMove(p0: MoveGestureDetector) {
            }

            override fun onMoveBegin(p0: MoveGestureDetector) {
            }

            override fun onMoveEnd(p0: MoveGestureDetector) {
                Log.d("dorvomex", "MapboxOnMoveListener onMoveEnd detected, will call actionsForMaybeTurningOffFollowMeMode")
                // Only the end of a pan gesture can turn off follow-me mode; start and move events
                // are ignored.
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
    private var myLocationButtonViewController = MyLocationButtonViewController(this)
    private fun initMyLocationButton() {
        myLocationButtonViewController.setMyLocationClickListener(LLFaultTolerantClickListener {
            Log.d("dorvomex", "Will dispatch SetFollowMeModeStart(true) from setMyLocationClickListener")

            val actions = mutableListOf<LLAction>()
            // The start action comes before the follow-me actions, so it is dispatched first.
            actions.add(LLAction.SetFollowMeModeStart(true))

            actions.addAll(actionsForMaybeFollowMeMode(llState(), true, llState().currentLocation, llViewModel.mapboxMap.cameraPosition, true))

            llViewModel.dispatchMultipleActions(actions)
        })
    }
    ////////////////////////////////////////////////////////////////////////
    // END - MyLocationButtonViewController
    ////////////////////////////////////////////////////////////////////////

    private fun initReportMapImpressionDebounceFunction() {
        // Map impression events are debounced with a 2000 ms window, so bursts of impressions
        // collapse to one dispatch.
        debounceReportMapImpressionAnalyticsEventFunction = debounceFunctionFactory(2000, llViewModel::dispatchAction)
    }

    private fun initSensorManager() {
        // The sensor manager is only initialized when shake-for-About is enabled, so lateinit
        // sensorManager stays unset otherwise.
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
                    sensorAccelerationCurrent = sqrt(x * x + y * y + z * z)
                    val delta = sensorAccelerationCurrent - sensorAccelerationLast
                    // Exponential low-cut filter: each reading keeps 90% of the previous value and
                    // adds the latest change in magnitude, so steady gravity (about 9.8) fades out
                    // and only sudden jolts build up. Two successive jumps of 8 give 8, then
                    // 8*0.9+8 = 15.2.
                    sensorAcceleration = sensorAcceleration * 0.9f + delta // perform low-cut filter
                    // Once the filtered value passes 12 the About dialog is dispatched, and again
                    // on every later event while it stays above 12, so one shake can dispatch it
                    // more than once.
                    if (sensorAcceleration > 12) {
                        val action = LLAction.ShowAboutDialogStart
                        llViewModel.dispatchAction(action)
                    }
                })
            // The listener is registered on the application context, so it is not tied to this
            // fragment's lifetime.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

}
