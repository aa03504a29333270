package com.brabevel.core.map.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qozix.tileview.markers.MarkerLayout;

import com.brabevel.core.R;

/**
 * Relative layout holding one icon image, anchored so its bottom centre sits on the map point.
 */
public class PortalHighlightView extends RelativeLayout {

    private ImageView iconView;
    /**
     * Default anchor of -0.5 on both axes centres the view on its point.
     */
    private PointF anchorPoints = new PointF(-.5f, -.5f);

    public PortalHighlightView(Context context) {
        this(context, null);
    }

    public PortalHighlightView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortalHighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        // Starts with the generic icon so the view shows something before a portal image is set.
        setIconView(R.drawable.icon_generic, context, layoutParams, VISIBLE);

        addView(iconView);
    }

    /**
     * Returns the horizontal anchor point of this view.
     * @return the x anchor point.
     */
    public float getAnchorPointX() {
        return anchorPoints.x;
    }

    /**
     * Returns the vertical anchor point of this view.
     * @return the y anchor point.
     */
    public float getAnchorPointY() {
        return anchorPoints.y;
    }

    /**
     * Returns the icon's hit rectangle, offset by this view's position.
     *
     * @return the icon's rect in this view's parent.
     */
    public Rect getIconHitRect() {
        // Hit rect is relative to this view, so it is offset by this view's position to get parent
        // coordinates.
        Rect rect = new Rect();
        iconView.getHitRect(rect);
        rect.offset(getLeft(), getTop());
        return rect;
    }

    /**
     * The pivot point is at the horizontal center of this view and at the bottom of the icon,
     * in the parent's coordinates.
     * @return the pivot point.
     */
    public Point getPivotPoint() {
        // Pivot is the horizontal centre at the icon's bottom edge, where the portal point sits.
        int pivotX = getLeft() + getWidth() / 2;
        int pivotY = getTop() + iconView.getHeight();
        return new Point(pivotX, pivotY);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Assumes the parent supplies b_2.a layout params; any other parent makes this cast throw.
        MarkerLayout.LayoutParams layoutParams = (MarkerLayout.LayoutParams) getLayoutParams();
        int iconViewHeight = iconView.getMeasuredHeight();
        int totalViewHeight = getMeasuredHeight();
        layoutParams.anchorX = -.5f;
        // Vertical offset is minus the icon's share of the total height, so the icon's bottom
        // lands on the point. For example, a 40 px icon in an 80 px view gives -0.5. A measured
        // height of 0 divides by zero and gives a non-finite value.
        layoutParams.anchorY = -((float) iconViewHeight / (float) totalViewHeight);
    }

    public void setAnchorPoints(float x, float y) {
        anchorPoints.set(x,y);
    }

    /**
     * Only the existing icon params are resized, so their layout rules are kept.
     */
    public void setIconDimensions(int width, int height) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        iconView.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the icon view but does not add it; the constructor calls addView afterwards.
     */
    public void setIconView(int iconId, Context context, RelativeLayout.LayoutParams layoutParams, int visibility) {
        iconView = new ImageView(context);
        iconView.setVisibility(visibility);
        iconView.setId(View.generateViewId());
        iconView.setLayoutParams(layoutParams);
        iconView.setImageResource(iconId);
    }

    public void setIconViewImage(int resourceId) {
        // Resource id 0 is ignored and the current image is kept.
        if (resourceId != 0) {
            iconView.setImageResource(resourceId);
        }
    }
}
