/*
 * Immutable holder for the four LatLng points of a Bezier curve.
 */
package com.dorvomex.sdk.llprivate

import com.mapbox.mapboxsdk.geometry.LatLng

data class BezierDefinition(
    val start: LatLng,
    val `in`: LatLng,
    val out: LatLng,
    val end: LatLng,
)
