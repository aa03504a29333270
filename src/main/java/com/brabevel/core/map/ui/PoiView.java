package com.brabevel.core.map.ui;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qozix.tileview.markers.MarkerLayout;

import com.brabevel.core.R;

/**
 * Android View for drawing Poi items on the map
 */
public class PoiView extends RelativeLayout {

    /**
     * Icon sits to the right of the left label; the bottom label goes below it and the right label
     * to its right.
     */
    private ImageView iconView;

    private LabelLocation labelLocation = LabelLocation.none;

    /**
     * Stored and returned by the getters, but onMeasure sets the layout anchors on its own.
     */
    private PointF anchorPoints = new PointF(-0.5f, -0.5f);

    public boolean iconVisible = false;

    public boolean labelVisible = false;

    private TextView leftLabel;
    private TextView bottomLabel;
    private TextView rightLabel;

    /**
     * Possible locations of a label relative to the icon
     */
    public enum LabelLocation {
        bottom,
        left,
        right,
        none
    }

    public PoiView(Context context) {
        this(context, null);
    }

    public PoiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PoiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Each label is capped at 9 ems and two lines with an end ellipsis, and starts invisible.
        leftLabel = new TextView(context);
        leftLabel.setMaxEms(9);
        leftLabel.setMaxLines(2);
        leftLabel.setEllipsize(TextUtils.TruncateAt.END);
        leftLabel.setVisibility(View.INVISIBLE);
        // A generated id is needed so the icon can be placed RIGHT_OF this label.
        leftLabel.setId(View.generateViewId());
        leftLabel.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
        RelativeLayout.LayoutParams leftLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // In RelativeLayout, -1 is the value that turns a verb rule like ALIGN_PARENT_TOP on.
        leftLayoutParams.addRule(ALIGN_PARENT_TOP, -1);
        leftLabel.setLayoutParams(leftLayoutParams);
        addView(leftLabel);
        RelativeLayout.LayoutParams iconParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RIGHT_OF, leftLabel.getId());
        // The icon is created before the bottom and right labels because their rules refer to its
        // id.
        setIconView(R.drawable.ic_map_marker, context, iconParams, View.INVISIBLE);
        addView(iconView);

        bottomLabel = new TextView(context);
        bottomLabel.setVisibility(View.INVISIBLE);
        bottomLabel.setMaxEms(9);
        bottomLabel.setMaxLines(2);
        bottomLabel.setEllipsize(TextUtils.TruncateAt.END);
        bottomLabel.setId(View.generateViewId());
        RelativeLayout.LayoutParams bottomLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(CENTER_HORIZONTAL, -1);
        bottomLayoutParams.addRule(BELOW, iconView.getId());
        bottomLabel.setLayoutParams(bottomLayoutParams);

        addView(bottomLabel);

        rightLabel = new TextView(context);
        rightLabel.setVisibility(View.INVISIBLE);
        rightLabel.setMaxEms(9);
        rightLabel.setMaxLines(2);
        rightLabel.setEllipsize(TextUtils.TruncateAt.END);
        rightLabel.setId(View.generateViewId());
        RelativeLayout.LayoutParams rightLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        rightLayoutParams.addRule(ALIGN_PARENT_TOP, -1);
        rightLayoutParams.addRule(RIGHT_OF, iconView.getId());
        rightLabel.setLayoutParams(rightLayoutParams);
        addView(rightLabel);
    }

    /**
     * Creates the icon view with the given drawable, layout params and visibility
     */
    private void setIconView(int drawableResId, Context context, RelativeLayout.LayoutParams params, int visibility) {
        iconView = new ImageView(context);
        // Fixed content description for the icon view.
        iconView.setContentDescription("PoiView$IconView");
        iconView.setVisibility(visibility);
        iconView.setId(View.generateViewId());
        iconView.setLayoutParams(params);
        iconView.setImageResource(drawableResId);
    }

    /**
     * @return Anchor point X of the view.
     */
    public float getAnchorPointX() {
        return anchorPoints.x;
    }

    /**
     * @return Anchor point Y of the view.
     */
    public float getAnchorPointY() {
        return anchorPoints.y;
    }

    /**
     * Icon view for showing the icon of the corresponding Poi
     *
     * @return Icon view of this object.
     */
    public ImageView getIconView() {
        return iconView;
    }

    /**
     * Returns a {@link Rect} object with the specified dimensions of the given LabelLocation.
     *
     * @param labelLocation a target label location
     * @return Dimensions of the label location as {@link Rect}
     */
    public Rect getLabelHitRect(LabelLocation labelLocation) {

        final Rect rect = new Rect();

        // A null return for LabelLocation.none throws a NullPointerException here.
        getLabelView(labelLocation).getHitRect(rect);

        // Convert to parent coordinates
        rect.offset(getLeft(), getTop());

        return rect;
    }

    public LabelLocation getLabelLocation() {
        return labelLocation;
    }

    /**
     * Get the current label view of the corresponding Poi
     *
     * @return current label view
     */
    public TextView getLabelView() {
        return getLabelView(labelLocation);
    }

    /**
     * Get a label view of the corresponding Poi according to the parameter.
     *
     * @param labelLocation a target label location
     * @return selected label view
     */
    public TextView getLabelView(LabelLocation labelLocation) {
        switch (labelLocation) {
            case bottom:
                return bottomLabel;

            case left:
                return leftLabel;

            case right:
                return rightLabel;

            default:
                return null;
        }
    }

    /**
     * Horizontal center of this view and bottom of the icon view, in parent coordinates.
     *
     * @return Horizontal center and icon bottom
     */
    public Point getPivotPoint() {
        int pointX = getLeft() + getWidth() / 2;
        // Assumes the icon sits at the top of this view, so its height marks the icon's bottom
        // edge.
        int pointY = getTop() + iconView.getHeight();
        return new Point(pointX, pointY);
    }

    public Rect getIconHitRect() {
        final Rect rect = new Rect();
        iconView.getHitRect(rect);
        rect.offset(this.getLeft(), this.getTop());
        return rect;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Translate so we get the drawable bottom center at anchor coordinates
        // Not the whole PoiView where labels might be
        MarkerLayout.LayoutParams layoutParams = (MarkerLayout.LayoutParams) getLayoutParams();
        final int iconHeight = iconView.getMeasuredHeight();
        final int totalHeight = this.getMeasuredHeight();
        float anchorX = -0.5f;
        layoutParams.anchorX = anchorX;
        // Anchors at the icon bottom: an icon 40 tall in a view 60 tall gives anchorY -0.667, so
        // two thirds of the height sits above the point.
        layoutParams.anchorY = -(float) iconHeight / totalHeight;
    }

    /**
     * Set anchor points of the corresponding Poi
     *
     * @param anchorX point X of the corresponding Poi
     * @param anchorY point Y of the corresponding Poi
     */
    public void setAnchorPoints(final float anchorX, final float anchorY) {
        anchorPoints.set(anchorX, anchorY);
    }

    /**
     * Set icon dimensions of the corresponding Poi
     *
     * @param width  target icon width
     * @param height target icon height
     */
    public void setIconDimensions(int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
        params.width = width;
        params.height = height;
        iconView.setLayoutParams(params);
    }

    /**
     * Set iconView invisible
     */
    public void setIconInvisible() {
        iconVisible = false;
        iconView.setVisibility(View.INVISIBLE);
        // Hiding the icon also hides the whole view and any label.
        setVisibility(View.INVISIBLE);
        setLabelInvisible();
    }

    /**
     * Set iconView
     */
    public void setIconView(ImageView iconView) {
        // Only swaps the field; the replacement is not added to the layout, and label positions
        // still refer to the old icon's id.
        this.iconView = iconView;
    }

    /**
     * Set the image of the corresponding Poi using a drawable resource
     *
     * @param drawableResId target drawable resource
     */
    public void setIconViewImage(int drawableResId) {
        // A resource id of 0 is ignored, so the current image stays.
        if (drawableResId != 0) {
            iconView.setImageResource(drawableResId);
        }
    }

    /**
     * Set iconView visible
     */
    public void setIconVisible() {
        iconVisible = true;
        iconView.setVisibility(View.VISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * Set label view invisible
     */
    public void setLabelInvisible() {
        // If labelVisible is true while labelLocation is none, getLabelView returns null and every
        // label is hidden, since setLabelVisible(none) leaves an earlier label shown.
        if (labelVisible) {
            labelVisible = false;
            TextView labelView = getLabelView();
            if (labelView != null) {
                labelView.setVisibility(View.INVISIBLE);
            } else {
                bottomLabel.setVisibility(View.INVISIBLE);
                leftLabel.setVisibility(View.INVISIBLE);
                rightLabel.setVisibility(View.INVISIBLE);
            }
            labelLocation = LabelLocation.none;
        }
    }

    /**
     * Set label text of the corresponding Poi
     *
     * @param label target label text
     */
    public void setLabelText(String label) {
        // Every label gets the same text, so switching location needs no new text.
        bottomLabel.setText(label);
        leftLabel.setText(label);
        rightLabel.setText(label);
    }

    /**
     * Show the corresponding Poi label at the provided label location. Only one location of available locations can be visible at a time.
     *
     * @param labelLocation target label location
     */
    public void setLabelVisible(LabelLocation labelLocation) {
        // Passing none sets the flag but changes no label, leaving any already visible label
        // shown.
        labelVisible = true;

        switch (labelLocation) {
            case bottom:
                bottomLabel.setVisibility(View.VISIBLE);
                rightLabel.setVisibility(View.INVISIBLE);
                leftLabel.setVisibility(View.INVISIBLE);
                break;

            case left:
                leftLabel.setVisibility(View.VISIBLE);
                rightLabel.setVisibility(View.INVISIBLE);
                bottomLabel.setVisibility(View.INVISIBLE);
                break;

            case right:
                rightLabel.setVisibility(View.VISIBLE);
                bottomLabel.setVisibility(View.INVISIBLE);
                leftLabel.setVisibility(View.INVISIBLE);

                break;
        }
        this.labelLocation = labelLocation;
    }
}
