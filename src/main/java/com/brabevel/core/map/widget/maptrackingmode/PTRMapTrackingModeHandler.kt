/*
 * Keeps the map tracking mode in step with position availability, path finding and user map
 * gestures, and pushes each change to the map fragment and its tracking button. An ordered list of
 * enabled modes decides what a button click cycles through. The path-finding and location events
 * replace that list and pick a starting mode, while gestures only drop back to NO_TRACKING. The
 * fragment is held weakly: once it is gone, the mode still changes but the map and button are no
 * longer updated.
 */
package com.brabevel.core.map.widget.maptrackingmode

import com.google.android.material.snackbar.Snackbar
import com.brabevel.core.R
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import java.lang.ref.WeakReference

open class PTRMapTrackingModeHandler(mapFragment: PTRMapFragment)
    : PTRMapTrackingModeButton.Listener {

    // weak reference to not leak ptrmapfragment
    private val mapFragment: WeakReference<PTRMapFragment> = WeakReference(mapFragment)

    /**
     * Ordered cycle used by onClick. It is replaced whole by the handle and switch methods, and
     * every list assigned here starts with NO_TRACKING.
     */
    private var enabledTrackingModes = listOf(MapTrackingMode.NO_TRACKING)

    /**
     * An equal value is ignored, so the map and button are not pushed the same mode twice.
     */
    var currentMapTrackingMode = MapTrackingMode.NO_TRACKING
        set(value) {
            if (value != field) {
                field = value

                mapFragment.get()?.apply {
                    setMapTrackingMode(value)

                    // Button states: no position, or one per tracking mode
                    if (!isUserPositionAvailable()) {
                        mapTrackingModeButton.setState(PTRMapTrackingModeButton.LOCATION_UNAVAILABLE)
                    } else {
                        mapTrackingModeButton.setState(
                                when (value) {
                                    MapTrackingMode.NO_TRACKING -> PTRMapTrackingModeButton.NO_TRACKING
                                    MapTrackingMode.LOCATION_TRACKING -> PTRMapTrackingModeButton.LOCATION_TRACKING
                                    MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION -> PTRMapTrackingModeButton.LOCATION_TRACKING_WITH_ROTATION
                                    MapTrackingMode.PATH_TRACKING -> PTRMapTrackingModeButton.PATH_TRACKING
                                })
                    }
                }
            } else {
                Plog.v("Updated map tracking mode is equal to old one.")
            }
        }

    override fun onClick() {
        // Without a calculated location a click leaves the mode unchanged and only shows a short
        // snackbar.
        val userPosition = mapFragment.get()?.mapLocationUpdateHandler?.lastCalculatedLocation
        if (userPosition != null) {
            currentMapTrackingMode = nextMode()
        } else {
            mapFragment.get()?.let {
                Snackbar.make(it.rootCoordinatorLayout, R.string.location_not_available, Snackbar.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Picks the entry after the current one, wrapping around. Example: with enabled modes
     * [NO_TRACKING, LOCATION_TRACKING, LOCATION_TRACKING_WITH_ROTATION] and the current mode at
     * index 2, 3 % 3 = 0 gives NO_TRACKING.
     */
    private fun nextMode(): MapTrackingMode {
        var index = enabledTrackingModes.indexOf(currentMapTrackingMode)
        // A current mode that is missing from the list falls back to the first entry; first()
        // would throw on an empty list.
        return if (index == -1) {
            Plog.v("Current mode[$currentMapTrackingMode] is not available in enabled modes. Enabled modes = ${enabledTrackingModes.joinToString()}" +
                    "Returning first available node ${enabledTrackingModes.first()}")
            enabledTrackingModes.first()
        } else {
            index++
            val clampedIndex = index % enabledTrackingModes.size
            enabledTrackingModes[clampedIndex]
        }
    }

    private fun switchModeWhenUserLocationIsNotAvailable() {
        enabledTrackingModes = listOf(MapTrackingMode.NO_TRACKING)
        currentMapTrackingMode = MapTrackingMode.NO_TRACKING
    }

    /**
     * Level change, rotation, scroll and POI highlight all drop to NO_TRACKING but keep the
     * enabled list, so the next click moves to the entry after NO_TRACKING.
     */
    open fun handleLevelChange() {
        currentMapTrackingMode = MapTrackingMode.NO_TRACKING
    }

    open fun handleMapRotation() {
        currentMapTrackingMode = MapTrackingMode.NO_TRACKING
    }

    open fun handleMapScroll() {
        currentMapTrackingMode = MapTrackingMode.NO_TRACKING
    }

    /**
     * While path finding runs, clicks alternate between NO_TRACKING and PATH_TRACKING.
     */
    open fun handlePathFindingStarted() {
        enabledTrackingModes = listOf(
                MapTrackingMode.NO_TRACKING,
                MapTrackingMode.PATH_TRACKING)

        currentMapTrackingMode = MapTrackingMode.PATH_TRACKING
    }

    /**
     * Restores the location modes if a position is known; otherwise only NO_TRACKING stays
     * enabled.
     */
    open fun handlePathFindingStopped() {
        val userPosition = mapFragment.get()?.mapLocationUpdateHandler?.lastCalculatedLocation

        if (userPosition != null) {
            switchModeWhenUserLocationIsAvailable()
        } else {
            switchModeWhenUserLocationIsNotAvailable()
        }
    }

    open fun handlePoiHighlighted() {
        currentMapTrackingMode = MapTrackingMode.NO_TRACKING
    }

    open fun handleUserLocationDetected() {
        // An active path session takes precedence, so a regained location resumes path tracking
        // rather than location tracking.
        if (mapFragment.get()?.getCurrentPathSession() != null) {
            handlePathFindingStarted()
        } else {
            switchModeWhenUserLocationIsAvailable()
        }
    }

    open fun handleUserLocationLost() {
        switchModeWhenUserLocationIsNotAvailable()
    }

    fun isUserPositionAvailable() = mapFragment.get()?.mapLocationUpdateHandler?.lastCalculatedLocation != null

    fun switchModeWhenUserLocationIsAvailable() {
        enabledTrackingModes = listOf(
                MapTrackingMode.NO_TRACKING,
                MapTrackingMode.LOCATION_TRACKING,
                MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION)

        // Starting at LOCATION_TRACKING means the first click moves to
        // LOCATION_TRACKING_WITH_ROTATION.
        currentMapTrackingMode = MapTrackingMode.LOCATION_TRACKING
    }
}
