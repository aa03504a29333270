/*
 * Converts between density-independent pixels and physical pixels using a dots-per-inch density,
 * given directly or read from a Context's display metrics; for example, 10 dp at 320 dpi gives 10
 * × (320 / 160) = 20 px.
 */
package com.brabevel.core.map.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class UnitUtil {

    public static float convertDpToPixel(float dp, float densityDpi){
        return dp * (densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertDpToPixel(float dp, Context context){
        return convertDpToPixel(dp, context.getResources().getDisplayMetrics().densityDpi);
    }

    public static float convertPixelsToDp(float px, float densityDpi){
        return px / (densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context){
        return convertPixelsToDp(px, context.getResources().getDisplayMetrics().densityDpi);
    }
}
