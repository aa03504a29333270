/*
 * Adds one marker to the map. It builds the marker from the stored arguments, then dispatches the
 * extended marker collection and the visibility updates it needs as a single batch through the
 * fragment's view model.
 */
package com.dorvomex.sdk.llpublic

import android.graphics.Bitmap
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llprivate.Marker
import com.dorvomex.sdk.llprivate.actionsToShowOrHideMarkers
import com.mapbox.mapboxsdk.geometry.LatLng

internal class AddMarkerAction constructor(
        val markerId: String,
        val llLatLng: LLLatLng,
        val ordinal: Int,
        val bitmap: Bitmap,
        val onMarkerClickCallback: LLOnMarkerClickListener?,
        val fragment: LLLocusMapsFragment
) : () -> Unit {
    override operator fun invoke() {
        val marker = Marker(markerId, LatLng(llLatLng.latitude, llLatLng.longitude), ordinal, bitmap, onMarkerClickCallback)
        val markers = fragment.llState().markers.plus(marker)
        val actions = mutableListOf<LLAction>()
        actions.add(LLAction.SetMarkers(markers))
        // Visibility is computed from the extended collection rather than from state, because
        // state does not yet contain the new marker.
        actions.addAll(actionsToShowOrHideMarkers(markers, fragment.llViewModel.renderedOrdinal))
        fragment.llViewModel.dispatchMultipleActions(actions)
    }

}
