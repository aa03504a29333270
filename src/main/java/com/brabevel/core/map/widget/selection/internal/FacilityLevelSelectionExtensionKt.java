/*
 * Lets a plain function be registered as a facility-level selection callback. addListener wraps
 * the function in an anonymous FacilityLevelSelectionListener and registers that wrapper on the
 * controller. Each selection event checks that the level is non-null, then passes it to the
 * function.
 */
package com.brabevel.core.map.widget.selection.internal;

import com.brabevel.core.management.models.Level;
import com.brabevel.core.map.widget.selection.FacilityLevelSelectionController;
import com.brabevel.core.map.widget.selection.FacilityLevelSelectionListener;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class FacilityLevelSelectionExtensionKt {
    public static final void addListener(FacilityLevelSelectionController $this$addListener, Function1<? super Level, Unit> listenerOp) {
        Intrinsics.checkNotNullParameter($this$addListener, "$this$addListener");
        Intrinsics.checkNotNullParameter(listenerOp, "listenerOp");
        // This method returns nothing, so the caller never holds the wrapper that is registered.
        $this$addListener.addListener(new FacilityLevelSelectionListener() {
            @Override
            public void onFacilityAndLevelSelected(Level level) {
                Intrinsics.checkNotNullParameter(level, "level");
                listenerOp.invoke(level);
            }
        });
    }
}
