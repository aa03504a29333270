package com.brabevel.core.map.widget.selection;

import com.brabevel.core.management.models.Level;

/**
 * Callback fired once both a facility and a level are chosen, receiving only the level.
 */
public interface FacilityLevelSelectionListener {

    /**
     * This triggers when a facility and level have been selected.
     * @param level The selected level.
     */
    void onFacilityAndLevelSelected(Level level);
}
