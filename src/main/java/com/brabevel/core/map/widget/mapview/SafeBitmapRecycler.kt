/*
 * Recycles tile bitmaps for the map canvas, skipping ones already recycled and logging instead of
 * failing on a NullPointerException.
 */
package com.brabevel.core.map.widget.mapview

import android.graphics.Bitmap

import com.brabevel.core.nativecore.wrappers.Plog

import com.qozix.tileview.graphics.BitmapRecycler

internal object SafeBitmapRecycler : BitmapRecycler {

    override fun recycleBitmap(bitmap: Bitmap) {
        try {
            if (!bitmap.isRecycled) {
                bitmap.recycle()
            }
        } catch (e: NullPointerException) {
            Plog.w("Bitmap is already recycled.")
        }
    }

}
