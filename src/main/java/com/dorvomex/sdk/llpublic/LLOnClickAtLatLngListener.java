/*
 * Single-method listener given the LLLatLng where a click happened.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnClickAtLatLngListener {
    void onClickAtLatLng(LLLatLng llLatLng);
}
