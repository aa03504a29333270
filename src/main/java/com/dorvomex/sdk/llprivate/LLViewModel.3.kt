package com.dorvomex.sdk.llprivate

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import com.dorvomex.sdk.llprivate.LLAction.*
import com.dorvomex.sdk.llpublic.LLVenueFiles
import kotlinx.coroutines.coroutineScope

class LLViewModel(application: Application): AndroidViewModel(application) {

    val dispatchMultipleActions: (List<LLAction>) -> Unit = { actions: List<LLAction> ->
        actions.forEach { llAction ->
            dispatchAction(llAction)
        }
    }

    private val cacheNavEdgesFilteredFunction: (Map<String, List<NavEdge>>) -> Unit = { newNavEdgesFiltered: Map<String, List<NavEdge>> ->
        dispatchAction(SetNavEdgesFiltered(newNavEdgesFiltered))
    }

    private fun buildIndicesAndSaveIntoLLState(pois: List<POI>) {
        val searchIndices = buildIndices(pois)
        dispatchAction(SetSearchIndices(searchIndices.keywordIndex, searchIndices.poiIDIndex))
    }

    private suspend fun calculateNavPathAndNavSegmentsSideEffect(llAction: LLAction) {

        when (llAction) {
            is CalculateNavPathForNavigationSecurityLaneSelectionStart,
            is CalculateNavPathForDirectionsSummaryStart,
            is CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart -> {
                val navPathsbyNavAccessibilityType = mutableMapOf<NavAccessibilityType, NavPath?>()
                val navSegmentsByNavAccessibilityType = mutableMapOf<NavAccessibilityType, List<NavSegment>?>()
                // Route guidance from the Show Directions API computes only the state's own
                // accessibility type, and that type must be non-null. Every other start action
                // computes one path per NavAccessibilityType value.
                val navAccessibilityTypes =
                    if (llAction == CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart) {
                        // The "Show Directions API" only needs the state's own NavAccessibilityType
                        arrayOf(llState.value!!.navAccessibilityType!!)
                    } else {
                        NavAccessibilityType.values()
                    }
                val origin = llState.value!!.origin
                val destination = llState.value!!.destination
                // With no origin or destination, each requested type maps to EMPTY_NAV_PATH and
                // the segments map stays empty, so the matching Finish action still goes out and
                // can report no route.
                if (origin == null || destination == null) {
                    navAccessibilityTypes.forEach { navAccessibilityType ->
                        navPathsbyNavAccessibilityType[navAccessibilityType] = EMPTY_NAV_PATH // special value that means "no path found"
                    }
                } else {
                    val startTimeNavPathCalculation = System.currentTimeMillis()

                    // coroutineScope returns only after every child calculation has finished, so
                    // both maps are fully populated before the Finish action is built. A failure
                    // in any child cancels the rest and propagates out of this call.
                    coroutineScope {
                        val navPathCalculationDeferredsByNavAccessibilityType = navPathCalculation(llAction, llState.value!!, navAccessibilityTypes, navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        runNavPathCalculation(navPathCalculationDeferredsByNavAccessibilityType)
                    }

                    val endTimeNavPathCalculation = System.currentTimeMillis()
                    // The measured duration covers only the path calculation, not the dispatch of
                    // the Finish action.
                    Log.d("dorvomex", "Navigation path calculation: duration |${endTimeNavPathCalculation - startTimeNavPathCalculation}| milliseconds")
                }

                // Each Start action maps to its own Finish action carrying the same two maps. The
                // else branch is reachable only if the outer when gains a new Start case without a
                // matching entry here.
                val calculateNavPathFinish =
                    when (llAction) {
                        CalculateNavPathForNavigationSecurityLaneSelectionStart -> {
                            CalculateNavPathForNavigationSecurityLaneSelectionFinish(navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        }
                        CalculateNavPathForDirectionsSummaryStart -> {
                            CalculateNavPathForDirectionsSummaryFinish(navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        }
                        CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart -> {
                            CalculateNavPathForRouteGuidanceForShowDirectionsAPIFinish(navPathsbyNavAccessibilityType, navSegmentsByNavAccessibilityType)
                        }
                        else -> {
                            throw IllegalStateException("Wrong action type |$llAction| for calculateNavPathAndNavSegments")
                        }
                    }
                dispatchAction(calculateNavPathFinish)
            }
            is CalculateNavPathForNavigationSecurityLaneSelectionFinish -> {
                val llActions = buildList {
                    // The Finish handlers read paths and segments back from llState rather than
                    // from the action. This assumes dispatching the Finish action has already
                    // stored them in the state.
                    val navPathsByNavAccessibilityType = llState.value!!.navPathsByNavAccessibilityType
                    val navSegmentsByNavAccessibilityType = llState.value!!.navSegmentsByNavAccessibilityType
                    if (navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType).not()) {
                        add(ShowNavigationNoRouteFoundDialogStart)
                    } else {
                        val venue = llState.value!!.venue!!
                        // A venue with no queue types skips security lane selection entirely.
                        if (venue.queueTypes.isEmpty()) {
                            addAll(actionsForProceedingToDirectionsSummary())
                        } else {
                            // Show Directions API calls go straight to route guidance even when
                            // the venue has security queues.
                            if (llState.value!!.isShowDirectionsAPICall) {
                                addAll(actionsForProceedingToRouteGuidance(llState.value!!))
                            } else {
                                // Lane selection is offered only when at least one computed path
                                // passes through a security checkpoint. This branch requires
                                // navPathsByNavAccessibilityType to be non-null.
                                if (aNavPathGoesThroughSecurityCheckpoint(navPathsByNavAccessibilityType!!)) {
                                    add(ShowNavigationSecurityLaneSelectionStart)
                                } else {
                                    addAll(actionsForProceedingToDirectionsSummary())
                                }
                            }
                        }
                    }
                }
                dispatchMultipleActions(llActions)
            }
            is CalculateNavPathForDirectionsSummaryFinish -> {
                val llActions = buildList {
                    val navSegmentsByNavAccessibilityType = llState.value!!.navSegmentsByNavAccessibilityType
                    if (navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType).not()) {
                        add(ShowNavigationNoRouteFoundDialogStart)
                    } else {
                        addAll(actionsForProceedingToDirectionsSummary())
                    }
                }
                dispatchMultipleActions(llActions)
            }
            is CalculateNavPathForRouteGuidanceForShowDirectionsAPIFinish -> {
                val llActions = buildList {
                    val navSegmentsByNavAccessibilityType = llState.value!!.navSegmentsByNavAccessibilityType
                    if (navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType).not()) {
                        add(ShowNavigationNoRouteFoundDialogStart)
                    } else {
                        // Navigation input is hidden before the route guidance actions are
                        // dispatched, which keeps it out of the guidance view.
                        add(HideNavigationInputStart)
                        addAll(actionsForProceedingToRouteGuidance(llState.value!!))
                    }
                }
                dispatchMultipleActions(llActions)
            }
            is PopulateNavigationDirectionsSummaryStart -> {
                val llActions = actionsForRenderingNavigationDirectionsSummaryAndMaybeChangingLevelsForWayPoint(llState.value!!, llState.value!!.currentWayPoint)
                dispatchMultipleActions(llActions)
            }
            is PopulateNavigationRouteGuidanceStart -> {
                val llActions = actionsForRenderingNavigationRouteGuidanceAndMaybeChangingLevelsForWayPoint(llState.value!!, llState.value!!.currentWayPoint)
                dispatchMultipleActions(llActions)
            }
            else -> {
                // ignore
            }
        }
    }

    private suspend fun changeLevelsSideEffect() {
        var llActions: List<LLAction> = listOf()
        // With no selected level, nothing is rendered and an empty list is dispatched.
        if (llState.value!!.selectedLevel != null) {

            val renderedOrdinal = llState.value!!.renderedOrdinal
            // The ordinal is rendered before any level status is updated.
            renderOrdinal(renderedOrdinal)

            llActions = buildList {
                // Logic for turning off Follow Me mode when a user manually changes levels
                val currentLocation = llState.value!!.currentLocation
                // Follow Me may be turned off only when the user has moved to a level other than
                // their current location's level, and never while route guidance is displayed,
                // since guidance changes levels on its own.
                if (currentLocation != null && currentLocation.level != llState.value!!.selectedLevel && !llState.value!!.isRouteGuidanceDisplayed) {
                    Log.d("dorvomex", "changeLevelsSideEffect, will call actionsForMaybeTurningOffFollowMeMode currentLocation.level=|${currentLocation.level}| llState.value!!.selectedLevel=|${llState.value!!.selectedLevel}|")
                    addAll(actionsForMaybeTurningOffFollowMeMode(this@LLViewModel))
                }
                // Only one level status update runs: the navigation one during route guidance,
                // otherwise the main one.
                if (llState.value!!.isRouteGuidanceDisplayed) {
                    add(UpdateNavigationLevelStatusStart)
                } else {
                    add(UpdateMainLevelStatusStart)
                }
            }
        }
        dispatchMultipleActions(llActions)
    }

    private suspend fun checkSpriteSheetOnDiskOrCacheToDisk(spriteSheetUrl: String, spriteSheetName: String, files: LLVenueFiles) {
        // A sprite sheet already on disk is not downloaded again; only a missing one is fetched
        // and cached.
        val isSpriteSheetOnDisk = checkSpriteSheetOnDisk(spriteSheetUrl, spriteSheetName)
        if (isSpriteSheetOnDisk.not()) {
            downloadSpriteSheetAndCacheToDisk(spriteSheetUrl, spriteSheetName, files)
        }
    }

}
