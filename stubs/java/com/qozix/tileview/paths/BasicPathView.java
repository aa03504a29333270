/* Stand-in for the tile-view library's path layer (com.qozix.tileview, not served here): written
 * from the positioning SDK's map views. Draws each path's point pairs (content pixels at scale 1)
 * as lines with its paint, at the current scale. */
package com.qozix.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BasicPathView extends View {

    /** One drawable path: segments (x1, y1, x2, y2, ...) in each array, drawn with the paint. */
    public static class DrawablePath {

        public Paint paint;

        public List<float[]> paths;

        /** Which way the path runs along its points: 1 forwards, -1 backwards. */
        public int direction = 1;
    }

    public final List<DrawablePath> paths = new ArrayList<>();

    private float scale = 1f;

    public BasicPathView(Context context) {
        super(context);
    }

    public void setScale(float newScale) {
        scale = newScale;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale);
        for (DrawablePath path : paths) {
            if (path.paths == null || path.paint == null) continue;
            for (float[] points : path.paths) {
                if (points != null) canvas.drawLines(points, path.paint);
            }
        }
        canvas.restore();
    }
}
