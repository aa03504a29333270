/*
 * Keeps in a ViewModel which location field to populate, so the choice outlives configuration
 * changes.
 */
package com.dorvomex.sdk.llprivate;

import androidx.lifecycle.ViewModel;

public final class NavigationInputViewModel extends ViewModel {

    /**
     * Starts at Origin until a caller sets another field.
     */
    private LocationFieldToPopulate locationFieldToPopulate = LocationFieldToPopulate.Origin.INSTANCE;

    public final LocationFieldToPopulate getLocationFieldToPopulate() {
        return locationFieldToPopulate;
    }

    public final void setLocationFieldToPopulate(LocationFieldToPopulate locationFieldToPopulate) {
        this.locationFieldToPopulate = locationFieldToPopulate;
    }
}
