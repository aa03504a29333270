/*
 * Shows a marker at the midpoint of a box on the given level, passing the level's ordinal rather
 * than its id to the fragment.
 */
package com.dorvomex.sdk.llpublic

import android.graphics.Bitmap
import com.dorvomex.sdk.llprivate.findLevelById

internal class ShowMarkerAction constructor(
        val topLeft: LLLatLng,
        val bottomRight: LLLatLng,
        val fragment: LLLocusMapsFragment,
        val levelId: String,
        val markerId: String,
        val bitmap: Bitmap
) : () -> Unit {
    override operator fun invoke() {
        // TODO: Is this the best believable center for the box?
        val latitude = (topLeft.latitude + bottomRight.latitude) / 2
        // Each coordinate is the plain average of the two corners; for example, latitudes 10 and
        // 20 give 15.
        val longitude = (topLeft.longitude + bottomRight.longitude) / 2
        val latLng = LLLatLng(latitude, longitude)
        val venue = fragment.llState().venue!!
        val level = findLevelById(venue.buildings, levelId)
        fragment.showMarker(markerId, level.ordinal, latLng, bitmap)
    }

}
