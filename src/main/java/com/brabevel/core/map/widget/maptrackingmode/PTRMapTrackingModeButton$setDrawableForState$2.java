package com.brabevel.core.map.widget.maptrackingmode;

import com.brabevel.core.nativecore.wrappers.Plog;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1 = "\0\b\n\u0002\u0018\u0002\n\u0002\b\u0003\u0010\u0003\u001a\u00020\0H\n\u00a2\u0006\u0004\b\u0001\u0010\u0002", d2 = {"Ld/w;", "invoke", "()V", "<anonymous>"}, mv = {1, 4, 0})
public final class PTRMapTrackingModeButton$setDrawableForState$2 extends Lambda implements Function0 {
    public final int $drawableRes;

    public PTRMapTrackingModeButton$setDrawableForState$2(int drawableRes) {
        super(0);
        this.$drawableRes = drawableRes;
    }

    @Override
    public Object invoke() {
        logMissingDrawable();
        return Unit.INSTANCE;
    }

    public final void logMissingDrawable() {
        Plog.w("Can't set drawable for given drawableRes[" + this.$drawableRes + ']');
    }
}
