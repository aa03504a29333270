/*
 * Handles a tap on a search result. It dispatches a set-origin or set-destination action for the
 * result's POI, chosen by the field the text watcher last recorded, then runs the fragment's
 * follow-up side effects.
 */
package com.dorvomex.sdk.llprivate

import kotlin.jvm.functions.Function0

class NavigationInputSearchResultClick(private val searchResult: SearchResult,
                                       private val fragment: NavigationInputFragment) : Function0<Unit> {
    override fun invoke() {
        // Only POI results are expected here; any other result type throws ClassCastException.
        val poi = (searchResult as SearchResultPOI).poi

        // Update origin or destination
        fragment.llViewModel.dispatchAction(when (fragment.navigationInputViewModel.locationFieldToPopulate) {
            LocationFieldToPopulate.Origin.INSTANCE -> LLAction.SetOriginStart(poi)
            LocationFieldToPopulate.Destination.INSTANCE -> LLAction.SetDestinationStart(poi)
            else -> throw IllegalStateException("No location field to populate")
        })
        fragment.performSideEffectsAfterUpdatingOriginOrDestination()
    }
}
