package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qozix.tileview.markers.MarkerLayout;

import com.brabevel.core.map.util.UnitUtil;
import com.brabevel.core.positioning.model.DisplayBeacon;

import java.util.Locale;

/**
 * Debug view showing a beacon as a tinted circle with its distance written in the middle.
 */
public class BeaconView extends RelativeLayout {

    private int color = Color.YELLOW;
    private float alpha = 0.02f;
    private int dp24;

    private Paint paint;
    private Paint textPaint;

    private DisplayBeacon beacon;

    /**
     * Constructor.
     *
     * @param context context of the view.
     */
    public BeaconView(Context context) {
        this(context, null);
    }

    /**
     * Constructor.
     *
     * @param context context of the view.
     * @param attrs attrs of the view.
     */
    public BeaconView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor.
     *
     * @param context context of the view.
     * @param attrs attrs of the view.
     * @param defStyleAttr default style attributes.
     */
    public BeaconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The size is 40 dp, not 24, whatever the field name says.
        dp24 = (int) UnitUtil.convertDpToPixel(40, context);

        paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        textPaint = new Paint();
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Text size is 40 raw pixels, so it does not scale with screen density.
        textPaint.setTextSize(40);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Layouts skip drawing by default; this turns drawing on so onDraw runs.
        setWillNotDraw(false);
        invalidate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Assumes b_2.a layout params from the parent; the -0.5 offsets centre the view on the
        // beacon point.
        MarkerLayout.LayoutParams layoutParams = (MarkerLayout.LayoutParams) getLayoutParams();
        layoutParams.height = dp24;
        layoutParams.width = dp24;
        layoutParams.anchorX = -.5f;
        layoutParams.anchorY = -.5f;
        setLayoutParams(layoutParams);
    }

    @Override
    public void onDraw(Canvas canvas) {

        if (beacon == null) {
            return;
        }

        int beaconCenterX = getWidth() / 2;
        int beaconCenterY = getHeight() / 2;

        // The colour is applied before the alpha, as setColor also sets alpha from the colour value.
        paint.setColor(color);
        paint.setAlpha((int) (alpha * 255));

        // Radius is half the width, so the circle fills the view's width.
        canvas.drawCircle(beaconCenterX, beaconCenterY, beaconCenterX, paint);

        // Uses the English locale so the decimal separator is always a dot, for example 1.50.
        String distanceText = String.format(Locale.ENGLISH, "%.2f", beacon.getDistance());
        canvas.drawText(distanceText, beaconCenterX, beaconCenterY, textPaint);

        super.onDraw(canvas);
    }

    /**
     * Sets the beacon to display, and its color.
     *
     * @param beacon beacon to display.
     * @param colorId color used to render the beacon circle.
     */
    public void setBeacon(DisplayBeacon beacon, int colorId) {
        this.beacon = beacon;
        this.color = colorId;
        invalidate();
    }
}
