/*
 * Abstract RecyclerView adapter that keeps its rows in dataItems and routes item count, binding
 * and view-holder creation through llFaultTolerant methods. Count and bind failures are logged and
 * absorbed. Creation failures are logged and rethrown, because onCreateViewHolder must return a
 * holder. T is the holder type subclasses bind, and V is the item type.
 */
package com.dorvomex.sdk.llprivate;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.List;

public abstract class LLFaultTolerantRecyclerViewAdapter<T, V> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<V> dataItems = new ArrayList<V>();

    public final ArrayList<V> getDataItems() {
        return dataItems;
    }

    public final void setDataItems(ArrayList<V> arrayList) {
        // Unlike updateDataItems, this swaps the list reference without calling
        // notifyDataSetChanged.
        dataItems = arrayList;
    }

    @Override
    public int getItemCount() {
        try {
            return llFaultTolerantGetItemCount();
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
            // Count returned after a failure; the list is shown as empty.
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // T erases to Object, so this cast checks nothing. A holder of the wrong type fails
            // only inside the subclass's bind, within this try, and is logged.
            llFaultTolerantOnBindViewHolder((T) holder, position);
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            return llFaultTolerantOnCreateViewHolder(parent, viewType);
        } catch (Throwable e) {
            LLUtilKt.llLogFailure(e);
            throw e;
        }
    }

    public abstract void llFaultTolerantOnBindViewHolder(T holder, int i);

    public abstract RecyclerView.ViewHolder llFaultTolerantOnCreateViewHolder(ViewGroup parent, int viewType);

    /**
     * By default the item count is the size of dataItems; subclasses may override it.
     */
    public int llFaultTolerantGetItemCount() {
        return dataItems.size();
    }

    public final void updateDataItems(List<? extends V> newDataItems) {
        // Refills the existing list in place, so the object returned by getDataItems stays
        // current, then tells RecyclerView to rebind every row.
        dataItems.clear();
        dataItems.addAll(CollectionsKt.toList(newDataItems));
        notifyDataSetChanged();
    }
}
