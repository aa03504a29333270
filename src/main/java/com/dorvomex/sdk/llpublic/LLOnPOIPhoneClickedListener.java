/*
 * Single-method listener given the clicked phone number as a plain string.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnPOIPhoneClickedListener {
    void onPOIPhoneClicked(String phoneNumberStr);
}
