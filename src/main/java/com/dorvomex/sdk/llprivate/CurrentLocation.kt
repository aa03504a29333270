package com.dorvomex.sdk.llprivate

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Where the user is, as the positioning reported it.
 */
class CurrentLocation(latLng: LatLng, level: Level, radius: Int) :
    LLLocation(latLng, level, radius, NavigationLogicKt.llCurrentLocationName())
