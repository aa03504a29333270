/* Stand-in for the tile-view library's tile bitmap source (com.qozix.tileview, not served here):
 * gives the bitmap of one map tile. */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.TileCoordinates;

public interface BitmapSource {
    Bitmap getBitmap(TileCoordinates tileCoordinates, Context context);
}
