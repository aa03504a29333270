/*
 * A graph vertex with a level and a map position; toString prints just its id.
 */
package com.dorvomex.sdk.llprivate

import com.mapbox.mapboxsdk.geometry.LatLng

data class NavNode(
    val id:String,
    val level: Level,
    val latLng: LatLng
    ) {
    override fun toString():String {
        return id
    }
}
