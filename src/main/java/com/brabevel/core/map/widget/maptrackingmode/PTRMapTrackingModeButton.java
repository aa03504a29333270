/*
 * Floating action button that shows the current map tracking state as an icon and reports clicks
 * and state changes to its listeners. States are the int constants LOCATION_UNAVAILABLE through
 * PATH_TRACKING, and each maps to a drawable in drawableForStateMap, which is filled with defaults
 * at construction and can be replaced per state. setState stores the new value, passes the old and
 * new state to listeners, then calls updateUi. updateUi posts a task that swaps the icon and, when
 * the button is visible, hides and shows it. Clicks advertise onClick to listeners.
 */
package com.brabevel.core.map.widget.maptrackingmode;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.ArrayMap;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.brabevel.core.R;
import com.brabevel.core.map.ui.PTRFloatingActionButton;
import com.brabevel.core.nativecore.wrappers.Plog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class PTRMapTrackingModeButton extends PTRFloatingActionButton<PTRMapTrackingModeButton.Listener> {



    /**
     * Source retention only, so the annotation has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface State {

    }

    /**
     * The constructor never assigns the state field, so a new button starts at 0, this value.
     */
    public static final int LOCATION_UNAVAILABLE = 0;

    public static final int NO_TRACKING = 1;

    public static final int LOCATION_TRACKING = 2;

    public static final int LOCATION_TRACKING_WITH_ROTATION = 3;

    public static final int PATH_TRACKING = 4;


    public interface Listener {

        /**
         * Default bodies let a listener implement only the callback it needs; the state callback
         * still rejects a null button.
         */
        default void onMapTrackingModeButtonStateChanged(PTRMapTrackingModeButton button, @State int previousState, @State int newState) {
            Intrinsics.checkNotNullParameter(button, "button");
        }

        default void onClick() {
        }
    }

    /**
     * Keyed by state constant; updateUi throws NullPointerException if the current state has no
     * entry.
     */
    private final Map<Integer, Drawable> drawableForStateMap = new ArrayMap<>();

    /**
     * A null result from resource lookup only logs a warning, leaving any existing drawable for
     * that state in place.
     */
    public final void setDrawableForState(int state, int drawableRes) {
        Drawable drawable = ContextCompat.getDrawable(getContext(), drawableRes);
        if (drawable != null) {
            Intrinsics.checkNotNullExpressionValue(drawable, "it");
            setDrawableForState(state, drawable);
        } else {
            Plog.w("Can't set drawable for given drawableRes[" + drawableRes + ']');
        }
    }

    public final void setDrawableForState(int state, Drawable drawable) {
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        drawableForStateMap.put(state, drawable);

        // Refreshes only when the replaced drawable is the one for the state now shown; other
        // states pick it up on a later updateUi.
        if (this.state == state) {
            updateUi();
        }
    }

    private final void populateImagesForStates() {
        // Each default drawable must resolve; a null result throws NullPointerException out of the
        // constructor.
        Drawable notAvailable = ContextCompat.getDrawable(getContext(), R.drawable.ic_tracking_mode_not_available);
        if (notAvailable == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        drawableForStateMap.put(LOCATION_UNAVAILABLE, notAvailable);
        Drawable noTracking = ContextCompat.getDrawable(getContext(), R.drawable.ic_tracking_mode_no_tracking);
        if (noTracking == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        drawableForStateMap.put(NO_TRACKING, noTracking);
        Drawable locationTracking = ContextCompat.getDrawable(getContext(), R.drawable.ic_tracking_mode_location_tracking);
        if (locationTracking == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        drawableForStateMap.put(LOCATION_TRACKING, locationTracking);
        Drawable rotationalTracking = ContextCompat.getDrawable(getContext(), R.drawable.ic_tracking_mode_rotational_tracking);
        if (rotationalTracking == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        drawableForStateMap.put(LOCATION_TRACKING_WITH_ROTATION, rotationalTracking);
        Drawable pathTracking = ContextCompat.getDrawable(getContext(), R.drawable.ic_tracking_mode_path_tracking);
        if (pathTracking == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        drawableForStateMap.put(PATH_TRACKING, pathTracking);
    }

    private void updateUi() {
        // The change is posted to the view's queue instead of running inline, and state is read
        // when the task runs, so several quick setState calls end up showing the last value.
        post(new Runnable() {
            @Override
            public final void run() {
                // Example: after setState(PATH_TRACKING) this looks up key 4 and shows the path
                // tracking icon.
                Drawable drawable = drawableForStateMap.get(state);
                if (drawable == null) {
                    Intrinsics.throwNpe();
                    throw null;
                }
                PTRMapTrackingModeButton.this.setImageDrawable(drawable);
                // A hidden button is not cycled, so it stays hidden while its icon still changes.
                if (PTRMapTrackingModeButton.this.getVisibility() == View.VISIBLE) {
                    // Hide and show again while visible
                    PTRMapTrackingModeButton.this.hide();
                    PTRMapTrackingModeButton.this.show();
                }
            }
        });
    }

    public PTRMapTrackingModeButton(Context context) {
        this(context, null, 0);
    }

    public PTRMapTrackingModeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTRMapTrackingModeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkNotNullParameter(context, "context");
        setSize(0);

        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.light_red)));
        // Must come before updateUi, since the posted lookup would throw on an empty map.
        populateImagesForStates();
        updateUi();
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A click changes no state here; listeners decide what to do in onClick.
                PTRMapTrackingModeButton.this.advertise((Function1) PTRMapTrackingModeButton$1$1.INSTANCE);
            }
        });
    }

    @State
    private int state;

    @State
    public final int getState() {
        return state;
    }

    public final void setState(@State int value) {
        // Captured before the write so listeners get both values; listeners are notified before
        // the icon update is posted, and setting the same value again still notifies.
        @State int previousState = state;
        state = value;

        // Notifies every listener of the old and new state
        final class StateChangeNotifier extends Lambda implements Function1 {
            public final int $previousState;
            public final int $value;

            /**
             * Both values are copied at construction, so every listener receives the same pair.
             */
            public StateChangeNotifier(int previousState, int value) {
                super(1);
                $previousState = previousState;
                $value = value;
            }

            @Override
            public Object invoke(Object listener) {
                invoke((Listener) listener);
                return Unit.INSTANCE;
            }

            public final void invoke(Listener it) {
                Intrinsics.checkNotNullParameter(it, "it");
                // Example: going from NO_TRACKING to PATH_TRACKING calls each listener with this
                // button, 1 and 4.
                it.onMapTrackingModeButtonStateChanged(PTRMapTrackingModeButton.this, $previousState, $value);
            }
        }

        advertise((Function1) new StateChangeNotifier(previousState, value));
        updateUi();
    }
}
