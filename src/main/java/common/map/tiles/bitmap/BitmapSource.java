package common.map.tiles.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import common.map.tiles.grid.TileCoordinates;

/**
 * Gives the bitmap of one map tile.
 */
public interface BitmapSource {
    Bitmap getBitmap(TileCoordinates tileCoordinates, Context context);
}
