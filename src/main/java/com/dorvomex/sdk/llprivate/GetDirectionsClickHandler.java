package com.dorvomex.sdk.llprivate;

import android.view.View;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

@Metadata(d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004"}, d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
public final class GetDirectionsClickHandler extends Lambda implements Function1 {
    public final POIViewFragment poiViewFragment;

    public GetDirectionsClickHandler(POIViewFragment poiViewFragment) {
        super(1);
        this.poiViewFragment = poiViewFragment;
    }

    @Override
    public Object invoke(Object obj) {
        invoke((View) obj);
        return Unit.INSTANCE;
    }

    public final void invoke(View view) {
        this.poiViewFragment.handleGetDirectionsButtonsTapped();
    }
}
