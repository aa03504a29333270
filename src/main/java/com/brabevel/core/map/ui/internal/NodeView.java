/*
 * Small fixed-size dot: measuring ignores the parent's constraints and always reports 10 by 10 px,
 * and drawing fills a circle centred in that square using a default Paint.
 */
package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NodeView extends View {

    private int height;
    private Paint paint;
    private int width;

    public NodeView(Context context) {
        this(context, null);
    }

    public NodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Integer halves of the stored 10 px size give centre (5, 5) and radius 5, so the circle
        // touches all four edges.
        canvas.drawCircle(this.width / 2, this.height / 2, this.width / 2, this.paint);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.width = 10;
        this.height = 10;
        setMeasuredDimension(this.width, this.height);
    }
}
