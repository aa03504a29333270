package com.dorvomex.sdk.llprivate

internal fun LLViewModel.handleUpdatedDynamicPOIs(updatedPOIs: List<POI>) {

    val actions = mutableListOf<LLAction>(
      LLAction.SetPOIs(updatedPOIs))

    // If the POI view is already displayed, repopulate it in the same dispatch.
    if (state.isPOIViewDisplayed) {
        // Assumes a POI is selected whenever the POI view is displayed; a null selection here
        // throws.
        val selectedPOI = state.selectedPOI!!
        actions.add(LLAction.PopulatePOIViewStart(
          selectedPOI,
          null,
          isUserInitiated = false))
    }

    // Both actions go in one dispatch, so the POI view never renders against the old POI list.
    dispatchMultipleActions(actions)
}
