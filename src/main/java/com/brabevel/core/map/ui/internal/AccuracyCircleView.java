/*
 * Translucent light-blue disc drawn around the view's pivot point, pulsing with R.anim.pulse while
 * shown. appear and disappearFromView pair visibility with starting or clearing that animation.
 */
package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.brabevel.core.R;

import androidx.core.content.ContextCompat;

public class AccuracyCircleView extends View {
    private final Animation pulseAnimation;
    private final Paint paint;

    private int radius;

    public AccuracyCircleView(Context context) {
        this(context, null);
    }

    public AccuracyCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AccuracyCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        pulseAnimation = AnimationUtils.loadAnimation(context, R.anim.pulse);

        int paintColor = ContextCompat.getColor(context, R.color.transparent_light_blue);
        paint = new Paint();
        paint.setColor(paintColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void appear() {
        setVisibility(VISIBLE);
        startAnimation();
    }

    public void disappearFromView() {
        clearAnimation();
        setVisibility(INVISIBLE);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float pivotX = getPivotX();
        float pivotY = getPivotY();
        // The stored radius is halved here, so a value of 100 draws a circle of radius 50; with
        // the width cap, the disc's diameter never exceeds the view width.
        canvas.drawCircle(pivotX, pivotY, radius / 2, paint);
    }

    public void resetVariables() {
        setVisibility(INVISIBLE);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void startAnimation() {
        startAnimation(pulseAnimation);
    }

    public void stopAnimation() {
        clearAnimation();
    }

    /**
     * The comparison uses the requested value, but the stored one is capped to getWidth. A request
     * above the width is stored as the width, and before layout, when the width is 0, any radius
     * becomes 0.
     */
    public void updateAccuracyCircleRadius(int radius) {
        if (radius != this.radius) {
            this.radius = Math.min(radius, getWidth());
            invalidate();
        }
    }
}
