/*
 * Immutable building record; findClosestBuilding tests a point against its bounding box, then its
 * bounds polygon, then the distance to its center.
 */
package com.dorvomex.sdk.llprivate

import com.mapbox.mapboxsdk.geometry.LatLng

data class Building(
    val id: String,
    val name: String,
    val levels: List<Level>,
    val defaultLevel: Level,
    val center: LatLng,
    val boundingBox: Pair<LatLng, LatLng>,
    val boundsPolygon: List<LatLng>,
)
