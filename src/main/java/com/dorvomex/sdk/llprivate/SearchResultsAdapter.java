/*
 * Feeds search results into a RecyclerView. It builds on the fault-tolerant base adapter, which
 * owns the data list and calls the llFaultTolerant hooks. The view type of each row is the layout
 * resource id for its result type, so creating a holder just inflates that id. Binding sets a
 * click listener that reports the bound result and then asks the holder to fill the row.
 */
package com.dorvomex.sdk.llprivate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;

import kotlin.Unit;

public final class SearchResultsAdapter extends LLFaultTolerantRecyclerViewAdapter<SearchResultViewHolder, SearchResult> {

    private final LLViewModel llViewModel;
    private final OnSearchResultClickListener searchResultOnClickListener;

    public interface OnSearchResultClickListener {
        void onSearchResultClick(SearchResult searchResult);
    }

    public SearchResultsAdapter(
        final LLViewModel llViewModel,
        final OnSearchResultClickListener searchResultOnClickListener
    ) {
        super();
        this.llViewModel = llViewModel;
        this.searchResultOnClickListener = searchResultOnClickListener;
    }

    /**
     * For example, a SearchSuggestion maps to ll_search_suggestion_row. Any subtype other than the
     * two handled here throws IllegalStateException.
     */
    @Override
    public int getItemViewType(int position) {
        Object searchResult = getDataItems().get(position);
        if (searchResult instanceof SearchSuggestion) {
            return R.layout.ll_search_suggestion_row;
        } else if (searchResult instanceof SearchResultPOI) {
            return R.layout.ll_search_result_poi_row;
        } else {
            throw new IllegalStateException("Unhandled SearchResult type for ["+searchResult+"]");
        }
    }

    /**
     * The empty body means the base class's version of this callback is not run.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    }

    @Override
    public void llFaultTolerantOnBindViewHolder(SearchResultViewHolder holder, int position) {
        Object item = getDataItems().get(position);
        SearchResult searchResult = (SearchResult) item;
        // A new listener is set on every bind and replaces the old one. It captures this bind's
        // result, so a recycled row reports its current item. The lambda returns Unit.INSTANCE
        // because the wrapper takes a Kotlin function.
        holder.itemView.setOnClickListener(new LLFaultTolerantClickListener((v) -> {
            searchResultOnClickListener.onSearchResultClick(searchResult);
            return Unit.INSTANCE;
        }));
        holder.onBind(searchResult);
    }

    @Override
    public RecyclerView.ViewHolder llFaultTolerantOnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id. attachToRoot is false because RecyclerView attaches the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        SearchResultViewHolder searchResultViewHolder = new SearchResultViewHolder(view, llViewModel, getDataItems(), searchResultOnClickListener);
        return searchResultViewHolder;
    }
}
