/*
 * Immutable description of one venue, apart from its building list, which can be replaced after
 * construction because it is declared as a var.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * If not given, venueRadius and defaultOrdinal both default to -1, and buildings defaults to an
 * empty list.
 */
data class Venue(
    val id: String,
    val venueFiles: LLVenueFiles,
    val name: String,
    val airportCode: String,
    val details: String,
    val assetVersion: String,
    val category: String,
    val venueCenter: LatLng,
    val venueRadius: Int = -1,
    val defaultOrdinal: Int = -1,
    val queueTypes: List<QueueType>,
    val enableGrab: Boolean,
    var buildings: List<Building> = emptyList(),
    val hasDynamicPOIs:Boolean,
    val hasDynamicSecurityWaitTimePOIs:Boolean)
