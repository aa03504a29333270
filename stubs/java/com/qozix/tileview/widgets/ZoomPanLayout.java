/* Stand-in for the tile-view library's zoom and pan layout (com.qozix.tileview, not served here):
 * written from the positioning SDK's map canvas, only the members it calls. A ViewGroup whose
 * children are laid out at the content size times the scale; it pans (scroll) and zooms (scale)
 * with touch gestures or calls. */
package com.qozix.tileview.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

public class ZoomPanLayout extends ViewGroup implements GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener {

    /** How the smallest scale is chosen: the content fills the view, fits in it, or no bound. */
    public enum MinimumScaleMode { FILL, FIT, NONE }

    private int baseWidth, baseHeight;
    private float scale = 1f, minScale = 0f, maxScale = 1f;
    private MinimumScaleMode minimumScaleMode = MinimumScaleMode.FILL;
    private boolean transitionsEnabled = true;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        setClipChildren(false);
        gestureDetector = new GestureDetector(context, this);
        gestureDetector.setOnDoubleTapListener(this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
        requestLayout();
    }

    public int getBaseWidth() { return baseWidth; }

    public int getBaseHeight() { return baseHeight; }

    public int getScaledWidth() { return (int) (baseWidth * scale); }

    public int getScaledHeight() { return (int) (baseHeight * scale); }

    public float getScale() { return scale; }

    public void setScale(float newScale) {
        float clamped = Math.max(getEffectiveMinScale(), Math.min(maxScale, newScale));
        if (clamped != scale) {
            scale = clamped;
            onScaleApplied(scale);
            requestLayout();
            constrainScroll();
        }
    }

    /** Called after each change of scale. */
    protected void onScaleApplied(float newScale) {
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    /** The smallest scale allowed now: the lower limit, raised so the content fits or fills the view. */
    public float getEffectiveMinScale() {
        if (baseWidth <= 0 || baseHeight <= 0 || getWidth() <= 0 || getHeight() <= 0
                || minimumScaleMode == MinimumScaleMode.NONE) {
            return minScale;
        }
        float byWidth = (float) getWidth() / baseWidth, byHeight = (float) getHeight() / baseHeight;
        float bound = minimumScaleMode == MinimumScaleMode.FIT ? Math.min(byWidth, byHeight) : Math.max(byWidth, byHeight);
        return Math.min(maxScale, Math.max(minScale, bound));
    }

    public void setTransitionsEnabled(boolean enabled) { transitionsEnabled = enabled; }

    /** Left and top margins of the content when it is smaller than the view (it is centred). */
    public int getOffsetX() { return Math.max(0, (getWidth() - getScaledWidth()) / 2); }

    public int getOffsetY() { return Math.max(0, (getHeight() - getScaledHeight()) / 2); }

    public int getHalfWidth() { return getWidth() / 2; }

    public int getHalfHeight() { return getHeight() / 2; }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getScaledWidth() - getWidth())),
                Math.max(0, Math.min(y, getScaledHeight() - getHeight())));
    }

    private void constrainScroll() { scrollTo(getScrollX(), getScrollY()); }

    /** Scrolls so the content pixel (x, y) at the current scale is in the middle of the view. */
    public void scrollToAndCenter(int x, int y) { scrollTo(x - getHalfWidth(), y - getHalfHeight()); }

    /** As scrollToAndCenter; moves at once (the stand-in does not animate). */
    public void slideToAndCenter(int x, int y) { scrollToAndCenter(x, y); }

    /** Scales about the middle of the view. */
    public void smoothScaleFromCenter(float newScale) { scaleAbout(newScale, getHalfWidth(), getHalfHeight()); }

    private void scaleAbout(float newScale, float focusX, float focusY) {
        float old = scale;
        float contentX = (getScrollX() + focusX - getOffsetX()) / old, contentY = (getScrollY() + focusY - getOffsetY()) / old;
        setScale(newScale);
        scrollTo((int) (contentX * scale - focusX), (int) (contentY * scale - focusY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = getScaledWidth(), h = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getOffsetX(), y = getOffsetY();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
        if (changed) {
            setScale(scale);
            constrainScroll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean scaled = scaleGestureDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || scaled || super.onTouchEvent(event);
    }

    @Override public boolean onDown(MotionEvent e) { return true; }

    @Override public void onShowPress(MotionEvent e) { }

    @Override public boolean onSingleTapUp(MotionEvent e) { return false; }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        scrollBy((int) distanceX, (int) distanceY);
        return true;
    }

    @Override public void onLongPress(MotionEvent e) { }

    /**
     * Flings do nothing in this stub, unlike the tile-view library, which keeps the content
     * gliding after a fling.
     */
    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }

    @Override public boolean onSingleTapConfirmed(MotionEvent event) { return true; }

    /** Doubles the scale about the tapped point. */
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        // This stub applies the doubled scale at once, unlike the tile-view library, which
        // animates a double-tap zoom.
        scaleAbout(scale * 2, event.getX(), event.getY());
        return true;
    }

    @Override public boolean onDoubleTapEvent(MotionEvent e) { return false; }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        scaleAbout(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
        return true;
    }

    @Override public boolean onScaleBegin(ScaleGestureDetector detector) { return true; }

    @Override public void onScaleEnd(ScaleGestureDetector detector) { }
}
