package com.brabevel.core.map.widget.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.brabevel.core.R;
import com.brabevel.core.map.widget.PTRFrameLayout;

import kotlin.Unit;

/**
 * Frame layout with two tappable text views; tapping the facility or level text notifies all
 * listeners.
 */
public final class FacilityLevelSelectionView extends PTRFrameLayout<FacilityLevelSelectionView.Listener> {

    /**
     * The listening method class for receiving button events
     */
    public interface Listener {
        /**
         * Triggers when the level Select button has been clicked on.
         */
        void onLevelSelectClicked();

        /**
         * Triggers when the facility select button has been clicked on.
         */
        void onFacilitySelectClicked();
    }

    public FacilityLevelSelectionView(Context context) {
        this(context, null, 0);
    }

    public FacilityLevelSelectionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructors
     * @param context the context
     * @param attrs the view attributes, may be null
     * @param defStyleAttr the default style attribute
     */
    public FacilityLevelSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The base class inflates the layout, so root is only usable after this call.
        super(context, R.layout.view_facility_level_selection, attrs, defStyleAttr);

        // The fields are final and assigned after super(), so they are null if the base
        // constructor calls back into this class.
        selectedFacilityText = root.findViewById(R.id.selectedFacilityTextView);
        // Facility and level taps map to separate callbacks, so a listener must implement both
        // even if it ignores one.
        selectedFacilityText.setOnClickListener(view -> advertise(listener -> {
            listener.onFacilitySelectClicked();
            return Unit.INSTANCE;
        }));

        selectedLevelText = root.findViewById(R.id.selectedLevelTextView);
        selectedLevelText.setOnClickListener(view -> advertise(listener -> {
            listener.onLevelSelectClicked();
            return Unit.INSTANCE;
        }));
    }

    private final TextView selectedFacilityText;
    private final TextView selectedLevelText;

    /**
     * Sets the level button content
     * @param levelTitle the new title
     */
    final public void setSelectedLevelText(String levelTitle) {
        // Only changes the shown text; no listener is notified.
        selectedLevelText.setText(levelTitle);
    }

    /**
     * Sets the facility button content
     * @param facilityTitle the new title
     */
    public final void setSelectedFacilityText(String facilityTitle) {
        selectedFacilityText.setText(facilityTitle);
    }
}
