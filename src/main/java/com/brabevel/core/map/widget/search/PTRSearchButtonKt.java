package com.brabevel.core.map.widget.search;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Java-side helper that lets Kotlin-style lambdas act as listeners.
 */
public final class PTRSearchButtonKt {
    /**
     * Add a new listener on certain potential events, such as on click
     * @param forClass the button to listen to
     * @param op the operation to perform on this listener
     * @see {@link PTRSearchButton.Listener}
     */
    public static void addListener(PTRSearchButton forClass, final Function2<? super
            PTRSearchButton.EventType, ? super PTRSearchButton, Unit> op) {
        // Each call wraps op in a new Listener, so adding the same op twice makes it run twice per
        // event.
        forClass.addListener(new PTRSearchButton.Listener() {
            @Override
            public void onButtonEvent(PTRSearchButton.EventType eventType, PTRSearchButton view) {
                op.invoke(eventType, view);
            }
        });
    }
}
