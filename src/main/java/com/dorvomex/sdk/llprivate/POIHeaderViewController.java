package com.dorvomex.sdk.llprivate;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class POIHeaderViewController extends POIContentItemViewController {

    private final POIViewFragment poiViewFragment;
    private final ImageView llPOIImageView;
    private final TextView llPOITitleTextView;

    @Metadata(d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004"}, d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class ExpandPOIViewClickHandler extends Lambda implements Function1 {
        public ExpandPOIViewClickHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            poiViewFragment.expandPOIView();
        }
    }

    @Metadata(d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004"}, d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class HideBottomSheetClickHandler extends Lambda implements Function1 {
        public HideBottomSheetClickHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            poiViewFragment.getPoiBottomSheetBehavior().setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @Metadata(d1 = {"\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004"}, d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class ScrollToBottomClickHandler extends Lambda implements Function1 {
        public ScrollToBottomClickHandler() {
            super(1);
        }

        @Override
        public Object invoke(Object obj) {
            invoke((View) obj);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            poiViewFragment.scrollToBottom();
        }
    }

    public POIHeaderViewController(View parentView, ViewGroup poiContentItemViewGroup, POIViewFragment poiViewFragment) {
        super(parentView, poiContentItemViewGroup);
        this.poiViewFragment = poiViewFragment;
        llPOIImageView = parentView.findViewById(R.id.llPOIImageView);
        llPOITitleTextView = parentView.findViewById(R.id.llPOITitleTextView);
        new BottomSheetHeaderViewController(parentView, new LLFaultTolerantClickListener(new ExpandPOIViewClickHandler()), new LLFaultTolerantClickListener(new HideBottomSheetClickHandler()), new LLFaultTolerantClickListener(new ScrollToBottomClickHandler()));
    }

    @Override
    public void depopulateWidgets(LLState llState) {
    }

    @Override
    public void populateWidgets(LLState llState) {
        POI selectedPOI = llState.getSelectedPOI();
        assert selectedPOI != null;

        Bitmap myBitmap = poiViewFragment.getLlViewModel().bitmapForPOICategory(selectedPOI.getCategory());
        if (myBitmap != null) {
            llPOIImageView.setImageBitmap(myBitmap);
        } else {
            llPOIImageView.setImageResource(R.drawable.ll_querywin_icon_none);
        }

        llPOITitleTextView.setText(selectedPOI.getName());
    }

    @Override
    public void applyLLUITheme(LLUITheme llUITheme) {
        // Apply ll ui theme text view logic to ll poi title text view
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH1Medium(), llUITheme.getGlobalPrimaryText(), llPOITitleTextView);
    }

    @Override
    public boolean shouldShow(Venue venue, POI poi) {
        return true;
    }

}
