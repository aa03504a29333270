/*
 * Bundles read-only venue values with a list of LLBeaconRegionEntry and one LLVenueFiles; id is
 * the only nullable field, so every other value must be supplied.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprotected.LLBeaconRegionEntry

data class LLVenueListEntry(
    val airportCode: String,
    val assetVersion: String,
    val beaconRegions: List<LLBeaconRegionEntry>,
    val hasDynamicPOIs: Boolean,
    val hasDynamicSecurityWaitTimePOIs: Boolean,
    val id: String?,
    val locale: String,
    val name: String,
    val positioningSupported: List<String>,
    val files: LLVenueFiles
)
