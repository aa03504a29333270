/*
 * Draws the position marker as stacked layers in a FrameLayout: hugging arms at the back, then a
 * static and an animated accuracy circle, then the pin icon on top. updateOrientationAndAccuracy
 * is the per-fix entry point. It first brings the marker back from a faded or disappeared state
 * and sizes both circles from accuracy and a speed threshold. Then, when headings are enabled, it
 * toggles the hugging arms on convergence changes and animates the pin toward the new heading.
 * fadeTo and disappearFromView move the marker into inactive states that the next update reverses.
 */
package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.R;
import com.brabevel.core.map.ContinuousRotationAnimation;
import com.brabevel.core.map.interfaces.PinEvents;
import com.brabevel.core.map.util.UnitUtil;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.positioning.model.PositioningTypes;

import androidx.core.content.ContextCompat;

import java.util.concurrent.atomic.AtomicBoolean;

public class PinView extends FrameLayout implements PinEvents {

    public static final int DEFAULT_SIZE = 40;
    private boolean shouldShowPinHeading = true;
    /**
     * Last convergence seen. It only changes through compareAndSet, so the arms' visibility
     * changes once per transition.
     */
    private AtomicBoolean converged = new AtomicBoolean(false);
    private StaticAccuracyCircleView staticAccuracyCircleView;
    /**
     * Starts as DISAPPEARED, so the first update runs the full restore path, including
     * setVisibility.
     */
    private InactivityState state = InactivityState.DISAPPEARED;
    private AccuracyCircleView accuracyCircle;
    private float lastPinHeading = 0f;
    private ImageView iconView;
    /**
     * Stops startAnimatingAccuracy from restarting the circle animation. Fading and resetting
     * clear it.
     */
    private AtomicBoolean isAnimating = new AtomicBoolean(false);

    private int iconSize;
    private int minAccuracyScreenSize;
    private int maxAccuracyScreenSize;
    public static final int ROTATION_DURATION = 500;

    private final HuggingArmsView huggingArmsView;

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Sizes derive from the icon. If 40 dp converts to 80 px, the accuracy range is 120 to 400
        // px, and both circle views are laid out at the 400 px maximum.
        iconSize = Math.round(UnitUtil.convertDpToPixel(DEFAULT_SIZE, getContext()));
        minAccuracyScreenSize = (int) (iconSize * 1.5f);
        maxAccuracyScreenSize = iconSize * 5;
        int accuracyCircleColor = ContextCompat.getColor
            (context, R.color.transparent_lighter_blue);

        huggingArmsView = new HuggingArmsView(context);
        addHuggingArmsView();

        staticAccuracyCircleView = new StaticAccuracyCircleView(context);
        staticAccuracyCircleView.setId(View.generateViewId());
        FrameLayout.LayoutParams staticParams =
            new FrameLayout.LayoutParams(maxAccuracyScreenSize,
                maxAccuracyScreenSize);
        staticParams.gravity = Gravity.CENTER;
        staticAccuracyCircleView.setLayoutParams(staticParams);
        staticAccuracyCircleView.setVisibility(VISIBLE);
        staticAccuracyCircleView.setPaintColor(accuracyCircleColor);
        addView(staticAccuracyCircleView);

        accuracyCircle = new AccuracyCircleView(context);
        accuracyCircle.setId(View.generateViewId());
        FrameLayout.LayoutParams accParams =
            new FrameLayout.LayoutParams(maxAccuracyScreenSize, maxAccuracyScreenSize);
        accParams.gravity = Gravity.CENTER;
        accuracyCircle.setLayoutParams(accParams);
        accuracyCircle.setVisibility(VISIBLE);
        accuracyCircle.setPaintColor(accuracyCircleColor);
        addView(accuracyCircle);

        // This local variable shadows the field, so setIconView is what stores it for later calls.
        ImageView iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        iconView.setAdjustViewBounds(true);
        iconView.setImageResource(R.drawable.map_pin_blue_circle);
        setIconView(iconView);
        LayoutParams iconParams
            = new LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER;
        iconView.setLayoutParams(iconParams);
        addView(iconView);

        setVisibility(VISIBLE);
        // Needed so this ViewGroup's onDraw is invoked.
        setWillNotDraw(false);
    }

    private void addHuggingArmsView() {
        int huggingArmSizePixel = (int) getResources().getDimension(R.dimen.hugging_arm_length);
        FrameLayout.LayoutParams huddingArmsParams
            = new FrameLayout.LayoutParams(
            huggingArmSizePixel,
            huggingArmSizePixel);
        // Hidden until the first converged orientation arrives.
        huggingArmsView.setVisibility(GONE);
        huddingArmsParams.gravity = Gravity.CENTER;
        huggingArmsView.setLayoutParams(huddingArmsParams);
        addView(huggingArmsView);
    }

    private int calculateAccuracyCircleRadius(float accuracy, float facilitySpecificSpeedThreshold) {

        float realAccuracy = accuracy;

        // Unknown accuracy falls back to a fixed value, otherwise a margin of 2 is added
        if(Float.isNaN(realAccuracy)) {
            realAccuracy = 10;
        }
        else
        {
            realAccuracy += 2;
        }
        // Worked case with minAccuracyScreenSize 120: accuracy 1 becomes 3, and 3 × 120 × 1.5 =
        // 540 is clamped to 100.
        float maxRadius = 1.5f;
        float screenRadius = realAccuracy * minAccuracyScreenSize * maxRadius;
        // Keep the on-screen radius between 50 and 100 pixels
        screenRadius = Math.max(50, Math.min(screenRadius, 100f));

        // Good accuracy together with a high speed threshold shrinks the circle
        if (realAccuracy < 2.1 && facilitySpecificSpeedThreshold > 4) {
            // realAccuracy already includes the +2, so this branch needs a raw accuracy below 0.1.
            // Accuracy 0.05 with threshold 5 gives 100 / 1.5 ≈ 66.7.
            screenRadius /= 1.5;
        }

        // Whatever applySpeedThreshold returns, the result is at least 50 × 1.5 = 75 px.
        int minDisplayedAccuracyCircle = (int) (50 * maxRadius);
        return Math.max(minDisplayedAccuracyCircle,
            AsyncDispatch.applySpeedThreshold((int) screenRadius, facilitySpecificSpeedThreshold));
    }

    private ContinuousRotationAnimation getAnimation(float fromHeading, float toHeading,
                                                     float pivotX, float pivotY) {
        //create rotation animation
        ContinuousRotationAnimation pinAnimationRotation =
            new ContinuousRotationAnimation(fromHeading, toHeading, pivotX, pivotY);
        // Decelerates with factor 3 over 500 ms. fillAfter keeps the final rotation applied after
        // the animation ends, which holds the pin at its heading.
        pinAnimationRotation.setInterpolator(new DecelerateInterpolator(3f));
        pinAnimationRotation.setDuration(ROTATION_DURATION);
        pinAnimationRotation.setFillAfter(true);
        return pinAnimationRotation;
    }


    private void updateOrientationAccuracy(CalculatedLocation calculatedLocation, int rotationOffset) {

        if (!this.shouldShowPinHeading) {
            return;
        }

        float orientation = calculatedLocation.getOrientation();
        // INVALID_ORIENTATION marks a heading that has not converged.
        boolean isConverged = orientation != PositioningTypes.INVALID_ORIENTATION;
        if (this.converged.compareAndSet(!isConverged, isConverged)) {
            //if not converged and hugging arms are not visible  -> no need to do anything
            //if not converged and hugging arms are visible      -> hide hugging arms
            //if converged and hugging arms are visible          -> no need to do anything
            //if converged and hugging arms are not visible      -> show hugging arms
            huggingArmsView.setVisibility(isConverged ? VISIBLE : GONE);
        }
        // A non-converged fix leaves the last rotation in place.
        if(isConverged) {
            huggingArmsView.updateOrientationAndAccuracy(calculatedLocation.getOrientationAccuracyClass());
            rotate(orientation, rotationOffset);
        }
    }

    private void updatePinViewWithAccuracy(CalculatedLocation calculatedLocation
        , float facilitySpecificSpeedThreshold) {
        // Restoring comes first, so any new fix makes a faded or hidden marker visible again.
        restoreViewFromInactivity();
        int circleRadius = calculateAccuracyCircleRadius(calculatedLocation.getAccuracy(),
            facilitySpecificSpeedThreshold);
        accuracyCircle.updateAccuracyCircleRadius(circleRadius);
        // Both circles receive the same radius.
        staticAccuracyCircleView.updateAccuracyCircleRadius(circleRadius);
    }

    public ImageView getIconView() {
        return this.iconView;
    }

    public boolean isConverged() {
        return converged.get();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        LayoutParams iconParams
            = new LayoutParams(iconSize, iconSize);
        iconParams.gravity = Gravity.CENTER;
        // Re-applies sizes from the current fields, which is how a setSize call made before
        // attaching reaches the children. Both circle views share one LayoutParams instance.
        iconView.setLayoutParams(iconParams);

        FrameLayout.LayoutParams accParams =
            new FrameLayout.LayoutParams(maxAccuracyScreenSize,
                maxAccuracyScreenSize);
        accParams.gravity = Gravity.CENTER;
        accuracyCircle.setLayoutParams(accParams);
        staticAccuracyCircleView.setLayoutParams(accParams);
    }

    public void resetConvergence() {
        converged.set(false);
        // The flag flips immediately, while the visibility change is posted to the view's UI
        // thread.
        post(() -> this.huggingArmsView.setVisibility(GONE));
    }

    public void resetVariables() {
        accuracyCircle.resetVariables();
        staticAccuracyCircleView.resetVariables();
        // State becomes DISAPPEARED without hiding the view, so the next update still calls
        // setVisibility(VISIBLE).
        state = InactivityState.DISAPPEARED;
        isAnimating.set(false);
        shouldShowPinHeading = true;
        stopAnimatingAccuracy();
        clearAnimation();
    }

    @Override
    public void rotate(float rotationRadians, int mapRotationOffset) {
        // The no-argument getAnimation is View's current animation, not the private builder.
        // Reading its live heading lets an interrupting rotation start from where the pin actually
        // is.
        float fromHeading = getLastVisibleHeading(getAnimation());
        float toHeading = (float) Math.toDegrees(rotationRadians) + mapRotationOffset;

        // Normalizes the target into [0, 360).
        while (toHeading >= 360) {
            toHeading -= 360;
        }

        while (toHeading < 0) {
            toHeading += 360;
        }

        // Shifts the start by a full turn so the animation takes the shorter way. From 350 to 10,
        // the gap 340 exceeds 180, so it runs from -10 to 10: 20 degrees instead of 340.
        if (fromHeading - toHeading > 180) {
            fromHeading -= 360;
        } else if (toHeading - fromHeading > 180) {
            fromHeading += 360;
        }

        ContinuousRotationAnimation pinAnimation = getAnimation(fromHeading,
            toHeading, getPivotX(), getPivotY());
        startAnimation(pinAnimation);
        // Stored normalized, for when no rotation animation is set.
        lastPinHeading = toHeading;
    }

    public void setAccuracyCircleColor(int color) {
        accuracyCircle.setPaintColor(color);
    }

    public void setIconView(ImageView iconView) {
        this.iconView = iconView;
    }

    private float getLastVisibleHeading(Animation animation) {
        return animation instanceof ContinuousRotationAnimation ?
            ((ContinuousRotationAnimation) animation).getCurrentHeading() : lastPinHeading;
    }

    public void setNonConvergedImageResource(int resource) {
        post(() -> iconView.setImageResource(resource));
    }

    public void setShouldShowPinHeading(boolean shouldShowPinHeading) {
        this.shouldShowPinHeading = shouldShowPinHeading;
    }

    private void restoreViewFromInactivity() {
        // Only FADED and DISAPPEARED change anything. FADED only altered alpha, so it needs no
        // visibility call.
        switch (state) {
            case FADED:
                state = InactivityState.VISIBLE;
                setAlpha(1f);
                accuracyCircle.appear();
                staticAccuracyCircleView.appear();
                break;
            case DISAPPEARED:
                state = InactivityState.VISIBLE;
                setAlpha(1f);
                setVisibility(VISIBLE);
                accuracyCircle.appear();
                staticAccuracyCircleView.appear();
                break;
        }
        // Runs in every state; the isAnimating guard turns repeat calls into no-ops.
        startAnimatingAccuracy();
    }

    public void setSize(Integer size) {
        if (size != null) {
            // Only updates the fields. Radius calculation uses them at once, but child layout
            // params pick them up only on the next onAttachedToWindow.
            iconSize = Math.round(UnitUtil.convertDpToPixel(size, getContext()));
            minAccuracyScreenSize = (int) (iconSize * 1.5f);
            maxAccuracyScreenSize = iconSize * 5;
        }
    }

    public void updateOrientationAndAccuracy(CalculatedLocation calculatedLocation,
                                             float facilitySpecificSpeedThreshold, int mapRotationOffset) {
        // Accuracy goes first, so the restore happens before any rotation starts.
        updatePinViewWithAccuracy(calculatedLocation, facilitySpecificSpeedThreshold);
        updateOrientationAccuracy(calculatedLocation, mapRotationOffset);
    }

    public void setStaticAccuracyCircleColor(int color) {
        staticAccuracyCircleView.setPaintColor(color);
    }

    public boolean isActive() {
        return state == InactivityState.VISIBLE;
    }

    public void startAnimatingAccuracy() {
        if (!isAnimating.get()) {
            accuracyCircle.startAnimation();
            isAnimating.set(true);
        }
    }

    @Override
    public void fadeTo(float value) {
        setAlpha(value);
        // An alpha of 1 or more only sets alpha and keeps the state. Any lower value counts as
        // faded: both circles hide, and isAnimating is cleared so the next restore restarts the
        // animation.
        if (value < 1f) {
            state = InactivityState.FADED;
            accuracyCircle.disappearFromView();
            isAnimating.set(false);
            staticAccuracyCircleView.disappearFromView();
        }
    }

    @Override
    public void disappearFromView() {
        // Ends DISAPPEARED and GONE. resetVariables also stops the circle animation and re-enables
        // headings.
        clearAnimation();
        accuracyCircle.disappearFromView();
        staticAccuracyCircleView.disappearFromView();
        state = InactivityState.DISAPPEARED;
        setVisibility(GONE);
        resetVariables();
    }

    public void stopAnimatingAccuracy() {
        accuracyCircle.stopAnimation();
    }
}
