/*
 * Adds the bitmap to the loaded map style under an ID derived from the POI ID, throwing if no
 * style is loaded. It then passes the POI ID and that image ID to overrideMapBadgeInternal.
 */
package com.dorvomex.sdk.llpublic

import android.graphics.Bitmap
import com.dorvomex.sdk.llprivate.mapboxImageID
import com.dorvomex.sdk.llprivate.overrideMapBadgeInternal
import com.mapbox.mapboxsdk.maps.Style

class OverrideMapBadgeAction(
    private val poiID: String,
    private val fragment: LLLocusMapsFragment,
    private val bitmap: Bitmap
) : () -> Unit {

    override fun invoke() {
        // Add bitmap to images
        val imageID = mapboxImageID(poiID)
        val style = fragment.llViewModel.mapboxMap.style!!
        style.addImage(imageID, bitmap)

        overrideMapBadgeInternal(fragment.llViewModel, poiID, imageID)
    }
}
