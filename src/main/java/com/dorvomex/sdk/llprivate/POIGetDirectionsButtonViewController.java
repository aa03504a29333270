package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvomex.sdk.R;

public final class POIGetDirectionsButtonViewController extends POIContentItemViewController {

    private View llPOIGetDirectionsButton;
    private ImageView llPOIGetDirectionsButtonIcon;
    private TextView llPOIGetDirectionsButtonTextView;

    public POIGetDirectionsButtonViewController(View parentView, ViewGroup poiContentItemViewGroup, POIViewFragment poiViewFragment) {
        super(parentView, poiContentItemViewGroup);
        // The clickable button is the content item's own view group, so taps anywhere on the item
        // start directions.
        llPOIGetDirectionsButton = poiContentItemViewGroup;
        llPOIGetDirectionsButtonIcon = parentView.findViewById(R.id.llPOIGetDirectionsButtonIcon);
        llPOIGetDirectionsButtonTextView = parentView.findViewById(R.id.llPOIGetDirectionsButtonTextView);
        // The fault-tolerant wrapper sits around the handler, which only forwards the tap to the
        // fragment.
        llPOIGetDirectionsButton.setOnClickListener(new LLFaultTolerantClickListener(new GetDirectionsClickHandler(poiViewFragment)));
    }

    @Override
    public void depopulateWidgets(LLState llState) {
    }

    @Override
    public void populateWidgets(LLState llState) {
    }

    @Override
    public void applyLLUITheme(LLUITheme llUITheme) {
        // Apply ll ui theme rounded view to get directions button
        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(llUITheme.getGlobalPrimaryButton(), llUITheme.getGlobalPrimaryButtonHover(), llPOIGetDirectionsButton);

        // Apply ll ui theme image view logic to get directions button icon image view
        LLUIThemeLogicKt.applyLLUIThemeToImageView(llUITheme.getGlobalPrimaryButtonText(), llPOIGetDirectionsButtonIcon);

        // Apply ll ui theme text view logic to get directions button text view
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH2Medium(), llUITheme.getGlobalPrimaryButtonText(), llPOIGetDirectionsButtonTextView);
    }

    @Override
    public boolean shouldShow(Venue venue, POI poi) {
        // The button shows only for navigable POIs; populating is empty because nothing here
        // depends on the selected POI's fields.
        return poi.isNavigable();
    }

}
