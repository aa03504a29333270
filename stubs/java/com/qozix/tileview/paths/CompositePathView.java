/* Stand-in for the tile-view library's layer of drawn android.graphics.Path outlines
 * (com.qozix.tileview, not served here): each path (content pixels at scale 1) with its paint. */
package com.qozix.tileview.paths;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CompositePathView extends View {

    public final List<Pair<Path, Paint>> paths = new ArrayList<>();

    private float scale = 1f;

    public CompositePathView(Context context) {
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
        for (Pair<Path, Paint> path : paths) canvas.drawPath(path.first, path.second);
        canvas.restore();
    }
}
