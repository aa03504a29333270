/*
 * Abstract BaseExpandableListAdapter that implements every adapter callback by calling a matching
 * abstract llFaultTolerant method, and subclasses supply data and views through those. Unlike the
 * listener wrappers, each failure is logged with llLogFailure and then rethrown, so the
 * ExpandableListView still receives the error. The wrapper adds logging, not recovery. Rethrowing
 * a caught Throwable compiles because each try body can throw only unchecked exceptions, which
 * Java's precise rethrow accepts.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

public abstract class LLFaultTolerantExpandableListAdapter extends BaseExpandableListAdapter {
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        try {
            return llFaultTolerantGetChild(groupPosition, childPosition);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            // Rethrown after logging, so the caller sees the same exception object it would have
            // seen without the wrapper.
            throw throwable;
        }
    }

    /**
     * Subclasses return the child object for the given group and child positions; anything thrown
     * is logged once and then passed on.
     */
    public abstract Object llFaultTolerantGetChild(int groupPosition, int childPosition);

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        try {
            return llFaultTolerantGetChildId(groupPosition, childPosition);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract long llFaultTolerantGetChildId(int groupPosition, int childPosition);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            // convertView is the view Android offers for reuse, or null, and is handed to the
            // subclass unchanged along with isLastChild and parent.
            return llFaultTolerantGetChildView(groupPosition, childPosition, isLastChild, convertView, parent);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract View llFaultTolerantGetChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

    @Override
    public int getChildrenCount(int groupPosition) {
        try {
            // The count returned here bounds the child positions later passed to the child
            // callbacks for this group.
            return llFaultTolerantGetChildrenCount(groupPosition);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract int llFaultTolerantGetChildrenCount(int groupPosition);

    @Override
    public Object getGroup(int groupPosition) {
        try {
            return llFaultTolerantGetGroup(groupPosition);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract Object llFaultTolerantGetGroup(int groupPosition);

    @Override
    public int getGroupCount() {
        try {
            // The group count bounds every groupPosition the other callbacks receive.
            return llFaultTolerantGetGroupCount();
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract int llFaultTolerantGetGroupCount();

    @Override
    public long getGroupId(int groupPosition) {
        try {
            return llFaultTolerantGetGroupId(groupPosition);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract long llFaultTolerantGetGroupId(int groupPosition);

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            return llFaultTolerantGetGroupView(groupPosition, isExpanded, convertView, parent);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract View llFaultTolerantGetGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

    @Override
    public boolean hasStableIds() {
        try {
            // Even this flag is wrapped, so a subclass failure here is logged before it reaches
            // the list view.
            return llFaultTolerantHasStableIds();
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract boolean llFaultTolerantHasStableIds();

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        try {
            return llFaultTolerantIsChildSelectable(groupPosition, childPosition);
        } catch (Throwable throwable) {
            LLUtilKt.llLogFailure(throwable);
            throw throwable;
        }
    }

    public abstract boolean llFaultTolerantIsChildSelectable(int groupPosition, int childPosition);
}
