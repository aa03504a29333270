package com.dorvomex.sdk.llpublic

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLFaultTolerantObserver
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.LatLngLevel
import com.dorvomex.sdk.llprivate.MyLocationButtonViewController
import com.dorvomex.sdk.llprivate.actionsForMaybeShowFollowMeModeButton
import com.dorvomex.sdk.llprivate.llPublicDI
import com.dorvomex.sdk.llprivate.makeLocationFromLatLng
import com.dorvomex.sdk.llprivate.updateLevelStatusMaybe

/**
 * The fragment hosting the map. It turns in-progress flags in the view model's state into map and
 * UI calls, and each call dispatches its matching Finish action to reset the flag.
 */
class LLLocusMapsFragment : Fragment(), LLUIObserver {
    private val myLocationButtonViewController = MyLocationButtonViewController(this)

    private lateinit var llLevelStatus: View

    private lateinit var llLevelStatusTextView: TextView

    // Each in-progress flag of the state drives the matching map or UI update.
    override fun initUIObservers() {
        // Each observer is bound to viewLifecycleOwner, so it stops with the view and is
        // registered again each time the view is recreated. llState.value must already be non-null
        // when this runs.
        llViewModel.llState.value!!.isApplyLLUIThemeToLLLocusMapsFragmentInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // The theme is applied before the Finish action, so anything reacting to Finish
                // sees the themed views.
                applyLLUITheme()
                llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToLLLocusMapsFragmentFinish)
            }
        })
        // Unlike most handlers here, base-map rendering dispatches no Finish action from this
        // observer. The in-progress flag has to be cleared by whatever renderBaseMap leads to.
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
                // llLevelStatus and llLevelStatusTextView are lateinit and must be assigned before
                // this flag can fire.
                updateLevelStatusMaybe(llViewModel, llLevelStatus, llLevelStatusTextView)
                llViewModel.dispatchAction(LLAction.UpdateMainLevelStatusFinish)
            }
        })
        llViewModel.llState.value!!.isRenderCurrentOrdinalInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // The map source is switched to llViewModel.renderedOrdinal, not to a value
                // carried in the action.
                changeMapboxSourceForOrdinal(llViewModel.renderedOrdinal)
                llViewModel.dispatchAction(LLAction.RenderCurrentOrdinalFinish)
            }
        })
        llViewModel.llState.value!!.isHighlightPOIsStart.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // highlightedPOIs must be non-null whenever isHighlightPOIsStart turns true,
                // because of the !!.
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
                highlightPOIPolygons(llViewModel.llState.value!!.highlightedPOIPolygons)
                llViewModel.dispatchAction(LLAction.HighlightPOIPolygonsFinish)
            }
        })
        llViewModel.llState.value!!.isDehighlightPOIPolygonsInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // Dehighlighting polygons reuses the same routine as dehighlighting POIs, so both
                // undo the desaturation together.
                dedesaturateMapAndDehighlightPOIs()
                llViewModel.dispatchAction(LLAction.DehighlightPOIPolygonsFinish)
            }
        })
        llViewModel.llState.value!!.isShowMarkersInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // Markers are cleared before being shown, so repeating ShowMarkers replaces the
                // set instead of stacking duplicates.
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
        // The camera handlers (pan, zoom, heading, fit bounds) also dispatch no Finish here. Each
        // one reads panLatLng, heading or zoomBoundsLatLngs with !!, so the state must set that
        // value before raising the flag, or this throws.
        llViewModel.llState.value!!.isPanInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                setMapboxCenter(llState().panLatLng!!, llState().doAnimateCamera)
            }
        })
        llViewModel.llState.value!!.isZoomInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // The zoom level is derived from a radius held in state rather than read directly,
                // so pan-and-zoom and pan-zoom-heading share the same conversion.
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
        // The location steps only run while the location component is activated, but
        // notifyPositionChanged and SetCurrentLocationFinish happen either way. All resulting
        // actions go out in one dispatchMultipleActions call, and SetCurrentLocationFinish is
        // always added last.
        llViewModel.llState.value!!.isSetCurrentLocationInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                val actionsToDispatch = ArrayList<LLAction>()
                if (llViewModel.mapboxMap.locationComponent.isLocationComponentActivated) {
                    val currentLocation: LatLngLevel? = llState().currentLocation
                    // A null current location hides both the location puck and the follow-me
                    // button. A non-null one enables the component and forces it to the new
                    // position before the button logic runs.
                    if (currentLocation == null) {
                        setMapboxLocationComponentIsLocationComponentEnabled(false)
                        actionsToDispatch.add(LLAction.HideFollowMeModeButtonStart)
                    } else {
                        setMapboxLocationComponentIsLocationComponentEnabled(true)
                        llViewModel.mapboxMap.locationComponent.forceLocationUpdate(
                                makeLocationFromLatLng(currentLocation.latLng))
                        // The follow-me button is not offered while the directions summary is
                        // displayed, so that screen keeps its own controls.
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
        // The button is shown first and then given the icon state for the current followMeMode.
        // Setting the state alone (see SetFollowMeMode) does not make a hidden button visible.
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
        llViewModel.llState.value!!.isTapExternalActionWebSiteInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // The URL must be non-null once this flag is raised. The host listener is
                // optional: with none registered the tap is dropped, but the Finish action is
                // still dispatched so the flag resets.
                llViewModel.llState.value!!.externalActionWebSiteURL!!.let { url ->
                    llPublicDI().onPOIURLClickedListener?.onPOIURLClicked(url)
                }
                llViewModel.dispatchAction(LLAction.TapExternalActionWebSiteFinish)
            }
        })
        llViewModel.llState.value!!.isTapExternalActionPhoneInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // The phone number must be non-null when this flag is raised. A missing listener
                // is skipped silently.
                llViewModel.llState.value!!.externalActionPhoneNumber!!.let { phone ->
                    llPublicDI().onPOIPhoneClickedListener?.onPOIPhoneClicked(phone)
                }
                llViewModel.dispatchAction(LLAction.TapExternalActionPhoneFinish)
            }
        })
        llViewModel.llState.value!!.isTapExternalActionMenuInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // The menu URL is delivered through the same URL listener as the website action.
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
        llViewModel.llState.value!!.isTapExternalActionExtraButtonInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                // A selected POI and a venue are both required. Either one being null throws
                // before the extra-button handler is called.
                val llpoi = LLPOI(llViewModel.llState.value!!.selectedPOI!!)
                val llVenue = LLVenue(llViewModel.llState.value!!.venue!!)
                llPublicDI().poiExtraButtonHandler?.onExtraButtonClickedListener(llVenue, llpoi)
                llViewModel.dispatchAction(LLAction.TapExternalActionExtraButtonFinish)
            }
        })
        // This handler only ever turns the location component off. Turning it back on is left to
        // the current-location handler, which enables it once a location exists.
        llViewModel.llState.value!!.isChangePositioningEnabledInProgress.observe(viewLifecycleOwner, LLFaultTolerantObserver<Boolean> { isInProgress ->
            if (isInProgress) {
                if (!llViewModel.llState.value!!.isPositioningEnabled) {
                    setMapboxLocationComponentIsLocationComponentEnabled(false)
                }
                llViewModel.dispatchAction(LLAction.ChangePositioningEnabledFinish)
            }
        })
    }
}
