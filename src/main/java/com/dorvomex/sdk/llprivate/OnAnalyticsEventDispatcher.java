/*
 * Forwards each analytics event string to a queue built from the application context, tagging it
 * with the configured server type and account ID. If the server type is NONE, the event is dropped
 * and nothing is queued. As a compiled suspend function, it returns the suspension marker while
 * queueing suspends, and Unit otherwise.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llprivate.analyticsevents.AnalyticsEventQueue;
import com.dorvomex.sdk.llprivate.analyticsevents.AnalyticsServerType;
import com.dorvomex.sdk.llpublic.OnAnalyticsEventListener;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

public final class OnAnalyticsEventDispatcher implements OnAnalyticsEventListener {
    /**
     * Built when the dispatcher is constructed, so the config must already hold an application
     * context at that point.
     */
    private final AnalyticsEventQueue analyticsEventQueue = new AnalyticsEventQueue(ResourceLocatorsKt.llConfig().requireApplicationContext());

    @Override
    public Object onAnalyticsEvent(String analyticsEvent, Continuation<? super Unit> continuation) {
        if (ResourceLocatorsKt.llConfig().getAnalyticsServerType() != AnalyticsServerType.NONE) {
            Object obj = this.analyticsEventQueue.queueAnalyticsEvent(ResourceLocatorsKt.llConfig().getAnalyticsServerType(), ResourceLocatorsKt.llConfig().requireAccountID(), analyticsEvent, continuation);
            // Handing the marker up lets the caller's coroutine resume once queueing finishes.
            if (obj == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return obj;
            }
        }
        return Unit.INSTANCE;
    }
}
