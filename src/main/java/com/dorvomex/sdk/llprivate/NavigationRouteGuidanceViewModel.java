/*
 * Holds plain mutable state for a route guidance screen: a starting slide-offset reading, a
 * sliding flag, a summary-bar animation flag and a fixed summary-bar duration. No method checks
 * its input or touches another field, so callers own the order in which readings and flags are set
 * and cleared; as a ViewModel, the values outlive the owner's configuration changes.
 */
package com.dorvomex.sdk.llprivate;

import androidx.lifecycle.ViewModel;

public final class NavigationRouteGuidanceViewModel extends ViewModel {
    /**
     * Starts at 0.0 until set, so the getter cannot tell an unset reading from a real zero.
     */
    private float initialSlideOffsetReading;
    private boolean isSliding;
    private boolean navigationRouteSummaryBarAnimationInProgress;
    /**
     * Fixed at 250 with no setter, so every caller gets the same value.
     */
    private final long navigationRouteSummaryBarDuration = 250;

    public final long getNavigationRouteSummaryBarDuration() {
        return this.navigationRouteSummaryBarDuration;
    }

    public final float getInitialSlideOffsetReading() {
        return this.initialSlideOffsetReading;
    }

    public final void setInitialSlideOffsetReading(float initialSlideOffsetReading) {
        this.initialSlideOffsetReading = initialSlideOffsetReading;
    }

    public final boolean isSliding() {
        return this.isSliding;
    }

    public final void setSliding(boolean isSliding) {
        this.isSliding = isSliding;
    }

    public final boolean getNavigationRouteSummaryBarAnimationInProgress() {
        return this.navigationRouteSummaryBarAnimationInProgress;
    }

    public final void setNavigationRouteSummaryBarAnimationInProgress(boolean navigationRouteSummaryBarAnimationInProgress) {
        this.navigationRouteSummaryBarAnimationInProgress = navigationRouteSummaryBarAnimationInProgress;
    }
}
