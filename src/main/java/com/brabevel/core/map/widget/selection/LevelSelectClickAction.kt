/*
 * Opens the level dialog from the current facility's levels, checking the current level if listed,
 * and passes the tapped level to the controller's level handler.
 */
package com.brabevel.core.map.widget.selection

import com.brabevel.core.R

internal class LevelSelectClickAction(
        val controller: FacilityLevelSelectionController
): () -> Unit {
    override fun invoke() {
        val levelTitles = controller.levels.map { it.displayableTitle }
        controller.showSelectionDialog(R.string.level_selection_label_text, levelTitles, controller.levels.indexOf(controller.currentLevel)) { index ->
            controller.levelSelectionListener.invoke(controller.levels[index])
        }
    }
}
