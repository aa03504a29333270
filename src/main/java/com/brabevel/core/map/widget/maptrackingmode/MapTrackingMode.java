/*
 * Lists the map tracking modes, each paired with the string resource for its display name;
 * visibleNameId holds that resource and getVisibleNameResourceId returns it.
 */
package com.brabevel.core.map.widget.maptrackingmode;

import com.brabevel.core.R;

public enum MapTrackingMode {

    // region defaults

    NO_TRACKING(R.string.map_mode_free),
    LOCATION_TRACKING(R.string.map_mode_tracking),
    LOCATION_TRACKING_WITH_ROTATION(R.string.map_mode_rotational_tracking),
    PATH_TRACKING(R.string.map_mode_path_tracking);

    // endregion


    // region fields

    public int visibleNameId;

    // endregion


    // region constructor

    MapTrackingMode(int visibleNameId) {
        this.visibleNameId = visibleNameId;
    }

    // endregion


    // region interface

    public int getVisibleNameResourceId() {
        return visibleNameId;
    }

    // endregion
}
