package com.brabevel.core.map.widget.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.brabevel.core.R;
import com.brabevel.core.map.ui.PTRFloatingActionButton;

import kotlin.Unit;

/**
 * Floating search button that reports clicks to every listener registered through the base class;
 * the icon, white tint, elevation and size are fixed in the constructor.
 */
public final class PTRSearchButton extends PTRFloatingActionButton<PTRSearchButton.Listener> {

    /**
     * The type of event that has trigerred the listener
     */
    public enum EventType {
        CLICK
    }

    public interface Listener {

        /**
         * Called on certain potential events, such as on click
         * @param eventType the type of the event
         * @param view the view that has trigerred the listener
         */
        void onButtonEvent(EventType eventType, PTRSearchButton view);
    }

    public PTRSearchButton(Context context) {
        this(context, null, 0);
    }

    public PTRSearchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructor
     * @param context the context
     * @param attrs the view attributes, may be null
     * @param defStyleAttr the default style attribute
     */
    public PTRSearchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The base constructor must run first, so the styling below overrides anything set from
        // attrs or defStyleAttr.
        super(context, attrs, defStyleAttr);

        setImageResource(R.drawable.ic_search);
        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

        float elevation = getResources().getDimension(R.dimen.default_fab_elevation);
        setCompatElevation(elevation);

        // normal size
        setSize(0);

        // Each click is passed to all registered listeners as a CLICK event, with this button as
        // the view.
        setOnClickListener(view -> advertise(listener -> {
            listener.onButtonEvent(EventType.CLICK, this);
            // advertise takes a Kotlin function, so the lambda must return Unit.INSTANCE.
            return Unit.INSTANCE;
        }));
    }
}
