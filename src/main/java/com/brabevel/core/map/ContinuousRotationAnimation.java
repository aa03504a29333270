/*
 * Rotation animation that records the angle it applies on each frame, so callers can read the
 * current heading while it runs.
 */
package com.brabevel.core.map;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.brabevel.core.util.TextBuilders;

/**
 * Modified implementation of {@link RotateAnimation} that provides
 * the current heading in degrees.
 */
public final class ContinuousRotationAnimation extends RotateAnimation {

    private float currentHeading;
    private final float mFromDegrees;
    private final float mToDegrees;
    private final float mPivotX;
    private final float mPivotY;

    public ContinuousRotationAnimation(float fromDegrees, float toDegrees, float pivotX, float pivotY) {
        super(fromDegrees, toDegrees, pivotX, pivotY);
        this.mFromDegrees = fromDegrees;
        this.mToDegrees = toDegrees;
        this.mPivotX = pivotX;
        this.mPivotY = pivotY;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        // TextBuilders.interpolate derives this frame's angle from both end angles and
        // interpolatedTime; storing it lets getCurrentHeading report the last applied angle, which
        // is 0 before the first frame.
        float degrees = TextBuilders.interpolate(mToDegrees, mFromDegrees, interpolatedTime, mFromDegrees);

        currentHeading = degrees;

        float scale = getScaleFactor();
        // A pivot of exactly (0, 0) rotates about the origin; any other pivot is multiplied by the
        // animation's scale factor first.
        if (this.mPivotX == 0.0f && this.mPivotY == 0.0f) {
            t.getMatrix().setRotate(degrees);
        } else {
            t.getMatrix().setRotate(degrees, this.mPivotX * scale, this.mPivotY * scale);
        }
    }

    public final float getCurrentHeading () {
        return currentHeading;
    }

}
