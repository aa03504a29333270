/*
 * Draws a filled circle centred on the view's pivot. Because onDraw halves it, the stored radius
 * acts as the diameter. PinView sets it to the same value as the animated accuracy circle and
 * toggles its visibility.
 */
package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brabevel.core.R;

public class StaticAccuracyCircleView extends View {

    private int radius;

    private final Paint paintStatic;

    public StaticAccuracyCircleView(Context context) {
        this(context, null);
    }

    public StaticAccuracyCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaticAccuracyCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int itemAccuracyCircleInvisibleColor = getResources().getColor(R.color.transparent_lighter_blue);
        paintStatic = new Paint();
        paintStatic.setColor(itemAccuracyCircleInvisibleColor);
        paintStatic.setStyle(Paint.Style.FILL);
    }

    public void updateAccuracyCircleRadius(int newRadius) {
        if(radius != newRadius) {
            // Capped at the view's width, which is 0 before layout. A value of 100 on a 400 px
            // wide view is stored as 100.
            radius = Math.min(newRadius, getWidth());
            invalidate();
        }
    }

    public void setPaintColor(int color) {
        paintStatic.setColor(color);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer halving: a stored 75 draws a radius of 37.
        canvas.drawCircle(getPivotX(), getPivotY(), radius / 2, paintStatic);

    }

    public void resetVariables() {
        setVisibility(INVISIBLE);
    }

    public void appear() {
        setVisibility(VISIBLE);
    }

    public void disappearFromView() {
        setVisibility(INVISIBLE);
    }
}
