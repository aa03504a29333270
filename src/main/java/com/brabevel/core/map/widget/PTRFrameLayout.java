package com.brabevel.core.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.util.PTRAdvertiserImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base view that inflates its layout into itself and lets listeners of type T be added, removed
 * and notified through a shared advertiser.
 */
public abstract class PTRFrameLayout<T> extends FrameLayout
        implements Advertiser<T> {

    /**
     * The root of the inflated layout, attached as a child of this frame.
     */
    public final View root;

    /**
     * Starts unset; getInteractionHandler throws until a subclass or owner calls
     * setInteractionHandler.
     */
    @NotNull
    public T interactionHandler;

    /**
     * A convenience advertiser instance to be shared with the subclasses.
     */
    public final PTRAdvertiserImpl<T> advertiserImpl = new PTRAdvertiserImpl<>();

    /**
     * Convenience function to easily call {@link #advertiserImpl} by passing a lambda body.<br><br>
     *
     * For example, if there are listeners regarding doSomething(), to invoke them this function
     * can be called as advertise{listener -> listener.doSomething()}.
     *
     * @param op Each concrete {@link PTRFrameLayout} implementation has a specific listener interface
     *           that should be implemented for listening. These listener methods can be invoked
     *           as explained above.
     */
    public final void advertise(@NotNull Function1<? super T, Unit> op) {
        Intrinsics.checkParameterIsNotNull(op, "op");
        // Sends op to each listener registered through addListener via the shared advertiserImpl.
        AsyncDispatch.advertise(this.advertiserImpl, op);
    }

    public void addListener(@NotNull T listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.advertiserImpl.addListener(listener);
    }

    public void removeListener(@NotNull T listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.advertiserImpl.removeListener(listener);
    }

    @NotNull
    public final T getInteractionHandler() {
        T interactionHandler = this.interactionHandler;
        if(interactionHandler != null) {
            return interactionHandler;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("interactionHandler");
            throw null;
        }
    }

    public final void setInteractionHandler(@NotNull T interactionHandler) {
        Intrinsics.checkParameterIsNotNull(interactionHandler, "<set-?>");
        this.interactionHandler = interactionHandler;
    }

    public PTRFrameLayout(@NotNull Context context,@LayoutRes int layoutRes, @Nullable AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Intrinsics.checkParameterIsNotNull(context, "context");

        // Inflating with attachToRoot true adds the layout as a child of this frame, so inflate
        // returns this frame rather than the layout's own top view.
        this.root = LayoutInflater.from(context)
                .inflate(layoutRes, this, true);
    }

    public PTRFrameLayout(@NotNull Context context,@LayoutRes int layoutRes, @Nullable AttributeSet attrs) {
        // Passing 0 as defStyleAttr applies no default style attribute.
        this(context, layoutRes, attrs, 0);
    }

    public PTRFrameLayout(@NotNull Context context,@LayoutRes int layoutRes) {
        this(context, layoutRes,null, 0);
    }
}
