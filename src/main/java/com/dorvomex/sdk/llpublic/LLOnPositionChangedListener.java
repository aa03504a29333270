/*
 * Single-method listener given the new LLLatLng position together with its LLLevel.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnPositionChangedListener {
    void onPositionChanged(LLLatLng llLatLng, LLLevel llLevel);
}
