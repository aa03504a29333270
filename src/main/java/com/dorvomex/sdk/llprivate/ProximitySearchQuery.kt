/*
 * Holds a search string together with the centre point, ordinal, expansion flag and locale it
 * applies to; data-class equality compares all five.
 */
package com.dorvomex.sdk.llprivate

import com.mapbox.mapboxsdk.geometry.LatLng

import java.util.Locale

data class ProximitySearchQuery(val query: String, val centerLatLng: LatLng, val centerOrdinal: Int, val doExpandQueriesDespiteExactMatch: Boolean, val locale: Locale)
