package com.dorvomex.sdk.llprivate;

import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

public final class POIDescriptionViewController
extends POIContentItemViewController {
    private boolean isDescriptionAbbreviated;
    private final TextView llPOIViewDescriptionShowMoreOrLessTextView;
    private final TextView llPOIViewDescriptionTextView;

    public POIDescriptionViewController(View view, ViewGroup viewGroup) {
        super(view, viewGroup);
        Intrinsics.checkNotNullParameter((Object)view, "parentView");
        Intrinsics.checkNotNullParameter((Object)viewGroup, "poiContentItemViewGroup");
        view = view.findViewById(R.id.llPOIViewDescriptionTextView);
        Intrinsics.checkNotNullExpressionValue((Object)view, "parentView.findViewById(R.id.llPOIViewDescriptionTextView)");
        this.llPOIViewDescriptionTextView = (TextView)view;
        view = this.getParentView().findViewById(R.id.llPOIViewDescriptionShowMoreOrLessTextView);
        Intrinsics.checkNotNullExpressionValue((Object)view, "parentView.findViewById(R.id.llPOIViewDescriptionShowMoreOrLessTextView)");
        this.llPOIViewDescriptionShowMoreOrLessTextView = (TextView)view;
        this.isDescriptionAbbreviated = true;
        view = this.llPOIViewDescriptionShowMoreOrLessTextView;
        view.setOnClickListener((View.OnClickListener)new LLFaultTolerantClickListener(new ShowMoreOrLessClickAction()));
    }

    // Once laid out, hides the toggle when the whole description already fits.
    private final void maybeHideShowMoreOrLessTextView(POI poi) {
        this.llPOIViewDescriptionTextView.post(() -> {
            if (this.llPOIViewDescriptionTextView.getLayout() != null) {
                Layout layout = this.llPOIViewDescriptionTextView.getLayout();
                Intrinsics.checkNotNullExpressionValue(layout, "llPOIViewDescriptionTextView.layout");
                String shownText = layout.getText().toString();
                String description = poi.getDescription();
                if (description != null) {
                    boolean fullyShown = StringsKt.equals(shownText, description, true);
                    this.llPOIViewDescriptionShowMoreOrLessTextView.setVisibility(fullyShown ? 8 : 0);
                }
            }
        });
    }

    private final void showAbbreviatedDescription() {
        this.llPOIViewDescriptionTextView.setMaxLines(this.llPOIViewDescriptionShowMoreOrLessTextView.getResources().getInteger(R.integer.ll_poi_description_short_max_lines));
        this.llPOIViewDescriptionTextView.setEllipsize(TextUtils.TruncateAt.END);
        TextView textView = this.llPOIViewDescriptionShowMoreOrLessTextView;
        textView.setText((CharSequence)textView.getResources().getText(R.string.ll_show_more));
    }

    private final void showFullDescription() {
        this.llPOIViewDescriptionTextView.setMaxLines(Integer.MAX_VALUE);
        this.llPOIViewDescriptionTextView.setEllipsize(null);
        TextView textView = this.llPOIViewDescriptionShowMoreOrLessTextView;
        textView.setText((CharSequence)textView.getResources().getText(R.string.ll_show_less));
    }

    @Override
    public void applyLLUITheme(LLUITheme llUITheme) {
        Intrinsics.checkNotNullParameter((Object)llUITheme, "llUITheme");
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH2Light(), llUITheme.getGlobalPrimaryText(), this.llPOIViewDescriptionTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH2Light(), llUITheme.getGlobalPrimaryButton(), this.llPOIViewDescriptionShowMoreOrLessTextView);
        this.llPOIViewDescriptionShowMoreOrLessTextView.getPaint().setUnderlineText(true);
    }

    @Override
    public void depopulateWidgets(LLState llState) {
        Intrinsics.checkNotNullParameter((Object)llState, "llState");
    }

    @Override
    public void populateWidgets(LLState llState) {
        Intrinsics.checkNotNullParameter((Object)llState, "llState");
        POI selectedPOI = llState.getSelectedPOI();
        Intrinsics.checkNotNull((Object)selectedPOI);
        this.llPOIViewDescriptionTextView.setText((CharSequence)selectedPOI.getDescription());
        this.showAbbreviatedDescription();
        this.maybeHideShowMoreOrLessTextView(selectedPOI);
    }

    @Override
    public boolean shouldShow(Venue venue, POI poi) {
        Intrinsics.checkNotNullParameter((Object)venue, "venue");
        Intrinsics.checkNotNullParameter((Object)poi, "poi");
        if (poi.getDescription() == null || StringsKt.isBlank((CharSequence)poi.getDescription())) return false;
        return true;
    }

    @Metadata(d1 = "\0\u000e\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\u0010\u0003\u001a\u00020\u00022\b\u0010\u0001\u001a\u0004\u0018\u00010\0H\n\u00a2\u0006\u0004\b\u0003\u0010\u0004", d2 = {"Landroid/view/View;", "it", "Ld/w;", "<anonymous>", "(Landroid/view/View;)V"}, mv = {1, 5, 1})
    final class ShowMoreOrLessClickAction
    extends Lambda
    implements Function1 {
        public ShowMoreOrLessClickAction() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View view) {
            isDescriptionAbbreviated = !isDescriptionAbbreviated;
            if (POIDescriptionViewController.this.isDescriptionAbbreviated) {
                POIDescriptionViewController.this.showAbbreviatedDescription();
                return;
            }
            POIDescriptionViewController.this.showFullDescription();
        }
    }

}
