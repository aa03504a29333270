/*
 * Keeps the directions summary's slide state in a ViewModel so it outlives configuration changes:
 * a sliding flag and an initial slide offset reading.
 */
package com.dorvomex.sdk.llprivate;

import androidx.lifecycle.ViewModel;

public final class NavigationDirectionsSummaryViewModel extends ViewModel {

    /**
     * Stays 0f until set, and isSliding stays false.
     */
    private float initialSlideOffsetReading;

    private boolean isSliding;

    public final boolean isSliding() {
        return isSliding;
    }

    public final void setSliding(boolean isSliding) {
        this.isSliding = isSliding;
    }

    public final float getInitialSlideOffsetReading() {
        return initialSlideOffsetReading;
    }

    public final void setInitialSlideOffsetReading(float initialSlideOffsetReading) {
        this.initialSlideOffsetReading = initialSlideOffsetReading;
    }
}
