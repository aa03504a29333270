/*
 * Forwards the marker's id to its click callback when one is set.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.Marker

class HandleMarkerTapAction(private val marker: Marker) : () -> Unit {

    override fun invoke() {
        marker.onMarkerClickCallback?.onMarkerClick(marker.id)
    }
}
