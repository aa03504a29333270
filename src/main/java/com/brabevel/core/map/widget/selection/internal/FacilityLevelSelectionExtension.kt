/*
 * Lets a caller register a plain function for level selections by wrapping it in a
 * FacilityLevelSelectionListener that forwards each selected level.
 */
package com.brabevel.core.map.widget.selection.internal

import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.selection.FacilityLevelSelectionController
import com.brabevel.core.map.widget.selection.FacilityLevelSelectionListener

internal fun FacilityLevelSelectionController.addListener(listenerOp: (Level) -> Unit) {
    addListener(object : FacilityLevelSelectionListener {
        override fun onFacilityAndLevelSelected(level: Level) {
            listenerOp(level)
        }
    })
}
