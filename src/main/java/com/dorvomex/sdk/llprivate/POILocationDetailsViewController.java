/*
 * Fills the location, level and building rows of a POI detail section from the selected POI in the
 * state, and styles all three with the same H3 medium font and secondary text colour. The three
 * views are looked up once in the constructor from the parent view, and later populate and theme
 * calls reuse them. The section is shown for every POI and depopulating does nothing, so the rows
 * keep their last text until the next populate.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvomex.sdk.R;

import kotlin.text.StringsKt;

public final class POILocationDetailsViewController extends POIContentItemViewController {

    private TextView llPOILocationTextView;
    private TextView llPOILevelTextView;
    private TextView llPOIBuildingTextView;

    public POILocationDetailsViewController(View parentView, ViewGroup poiContentItemViewGroup) {
        super(parentView, poiContentItemViewGroup);
        llPOILocationTextView = parentView.findViewById(R.id.llPOILocationTextView);
        llPOILevelTextView = parentView.findViewById(R.id.llPOILevelTextView);
        llPOIBuildingTextView = parentView.findViewById(R.id.llPOIBuildingTextView);
    }

    @Override
    public void depopulateWidgets(LLState llState) {
    }

    @Override
    public void populateWidgets(LLState llState) {
        POI selectedPOI = llState.getSelectedPOI();
        // The selected POI must be set before populating; the assert only runs with assertions
        // enabled, otherwise a null fails at the next call.
        assert null != selectedPOI;

        Venue venue = llState.getVenue();
        // The venue may be absent from the state; then null is passed as the category instead of
        // dereferencing it.
        String locationString = selectedPOI.locationWithOptionalNearbyLandmarkSecurity(venue == null ? null : venue.getCategory());
        // A blank location hides its row, and a later POI with a location shows it again.
        if (StringsKt.isBlank(locationString)) {
            llPOILocationTextView.setVisibility(View.GONE);
        } else {
            llPOILocationTextView.setVisibility(View.VISIBLE);
            llPOILocationTextView.setText(locationString);
        }

        // These rows are always visible with no blank check, so the selected POI needs a level
        // with a building here.
        llPOILevelTextView.setText(selectedPOI.getLevel().getNameWithOptionalDetails());
        llPOIBuildingTextView.setText(selectedPOI.getLevel().getBuilding().getName());
    }

    @Override
    public void applyLLUITheme(LLUITheme llUITheme) {
        // Apply ll ui theme text view logic to ll location text, level text, and building text views
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Medium(), llUITheme.getGlobalSecondaryText(), llPOILocationTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Medium(), llUITheme.getGlobalSecondaryText(), llPOILevelTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Medium(), llUITheme.getGlobalSecondaryText(), llPOIBuildingTextView);
    }

    @Override
    public boolean shouldShow(Venue venue, POI poi) {
        return true;
    }

}
