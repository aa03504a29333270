/* Stand-in for the tile-view library's bitmap recycler (com.qozix.tileview, not served here):
 * told when a tile bitmap is no longer drawn. */
package com.qozix.tileview.graphics;

import android.graphics.Bitmap;

public interface BitmapRecycler {
    void recycleBitmap(Bitmap bitmap);
}
