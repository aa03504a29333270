package com.dorvomex.sdk.llprivate

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LLViewModel : ViewModel() {
    lateinit var llState: MutableLiveData<LLState>
    lateinit var mapboxMap: MapboxMap
    private var activityIsVisible = false
    /**
     * Guards against launching a second polling loop.
     */
    private var isPollingForDynamicPOIsInProgress = false //Ensure we only do this once
    val dispatchMultipleActions: (actions: List<LLAction>) -> Unit = { actions ->
        actions.forEach { dispatchAction(it) }
    }

    fun dispatchActionInitGrabFoodOrderingFinish(){
        dispatchAction(LLAction.InitGrabFoodOrderingFinish)
    }
    fun getActivityIsVisible() = activityIsVisible
    fun initLLViewModelState() {
        llState = MutableLiveData(llPrivateDI().getInitialLLStateCreator().createInitialState())
    }

    fun llStateIsNotInitialized() =
        !::llState.isInitialized

    /**
     * Refreshes the dynamic POIs of the current venue every 15 seconds while the activity is visible.
     */
    fun maybeBeginPollingForDynamicPOIs() {
        if (isPollingForDynamicPOIsInProgress)
            return
        isPollingForDynamicPOIsInProgress = true
        // Runs in viewModelScope, so the loop ends when the ViewModel is cleared; the flag is
        // never reset, so a second call after that starts nothing.
        viewModelScope.launch(llFaultTolerantCoroutineExceptionHandler) {
            while (true) {
                // Polling never stops while hidden or before state exists; each pass just skips
                // the refresh and waits again.
                if (!llStateIsNotInitialized() && activityIsVisible) {
                    llState.value?.let { llState ->
                        llState.venue?.let { venue ->
                            llState.poisByID?.let { poisByID ->
                                if (venue.hasDynamicPOIs && venue.hasDynamicSecurityWaitTimePOIs) {
                                    // Only venues with both dynamic POIs and dynamic security wait
                                    // times are refreshed; results come back as actions dispatched
                                    // in list order.
                                    updateDynamicPOIs(
                                        llConfig().requireAccountID(),
                                        venue.id,
                                        poisByID,
                                        this@LLViewModel.llState.value!!.pois!!,
                                        { actions -> dispatchMultipleActions(actions) }
                                    )
                                }
                            }
                        }
                    }
                }
                // The wait follows the refresh, so the first refresh happens at once and later
                // ones are at least 15 seconds apart.
                delay(15_000)
            }
        }
    }

    fun setActivityIsVisible(v: Boolean) {
        activityIsVisible = v
    }

    fun getRenderedOrdinal(): Int {
        // Throws if the state holds no value yet.
        return llState.value!!.renderedOrdinal
    }

    fun getMapboxCenter(): LatLng {
        val target = mapboxMap.cameraPosition.target
        return LatLng(
            target.latitude,
            target.longitude
        )
    }
}
