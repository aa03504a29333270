/*
 * Serves as the base for controllers that each drive one content section of a POI view. The parent
 * view and the section's view group are fixed at construction. Subclasses supply theming, filling
 * and clearing widgets from an LLState, and a test of whether the section applies to a venue and
 * POI. show and hide only toggle the group's visibility and may be overridden.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public abstract class POIContentItemViewController {
    private final View parentView;
    private final ViewGroup poiContentItemViewGroup;

    public POIContentItemViewController(View view, ViewGroup viewGroup) {
        Intrinsics.checkNotNullParameter(view, "parentView");
        Intrinsics.checkNotNullParameter(viewGroup, "poiContentItemViewGroup");
        this.parentView = view;
        this.poiContentItemViewGroup = viewGroup;
    }

    public abstract void applyLLUITheme(LLUITheme llUITheme);

    public abstract void depopulateWidgets(LLState llState);

    public final View getParentView() {
        return this.parentView;
    }

    public final ViewGroup getPoiContentItemViewGroup() {
        return this.poiContentItemViewGroup;
    }

    /**
     * GONE rather than INVISIBLE, so a hidden section takes no layout space.
     */
    public void hide() {
        this.poiContentItemViewGroup.setVisibility(View.GONE);
    }

    public abstract void populateWidgets(LLState llState);

    /**
     * Decided per venue and POI; the description subclass, for one, returns false when the
     * description is null or blank.
     */
    public abstract boolean shouldShow(Venue venue, POI poi);

    public void show() {
        this.poiContentItemViewGroup.setVisibility(View.VISIBLE);
    }
}
