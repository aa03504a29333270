/*
 * Shows the map tracking mode button and hides the AR button on the fragment.
 */
package com.brabevel.core.map.widget.util.internal

import com.brabevel.core.map.widget.mapview.PTRMapFragment

fun PTRMapFragment.showMapViewComponents() {
    mapTrackingModeButton.show()
    hideARButton()
}
