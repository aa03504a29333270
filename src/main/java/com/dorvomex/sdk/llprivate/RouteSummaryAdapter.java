/*
 * Binds the nav segments held by the base adapter to route summary rows, one row per segment. Each
 * row's holder gets the theme and the selection listener. The holder is also set as its row's
 * click listener, so it receives the taps. The row at selectedIndex is drawn selected.
 */
package com.dorvomex.sdk.llprivate;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;

/**
 * Route steps of the current nav path, one row per NavSegment; the row at selectedIndex is shown
 * selected, and taps go to the listener when there is one.
 */
public final class RouteSummaryAdapter extends LLFaultTolerantRecyclerViewAdapter<RouteViewHolder, NavSegment> {

    private final LLUITheme llUITheme;
    private final OnNavSegmentSelectionListener navSegmentSelectionListener;
    /**
     * Starts at 0, as an int field, so the first row shows selected until a caller sets another
     * index.
     */
    private int selectedIndex;

    public interface OnNavSegmentSelectionListener {
        void onNavSegmentClick(int navSegmentIndex);
    }

    public RouteSummaryAdapter(final LLUITheme llUITheme, final OnNavSegmentSelectionListener navSegmentSelectionListener) {
        super();
        this.llUITheme = llUITheme;
        this.navSegmentSelectionListener = navSegmentSelectionListener;
    }

    public final int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Only stores the index; rows already bound keep their old selected look until they are bound
     * again.
     */
    public final void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void llFaultTolerantOnBindViewHolder(RouteViewHolder holder, int position) {
        holder.onBind(getDataItems().get(position));
        // Set on every bind, true or false, so a recycled row never keeps the selected look of the
        // segment it showed before.
        holder.getView().setSelected(position == selectedIndex);
    }

    @Override
    public RecyclerView.ViewHolder llFaultTolerantOnCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ll_route_summary_row, parent, false);
        RouteViewHolder routeViewHolder = new RouteViewHolder(view, llUITheme, navSegmentSelectionListener);
        view.setOnClickListener(routeViewHolder);
        return routeViewHolder;
    }
}
