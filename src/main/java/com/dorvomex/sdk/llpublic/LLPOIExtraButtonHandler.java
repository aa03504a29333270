/*
 * Hooks supplied by the app and stored in LLDependencyInjector. For a given venue and POI they
 * decide whether an extra button appears, and supply its icon, label and click action.
 */
package com.dorvomex.sdk.llpublic;

import android.graphics.drawable.Drawable;

public interface LLPOIExtraButtonHandler {
    boolean doShowExtraButtonForPOI(LLVenue venue, LLPOI poi);

    Drawable getExtraButtonIconForPOI(LLVenue venue, LLPOI poi);

    String getExtraButtonLabelForPOI(LLVenue venue, LLPOI poi);

    void onExtraButtonClickedListener(LLVenue venue, LLPOI poi);
}
