/*
 * Turns touch drags into simulated indoor positions. While a finger is down, a handler runnable
 * ticks every 100 ms: it offsets the current location by the knob's displacement from the view
 * center and injects the result into the position manager. Touch moves only store the knob point,
 * which onDraw clamps to the joystick circle. Releasing returns the knob to center and stops the
 * loop. changeFacility steps an index through the facilities of all venues and moves the location
 * onto the chosen facility's first level.
 */
package com.brabevel.core.map.ui.internal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brabevel.core.util.TextBuilders;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.internal.GeofenceManagerImpl;
import com.brabevel.core.management.internal.PositionManagerImpl;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.venue.VenueFacilityManager;

import java.util.ArrayList;
import java.util.List;

public class PinJoystickView extends View {

    private static final float BASE_SPEED = 0.0025F;
    private Handler touchHandler;

    private PointF touch;
    private Point center;
    private int joystickRadius;
    private int viewWidth;
    private int viewHeight;
    private PositionManagerImpl positionManager;
    private GeofenceManagerImpl geofenceManager;
    public int facilityIndex = 0;
    /**
     * Base location for every tick. Ticks, facility switches and setPosition replace it rather
     * than mutate it.
     */
    private CalculatedLocation current =
        new CalculatedLocation(0.5f, 0.5f);

    private Runnable handlerRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself before doing any work, so the loop keeps running until onTouchEvent
            // removes the callback on release or cancel.
            touchHandler.postDelayed(this, 100);
            CalculatedLocation updated = getNewCoordinates();
            relayPosition(updated);
        }
    };

    private final Paint touchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bgPaint;

    public PinJoystickView(Context context) {
        this(context, null);
    }

    public PinJoystickView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinJoystickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created without a looper argument, so ticks run on the thread that constructs the view.
        touchHandler = new Handler();
        touch = new PointF();
        center = new Point();

        touchPaint.setStyle(Paint.Style.FILL);
        touchPaint.setColor(0x55101010);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setColor(0x55101010);

        if (isInEditMode()) return;

        Pointr pointr = Pointr.getPointr();
        // Any early return can leave positionManager null, which makes relayPosition and
        // setPosition skip injection.
        if (pointr == null) return;
        positionManager = (PositionManagerImpl) pointr.getPositionManager();
        geofenceManager = (GeofenceManagerImpl) pointr.getGeofenceManager();
        if (pointr.getConfigurationManager() == null || geofenceManager == null) return;
        if (pointr.getMapManager() == null) return;
        current = current.copy(null, null, null, null, null, null, null, null,
            null, 0.015f);
    }

    private CalculatedLocation getNewCoordinates() {
        float x = current.getX();
        float y = current.getY();

        // Offsets are divided by the center coordinates, that is half the view size. With center.x
        // = 200 and touch.x = 350, xDiff is 150 and x grows by 150 / 200 × 0.0025 = 0.001875 per
        // tick.
        float xDiff = touch.x - center.x;
        float newX = x + (xDiff / center.x) * BASE_SPEED;

        float yDiff = touch.y - center.y;
        float newY = y + (yDiff / center.y) * BASE_SPEED;

        // A knob resting exactly at center leaves current untouched, and the runnable still relays
        // that unchanged location.
        if (xDiff == 0 && yDiff == 0) return current;

        // atan2 gives 0° for right and -90° for up in screen space. Adding 450 and taking mod 360
        // makes up 0° and right 90°: up gives -90 + 450 = 360 → 0. Degrees are truncated to an int
        // before conversion to radians.
        double arctan = Math.toDegrees(Math.atan2(yDiff, xDiff));
        arctan = arctan + 360 + 90;
        float rotation = (float) Math.toRadians((int) (arctan % 360));

        current = new CalculatedLocation(newX,
            newY,
            current.getLatitude(),
            current.getLongitude(),
            current.getVenue(),
            current.getFacility(),
            current.getLevel(),
            CalculatedLocation.LocationType.INDOOR,
            current.getState(),
            current.getAccuracy(),
            rotation,
            current.getOrientationAccuracy(),
            CalculatedLocation.OrientationAccuracyClass.HIGH);

        return current;
    }

    private void normalizeTouch() {
        double distance = Math.sqrt(TextBuilders.multiplyAdd(touch.y
                , center.y
                , touch.y - center.y
                , (touch.x - center.x) * (touch.x - center.x)));

        // Scales the offset to exactly joystickRadius while keeping its direction. Center (100,
        // 100), radius 75 and touch (300, 100) give distance 200 and x = 200 × 75 / 200 + 100 =
        // 175.
        if (distance > joystickRadius) {
            touch.x = (float) ((touch.x - center.x) * joystickRadius / distance + center.x);
            touch.y = (float) ((touch.y - center.y) * joystickRadius / distance + center.y);
        }
    }

    private void relayPosition(CalculatedLocation location) {
        // Locations without a level are dropped rather than injected.
        if (positionManager == null || location.getLevel() == null) return;
        positionManager.injectLocation(location);
    }

    private void switchFacility(Facility newFacility) {
        // Uses the facility's first level, so the facility needs at least one level. The new
        // location is relayed at once instead of waiting for a tick.
        current = current.copy(null, null, null, null, null,
            newFacility, newFacility.getLevels().get(0));
        relayPosition(current);
    }

    public void changeFacility(String type) {
        if (Pointr.getPointr() != null) {
            VenueFacilityManager venueFacilityManager =
                Pointr.getPointr().getVenueFacilityManager();

            if (venueFacilityManager == null) {
                Plog.w("VenueFacilityManager is null. Can't change facility");
                return;
            }

            List<Venue> venues =
                new ArrayList<>(venueFacilityManager.getVenues());

            if (venues.isEmpty()) {
                Plog.v("Venue list is empty. Can't change facility");
                return;
            }
            List<Facility> facilitiesList = new ArrayList<>();
            for (Venue venue: venues) {
                facilitiesList.addAll(venue.getFacilities());
            }
            if (facilitiesList.isEmpty()) {
                Plog.w("Facilities for venue " + venues.get(0) +
                    " is empty. Can't change facility");
                return;
            }
            // With exactly one facility it is chosen directly, and facilityIndex is left as it is.
            if (facilitiesList.size() < 2) {
                Plog.v("There is only one available facility. Swithcing"
                    + " to that facility");
                switchFacility(facilitiesList.get(0));
                return;
            }
            // Only the exact string "down" decrements; any other value increments. Both directions
            // clamp to the list bounds, and the clamped facility is still switched to. With 3
            // facilities at index 2, "up" logs a warning and re-selects facility 2.
            if (type.equals("down")) {
                if (facilityIndex != 0) {
                    facilityIndex--;
                } else {
                    Plog.w("Cannot decrement more");
                }
            } else {
                if (facilityIndex != facilitiesList.size() - 1) {
                    facilityIndex++;
                } else {
                    Plog.w("Cannot increment more");
                }
            }

            Facility facility = facilitiesList.get(facilityIndex);
            switchFacility(facility);
        } else {
            Plog.w("Pointr is null. Did you call Pointr.with(). Can't change facility");
        }
    }

    public CalculatedLocation getPosition() {
        return current;
    }



    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, joystickRadius, bgPaint);
        // Clamping happens only here, so the point read by the tick loop can lie outside the
        // circle until the next draw.
        normalizeTouch();
        canvas.drawCircle(touch.x, touch.y, 50, touchPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = resolveSizeAndState(getPaddingLeft() + getPaddingRight()
            + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        viewHeight = resolveSizeAndState(getPaddingTop() + getPaddingBottom()
            + getSuggestedMinimumHeight(), heightMeasureSpec, 1);
        // Each measure pass recenters the joystick and snaps the knob back to center.
        center.set(viewWidth / 2, viewHeight / 2);
        touch.set(center.x, center.y);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division runs before the 0.75 factor. w = 301 and h = 400 give 150 × 0.75 =
        // 112.5, stored as 112.
        joystickRadius = (int) (Math.min(w, h) / 2 * 0.75);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Removing before posting keeps a single loop alive. The knob point is not set
                // here, so ticks use the old point until the first MOVE.
                touchHandler.removeCallbacks(handlerRunnable);
                touchHandler.post(handlerRunnable);

                return true;
            case MotionEvent.ACTION_MOVE:
                touch.set(event.getX(), event.getY());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                touchHandler.removeCallbacks(handlerRunnable);
                // Stopping the loop ends movement, and current keeps the last position.
                touch.set(viewWidth / 2, viewHeight / 2);
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setPosition(CalculatedLocation location) {
        // current is replaced even when injection is skipped, so later ticks continue from this
        // location.
        current = location;
        if (positionManager == null || location.getLevel() == null) return;
        positionManager.injectLocation(location);
    }

}
