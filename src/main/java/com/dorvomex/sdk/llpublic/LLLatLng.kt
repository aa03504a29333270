package com.dorvomex.sdk.llpublic

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * A latitude and longitude in degrees, as the SDK's public calls take and give them.
 */
data class LLLatLng(val latitude: Double, val longitude: Double) {

    constructor(latLng: LatLng) : this(latLng.latitude, latLng.longitude)

    /**
     * Both bounds are inclusive; NaN fails both ranges.
     */
    fun isValid(): Boolean = latitude in -90.0..90.0 && longitude in -180.0..180.0

    /**
     * Throws IllegalArgumentException that carries both values.
     */
    fun requireInRangeInObject() {
        require(isValid()) { "Expected latitude in -90..90 and longitude in -180..180 but got |$latitude|, |$longitude|" }
    }
}
