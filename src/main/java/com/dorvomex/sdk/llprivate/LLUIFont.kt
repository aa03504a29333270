/*
 * Pairs an Android Typeface with a float text size, compared by value.
 */
package com.dorvomex.sdk.llprivate

import android.graphics.Typeface

data class LLUIFont(val typeface: Typeface, val textSizeSP: Float)
