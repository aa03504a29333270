package com.brabevel.core.map.widget.selection

/**
 * Opens the facility or level choice dialog when the selection view's buttons are clicked.
 */
internal class FacilityLevelSelectionListenerImpl(
        private val controller: FacilityLevelSelectionController
): FacilityLevelSelectionView.Listener {
    /**
     * A new action per click; nothing is kept between clicks.
     */
    override fun onLevelSelectClicked() = LevelSelectClickAction(controller).invoke()

    override fun onFacilitySelectClicked() = FacilitySelectClickAction(controller).invoke()
}
