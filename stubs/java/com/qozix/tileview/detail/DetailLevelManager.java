/* Stand-in for the tile-view library's detail-level manager (com.qozix.tileview, not served here):
 * written from the positioning SDK's map canvas. Holds the content size, the scale, the visible
 * part of the content, the detail levels and picks the one for the current scale. */
package com.qozix.tileview.detail;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class DetailLevelManager {

    /** Told of each change of scale. */
    public interface Listener {
        void onScaleChanged(float scale);
    }

    public final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    /** The detail levels, in the order added. */
    public final List<DetailLevel> detailLevels = new ArrayList<>();

    /** The level chosen for the current scale (null before one is added). */
    public DetailLevel currentDetailLevel;

    public int contentWidth, contentHeight;

    public float scale = 1f;

    /** The visible part of the content, in pixels at the current scale. */
    public final Rect drawScreenRect = new Rect();

    public void setSize(int width, int height) {
        contentWidth = width;
        contentHeight = height;
    }

    public void setScale(float newScale) {
        scale = newScale;
        update();
        for (Listener listener : listeners) {
            listener.onScaleChanged(newScale);
        }
    }

    public void addDetailLevel(float levelScale, Object data) {
        detailLevels.add(new DetailLevel(levelScale, data));
        update();
    }

    /** Forgets the chosen level, so the next update chooses again. */
    public void resetCurrentDetailLevel() {
        currentDetailLevel = null;
        update();
    }

    /** Chooses the smallest level at least as large as the scale, or else the largest. */
    public void update() {
        DetailLevel best = null;
        for (DetailLevel level : detailLevels) {
            boolean fits = level.scale >= scale;
            if (best == null
                    || (fits && (best.scale < scale || level.scale < best.scale))
                    || (!fits && best.scale < scale && level.scale > best.scale)) {
                best = level;
            }
        }
        currentDetailLevel = best;
    }
}
