package com.brabevel.core.map.widget.selection

import com.brabevel.core.management.models.Venue
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.executeAsync
import com.brabevel.core.util.replaceWith

/**
 * The controller's venue selection: keeps the chosen venue and offers its facilities for the
 * facility choice.
 */
internal class SelectedVenueHandler(
        private val controller: FacilityLevelSelectionController
): (Venue) -> Unit {
    override fun invoke(venue: Venue) {
        // The comparison and the update both run on the controller's executor, not on the caller's
        // thread.
        controller.executor.executeAsync {
            // Choosing the current venue again leaves the facility list untouched.
            if (controller.currentVenue == venue) {
                Plog.v("Current venue is same with selected venue. Venue = $venue")
            } else {
                controller.currentVenue = venue
                controller.facilities.replaceWith(venue.facilities)
            }
        }
    }
}
