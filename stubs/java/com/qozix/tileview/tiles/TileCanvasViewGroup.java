/* Stand-in for the tile-view library's tile layer (com.qozix.tileview, not served here): written
 * from the positioning SDK's map canvas. Draws its background (the whole map image) stretched over
 * the content, then the tiles of the current detail level that lie in the visible part, each
 * fetched once from the bitmap source. */
package com.qozix.tileview.tiles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.qozix.tileview.detail.DetailLevel;
import com.qozix.tileview.graphics.BitmapRecycler;
import com.qozix.tileview.graphics.BitmapSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class TileCanvasViewGroup extends ViewGroup {

    public static final int TILE_SIZE = 256;

    /** The tiles of the current level that lie in the visible part. */
    public final Set<TileCoordinates> tilesInViewport = new HashSet<>();

    /** The tiles fetched so far, with their bitmaps (null: the source had none). */
    public final Map<TileCoordinates, Bitmap> drawnTiles = new HashMap<>();

    private BitmapSource bitmapSource;
    private BitmapRecycler bitmapRecycler;
    private DetailLevel detailLevel;
    private float scale = 1f;
    private boolean cancelled;
    private final Rect viewport = new Rect();

    public TileCanvasViewGroup(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setBitmapSource(BitmapSource source) { bitmapSource = source; }

    public void setBitmapRecycler(BitmapRecycler recycler) { bitmapRecycler = recycler; }

    public void setScale(float newScale) {
        scale = newScale;
        invalidate();
    }

    /** Stops fetching until the next updateTileSet; the tiles fetched so far stay. */
    public void cancelRender() { cancelled = true; }

    /** Takes the level and the visible part (content pixels at the current scale) and fetches what is missing. */
    public void updateTileSet(DetailLevel level, Rect visible) {
        viewport.set(visible);
        updateTileSet(level);
    }

    public void updateTileSet(DetailLevel level) {
        cancelled = false;
        if (level != detailLevel) {
            clearTiles();
            detailLevel = level;
        }
        tilesInViewport.clear();
        if (level == null || bitmapSource == null || viewport.isEmpty()) {
            invalidate();
            return;
        }
        float toLevel = level.scale / scale; // current-scale pixels -> level pixels
        int left = (int) (viewport.left * toLevel) / TILE_SIZE, top = (int) (viewport.top * toLevel) / TILE_SIZE;
        int right = (int) Math.ceil(viewport.right * toLevel / TILE_SIZE), bottom = (int) Math.ceil(viewport.bottom * toLevel / TILE_SIZE);
        for (int row = top; row < bottom; row++) {
            for (int column = left; column < right; column++) {
                TileCoordinates tile = new TileCoordinates(column, row, level.data);
                tilesInViewport.add(tile);
                if (!cancelled && !drawnTiles.containsKey(tile)) {
                    // This stub asks the source for each bitmap at once, on the calling thread,
                    // unlike the tile-view library, which renders tiles on background threads.
                    drawnTiles.put(tile, bitmapSource.getBitmap(tile, getContext()));
                }
            }
        }
        invalidate();
    }

    private void clearTiles() {
        for (Bitmap bitmap : drawnTiles.values()) {
            if (bitmap != null && bitmapRecycler != null) bitmapRecycler.recycleBitmap(bitmap);
        }
        drawnTiles.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (detailLevel == null) return;
        float toScreen = scale / detailLevel.scale;
        RectF target = new RectF();
        for (TileCoordinates tile : tilesInViewport) {
            Bitmap bitmap = drawnTiles.get(tile);
            if (bitmap == null || bitmap.isRecycled()) continue;
            target.set(tile.x * TILE_SIZE * toScreen, tile.y * TILE_SIZE * toScreen,
                    (tile.x + 1) * TILE_SIZE * toScreen, (tile.y + 1) * TILE_SIZE * toScreen);
            canvas.drawBitmap(bitmap, null, target, null);
        }
    }
}
