package com.dorvomex.sdk.llprivate;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1 = "\0\b\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0001\u001a\u00020\0H\n\u00a2\u0006\u0004\b\u0001\u0010\u0002", d2 = {"Ld/w;", "<anonymous>", "()V"}, mv = {1, 5, 1})
public final class NavigationRouteGuidanceFragment$initUIObservers$5$timerTask$1 extends Lambda implements Function0 {
    public final NavigationRouteGuidanceFragment fragment;
    public final int navSegmentIndex;

    public NavigationRouteGuidanceFragment$initUIObservers$5$timerTask$1(NavigationRouteGuidanceFragment fragment, int i) {
        super(0);
        this.fragment = fragment;
        this.navSegmentIndex = i;
    }

    @Override
    public Object invoke() {
        updateSegmentAndFinish();
        return Unit.INSTANCE;
    }

    public final void updateSegmentAndFinish() {
        this.fragment.setPreviousAndNextButtonStateForNavSegmentIndex(this.navSegmentIndex);
        this.fragment.getLlViewModel().dispatchAction(LLAction.ShowNavigationStepXFinish.INSTANCE);
    }
}
