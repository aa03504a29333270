/*
 * Floating action button that also advertises to listeners, handing registration to a
 * PTRAdvertiserImpl, and gates its visibility on an enabled flag. show is ignored while disabled,
 * and setComponentEnabled shows or hides only when the flag actually changes. hide and show record
 * the last requested animation state, which toggleVisibility reads together with the view's
 * visibility.
 */
package com.brabevel.core.map.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.map.interfaces.MapComponentView;
import com.brabevel.core.util.PTRAdvertiserImpl;

import com.brabevel.core.util.AsyncDispatch;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class PTRFloatingActionButton<T> extends FloatingActionButton implements Advertiser<T>, MapComponentView {
    private boolean isComponentEnabled = true;
    private PointrViewAnimationState viewAnimationState = PointrViewAnimationState.UNDEFINED;
    private final PTRAdvertiserImpl<T> advertiserImpl = new PTRAdvertiserImpl<T>();

    public PTRFloatingActionButton(Context context) {
        this(context, null);
    }

    public PTRFloatingActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTRFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addListener(T listener) {
        advertiserImpl.addListener(listener);
    }

    /**
     * Wraps op in a Function1 that returns Unit and hands it, together with the advertiser, to
     * AsyncDispatch.dispatch.
     */
    public final void advertise(final Function1<? super T, Unit> op) {
        AsyncDispatch.dispatch(this.advertiserImpl, new Function1<T, Unit>() {
            public Unit invoke(T it) {
                op.invoke(it);
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void hide() {
        viewAnimationState = PointrViewAnimationState.ANIM_STATE_HIDING;
        super.hide();
    }

    @Override
    public void removeListener(T listener) {
        advertiserImpl.removeListener(listener);
    }

    @Override
    public void setComponentEnabled(boolean enabled) {
        // The flag is set before show is called so that show's enabled check passes; passing the
        // current value again does nothing.
        if (isComponentEnabled != enabled) {
            isComponentEnabled = enabled;
            if (enabled) show();
            else hide();
        }
    }

    @Override
    public void show() {
        if (isComponentEnabled) {
            viewAnimationState = PointrViewAnimationState.ANIM_STATE_SHOWING;
            super.show();
        }
    }

    @Override
    public void toggleVisibility() {
        // Hides when the view is visible or when the last request was a show, since the state
        // stays SHOWING until hide is called; otherwise it shows only if enabled.
        if (this.getVisibility() == View.VISIBLE || viewAnimationState == PointrViewAnimationState.ANIM_STATE_SHOWING) {
            hide();
        } else if (isComponentEnabled) show();
    }
}
