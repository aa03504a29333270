/*
 * Opens directions between two navigation points by resolving both against the loaded POIs,
 * buildings and current location, then dispatching one ordered batch of actions. When both points
 * resolve, the batch also starts route calculation straight away; otherwise it only opens the
 * navigation input with whatever was resolved.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.NavAccessibilityType
import com.dorvomex.sdk.llprivate.QueueSubtype
import com.dorvomex.sdk.llprivate.QueueType
import com.dorvomex.sdk.llprivate.convertExternalSelectedQueueSubtypesToInternal
import com.dorvomex.sdk.llprivate.makeLLLocationForLLNavigationPoint

internal class ShowDirectionsAction constructor(
        val originNavigationPoint: LLNavigationPoint,
        val fragment: LLLocusMapsFragment,
        val destinationNavigationPoint: LLNavigationPoint,
        val accessibilityType: LLNavAccessibilityType,
        val selectedQueueSubtypes: Map<String, List<String>>
) : () -> Unit {
    override operator fun invoke() {
        // Either point may resolve to null. The POIs and venue must already be loaded, or the !!
        // checks throw.
        val llOriginLocation = makeLLLocationForLLNavigationPoint(
                originNavigationPoint,
                fragment.llState().pois!!,
                fragment.llState().venue!!.buildings,
                fragment.llState().currentLocation
        )
        val llDestinationLocation = makeLLLocationForLLNavigationPoint(
                destinationNavigationPoint,
                fragment.llState().pois!!,
                fragment.llState().venue!!.buildings,
                fragment.llState().currentLocation
        )
        val isRouteGuidanceDirectlyDesired = (llOriginLocation != null) && (llDestinationLocation != null)
        val navAccessibilityType = when (accessibilityType) {
            LLNavAccessibilityType.Accessible -> NavAccessibilityType.Accessible
            LLNavAccessibilityType.Direct -> NavAccessibilityType.Direct
        }
        // The caller's string keys and values are converted to internal queue types and subtypes
        // using the venue's list of queue types.
        val selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>> = convertExternalSelectedQueueSubtypesToInternal(this.selectedQueueSubtypes, fragment.llState().venue!!.queueTypes)
        val actions = mutableListOf<LLAction>()

// If this directions method is called, we want to
// remove the search panel.
        actions.add(LLAction.HideSearchViewStart)
        // Accessibility and queue settings are queued ahead of the origin and calculation actions
        // in the same batch.
        actions.add(LLAction.SetNavAccessibilityType(navAccessibilityType))
        actions.add(LLAction.SetSelectedQueueSubtypes(selectedQueueSubtypes))
        actions.add(LLAction.SetOriginStart(llOriginLocation))
        // For example, if the origin resolves but the destination does not, the else branch runs
        // and opens the input with the destination set to null.
        if (isRouteGuidanceDirectlyDesired) {
            actions.add(LLAction.ShowNavigationInputForShowDirectionsAPI)
            actions.add(LLAction.SetDestinationStart(llDestinationLocation))
            actions.add(LLAction.CalculateNavPathForRouteGuidanceForShowDirectionsAPIStart)
        } else {
            actions.add(LLAction.ShowNavigationInputStart)
            actions.add(LLAction.SetDestinationStart(llDestinationLocation))
        }
        fragment.llViewModel.dispatchMultipleActions(actions)
    }
}
