/*
 * Shows one search result row, which holds either a plain text suggestion or a point of interest.
 * A single holder class serves both row layouts, so the views are looked up when the row is bound,
 * based on the result's runtime type, not in the constructor. onBind finds the views, styles them
 * with the theme read from the view model's current state, and then fills them in. A POI row shows
 * a category bitmap from the view model, or a fallback icon when there is none. onClick maps the
 * adapter position back to an entry in the results list.
 */
package com.dorvomex.sdk.llprivate;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View view;
    /**
     * Used for two things at bind time: the current theme and the category bitmaps.
     */
    private final LLViewModel llViewModel;
    /**
     * Only read, in onClick, to turn an adapter position into a result.
     */
    private final List<SearchResult> searchResults;
    private final SearchResultsAdapter.OnSearchResultClickListener searchResultOnClickListener;

    private ImageView llSearchSuggestionImageView;
    private ImageView llPOISearchResultImageView;
    private TextView llPOISearchResultPOINameTextView;
    private TextView llPOISearchResultPOILocationTextView;

    private TextView llSearchSuggestionTextView;
    private TextView llHiddenPOIIDTextView;

    public SearchResultViewHolder(final View view,
                           final LLViewModel llViewModel,
                           final List<? extends SearchResult> searchResults,
                           final SearchResultsAdapter.OnSearchResultClickListener searchResultOnClickListener) {
        super(view);
        this.view = view;
        this.llViewModel = llViewModel;
        // An unchecked cast from the wildcard list; it holds up because the list is only read
        // from.
        this.searchResults = (List<SearchResult>) searchResults;
        this.searchResultOnClickListener = searchResultOnClickListener;
    } 

    /**
     * The theme is read from the live state on every bind, so a row picks up the theme that is
     * current at that moment. Only the views for the result's type are styled, and the row
     * background selector is applied in both cases. Throws NullPointerException if the state has
     * no theme.
     */
    private void applyLLUITheme(SearchResult searchResult) {
        LLState llState = llViewModel.getLlState().getValue();
        LLUITheme llUITheme = llState.getLlUITheme();
        Intrinsics.checkNotNull(llUITheme);
        if (searchResult instanceof SearchSuggestion) {
            LLUIThemeLogicKt.applyLLUIThemeToImageView(llUITheme.getGlobalSecondaryText(), llSearchSuggestionImageView);
            LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH2Regular(),llUITheme.getGlobalPrimaryText(), llSearchSuggestionTextView);
        } else if (searchResult instanceof SearchResultPOI) {
            LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH2Medium(), llUITheme.getGlobalPrimaryText(), llPOISearchResultPOINameTextView);
            LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(),llUITheme.getGlobalSecondaryText(), llPOISearchResultPOILocationTextView);
        }

        LLUIThemeLogicKt.applyLLUIThemeSelectorToRecyclerViewRowViewBackground(llUITheme, view);

    }

    /**
     * The fields for the other result type stay null. That is fine because the adapter uses the
     * layout id as the view type, so a holder only ever gets results that match its layout.
     */
    private void initViewIDs(SearchResult searchResult) {
        if (searchResult instanceof SearchSuggestion) {
            View searchSuggestionImageViewView = view.findViewById(R.id.llSearchSuggestionImageView);
            this.llSearchSuggestionImageView = (ImageView) searchSuggestionImageViewView;
            View searchSuggestionTextViewView = view.findViewById(R.id.llSearchSuggestionTextView);
            this.llSearchSuggestionTextView = (TextView) searchSuggestionTextViewView;
        } else if (searchResult instanceof SearchResultPOI) {
            View poiSearchResultImageViewView = view.findViewById(R.id.llPOISearchResultImageView);
            this.llPOISearchResultImageView = (ImageView) poiSearchResultImageViewView;
            View poiSearchResultPOINameTextViewView = view.findViewById(R.id.llPOISearchResultPOINameTextView);
            this.llPOISearchResultPOINameTextView = (TextView) poiSearchResultPOINameTextViewView;
            View poiSearchResultPOILocationTextViewView = view.findViewById(R.id.llPOISearchResultPOILocationTextView);
            this.llPOISearchResultPOILocationTextView = (TextView) poiSearchResultPOILocationTextViewView;
            View hiddenPOIIDTextViewView = view.findViewById(R.id.llHiddenPOIIDTextView);
            this.llHiddenPOIIDTextView = (TextView) hiddenPOIIDTextViewView;
        }
    }

    /**
     * Returns the current state, or throws NullPointerException if the LiveData holds no value
     * yet.
     */
    private LLState llState() {
        LLState llState = llViewModel.getLlState().getValue();
        Intrinsics.checkNotNull(llState);
        return llState;
    }


    public final View getView() {
        return view;
    }

    /**
     * initViewIDs must run before styling and setText, since both read the fields it assigns; on
     * the first bind those fields are still null.
     */
    public final void onBind(SearchResult searchResult) {
        initViewIDs(searchResult);
        applyLLUITheme(searchResult);
        if (searchResult instanceof SearchSuggestion) {
            llSearchSuggestionTextView.setText(((SearchSuggestion) searchResult).getSearchSuggestion());
        } else if (searchResult instanceof SearchResultPOI) {
            LLViewModel llViewModel = this.llViewModel;
            SearchResultPOI searchResultPOI = (SearchResultPOI) searchResult;
            POI poi = searchResultPOI.getPoi();
            String category = poi.getCategory();
            // A category with no bitmap, which is a null return, falls back to the no-icon
            // drawable. For example, an unknown category still shows a placeholder and not the
            // stale image of a recycled row.
            Bitmap bitmap = llViewModel.bitmapForPOICategory(category);
            if (null!=bitmap) {
                llPOISearchResultImageView.setImageBitmap(bitmap);
            } else {
                llPOISearchResultImageView.setImageResource(R.drawable.ll_querywin_icon_none);
            }
            llPOISearchResultPOINameTextView.setText(searchResultPOI.getPoi().getName());
            // The second line of the row is the POI's location text.
            llPOISearchResultPOILocationTextView.setText(searchResultPOI.getPoi().locationWithOptionalNearbyLandmarkLevelNameOrBuildingName());
            // The POI id is written into a text view as well, so the row's views carry the id
            // alongside the name and location.
            llHiddenPOIIDTextView.setText(searchResultPOI.getPoi().getId());
        }
    }

    @Override
    public void onClick(View v) {
        int adapterPosition = getAdapterPosition();
        // After a removal or before a layout pass, the position can be NO_POSITION (-1), and
        // get(-1) would throw.
        if (RecyclerView.NO_POSITION!=adapterPosition) {
            SearchResult searchResult = searchResults.get(adapterPosition);
            this.searchResultOnClickListener.onSearchResultClick(searchResult);
        }
    }
}
