/*
 * A ProgressBar whose constructors pass straight through to the platform ones; its only added
 * behavior is rejecting a null indeterminate drawable.
 */
package com.brabevel.core.map.widget.loading;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import kotlin.jvm.internal.Intrinsics;

public final class TestableIndeterminateProgressBar extends ProgressBar {
    public TestableIndeterminateProgressBar(Context context) {
        super(context);
    }

    public TestableIndeterminateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestableIndeterminateProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TestableIndeterminateProgressBar(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setIndeterminateDrawable(Drawable drawable) {
        // Throws before reaching the platform setter when drawable is null, so callers fail at
        // once with the parameter named.
        Intrinsics.checkNotNullParameter(drawable, "drawable");
        super.setIndeterminateDrawable(drawable);
    }
}
