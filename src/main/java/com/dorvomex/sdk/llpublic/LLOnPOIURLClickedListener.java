/*
 * Single-method listener given the clicked URL as a plain string.
 */
package com.dorvomex.sdk.llpublic;

public interface LLOnPOIURLClickedListener {
    void onPOIURLClicked(String urlStr);
}
