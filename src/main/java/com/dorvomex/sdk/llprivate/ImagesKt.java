/*
 * Builds POI image URLs: a name that already passes LLUtilKt.isURLValid is returned unchanged;
 * otherwise it is appended to an image host path, optionally through a resizing path keyed by
 * account ID and size.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llpublic.LLConfiguration;

import kotlin.jvm.internal.Intrinsics;

public final class ImagesKt {
    private static final String IMG_URL = "https://img.mapsdk.example/poi/";
    private static final String RESIZE_IMG_URL = "https://img.mapsdk.example/resize/";
    public static final String getImageURL(String imageName) {
        Intrinsics.checkNotNullParameter(imageName, "imageName");
        return !LLUtilKt.isURLValid(imageName) ? "https://img.mapsdk.example/poi/" + imageName : imageName;
    }
    public static final String getImageURLForWidthAndHeight(String imageName, int width, int height) {
        Intrinsics.checkNotNullParameter(imageName, "imageName");
        // For name "a.png", width 100, height 50 and account ID "acct", the path after the resize
        // prefix is "acct/100x50/poi/a.png".
        return !LLUtilKt.isURLValid(imageName) ? "https://img.mapsdk.example/resize/" + (Object) LLConfiguration.Companion.getSingleton().getAccountID() + '/' + width + 'x' + height + "/poi/" + imageName : imageName;
    }

    public static final String getImageURLForWidthAndHeightWithCenterCrop(String imageName, int width, int height) {
        Intrinsics.checkNotNullParameter(imageName, "imageName");
        // Same as the plain resize form, except "cc" follows the size, e.g. "100x50cc/poi/a.png".
        return !LLUtilKt.isURLValid(imageName) ? "https://img.mapsdk.example/resize/" + (Object) LLConfiguration.Companion.getSingleton().getAccountID() + '/' + width + 'x' + height + "cc/poi/" + imageName : imageName;
    }

}
