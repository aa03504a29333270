package com.dorvomex.sdk.llprivate

import android.graphics.Bitmap

import com.dorvomex.sdk.llpublic.LLOnMarkerClickListener
import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * A pin on the map indicating the location of interest.
 */
data class Marker(val id : String, val position: LatLng, val ordinal: Int, val bitmap: Bitmap, val onMarkerClickCallback: LLOnMarkerClickListener?)
