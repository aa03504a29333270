/*
 * Opens the facility dialog with each facility's title, checking the current facility if it is in
 * the list, and passes the tapped facility to the controller's facility handler.
 */
package com.brabevel.core.map.widget.selection

import com.brabevel.core.R

internal class FacilitySelectClickAction(
        private val controller: FacilityLevelSelectionController
): () -> Unit {
    override fun invoke() {
        val facilityTitles = controller.facilities.map { it.displayableTitle }
        controller.showSelectionDialog(R.string.facility_selection_label_text, facilityTitles, controller.facilities.indexOf(controller.currentFacility)) { index ->
            controller.facilitySelectionListener.invoke(controller.facilities[index])
        }
    }
}
