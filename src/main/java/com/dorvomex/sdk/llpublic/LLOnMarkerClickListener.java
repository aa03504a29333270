/*
 * Single-method listener told the string ID of the marker that was clicked.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnMarkerClickListener {
    void onMarkerClick(String markerID);
}
