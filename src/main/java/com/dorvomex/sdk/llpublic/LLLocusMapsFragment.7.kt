package com.dorvomex.sdk.llpublic

import androidx.fragment.app.Fragment
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llprivate.venueIDToLowerCase
import com.mapbox.mapboxsdk.geometry.LatLng

class LLLocusMapsFragment : Fragment(), LLUIObserver {

    /**
     * API to showVenue(...)
     * After the user instantiates the LocusMap fragment,
     * the user calls showVenue(...), passing in venueID,
     * assetVersionToDownload
     * and
     * venueFilesToDownload.
     *
     * Initializes the LLViewModelState, the UI observers and the underlying MapboxMap
     * before starting to load the venue.
     */
    fun showVenue(
        venueID: String,
        assetVersionToDownload: String,
        venueFilesToDownload: LLVenueFiles
    ) {
        // The venue ID is lowercased before dispatch, so IDs differing only in letter case load
        // the same venue.
        val venueIDLowerCase = venueIDToLowerCase(venueID)
        // State is initialized first so the polling, map view and observers below start from fresh
        // state.
        llViewModel.initLLViewModelState()
        llViewModel.maybeBeginPollingForDynamicPOIs()
        initMapView()
        initAllUIObservers()
        // The load starts only after the map view and observers are set up, so the changes it
        // makes have somewhere to go.
        llViewModel.dispatchAction(
            LLAction.InitializeStart(
                venueIDLowerCase,
                assetVersionToDownload,
                venueFilesToDownload
            )
        )
    }

    sealed class CameraChanges {
        /**
         * When doAnimate is true, animate the camera movement. Otherwise
         * have it occur instantly.
         */
        abstract val doAnimate: Boolean

        /**
         * Fields left null keep their current camera values.
         */
        data class CameraPositionChanges(
            val target: LatLng?,
            val zoom: Double?,
            val heading: Double?,
            override val doAnimate: Boolean
        ) : CameraChanges()

        data class CameraHeadingChanges(val heading: Double, override val doAnimate: Boolean) :
            CameraChanges()

        /**
         * The camera is fitted to the bounds of these points.
         */
        data class CameraBoundsChanges(val latLngs: List<LatLng>, override val doAnimate: Boolean) :
            CameraChanges()
    }
}
