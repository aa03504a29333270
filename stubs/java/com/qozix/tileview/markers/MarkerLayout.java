/* Stand-in for the tile-view library's marker layer (com.qozix.tileview, not served here): written
 * from the positioning SDK's map views. Places each child at its content pixel (at scale 1) times
 * the scale, shifted by its anchor times its size (-0.5, -0.5 centres it). */
package com.qozix.tileview.markers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MarkerLayout extends ViewGroup {

    public static class LayoutParams extends ViewGroup.LayoutParams {

        /** The marker's point in content pixels at scale 1. */
        public int x, y;

        /** Offsets in fractions of the marker's width and height. */
        public float anchorX, anchorY;

        public LayoutParams(int width, int height, int x, int y, float anchorX, float anchorY) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }

    private float scale = 1f;

    public MarkerLayout(Context context) {
        super(context);
        setClipChildren(false);
    }

    public void setScale(float newScale) {
        scale = newScale;
        requestLayout();
    }

    public View addMarker(View view, int x, int y, float anchorX, float anchorY) {
        ViewGroup.LayoutParams given = view.getLayoutParams();
        int w = given != null ? given.width : LayoutParams.WRAP_CONTENT, h = given != null ? given.height : LayoutParams.WRAP_CONTENT;
        addView(view, new LayoutParams(w, h, x, y, anchorX, anchorY));
        return view;
    }

    public void moveMarker(View view, int x, int y) {
        if (view.getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) view.getLayoutParams();
            params.x = x;
            params.y = y;
            view.setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams p = child.getLayoutParams();
            if (p.width >= 0 || p.height >= 0) {
                child.measure(p.width >= 0 ? MeasureSpec.makeMeasureSpec(p.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        p.height >= 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) continue;
            LayoutParams p = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            int left = (int) (p.x * scale + p.anchorX * w), top = (int) (p.y * scale + p.anchorY * h);
            child.layout(left, top, left + w, top + h);
        }
    }
}
