/*
 * Describes how one Mapbox layer property should look in three cases: outside selection mode, for
 * the selected feature, and for the other features while something is selected. The three
 * Expressions are stored unchanged. isValid checks that the property name is a key of
 * getPropertyNamesToPropertyValues, so a rule naming an unknown property can be rejected before
 * use.
 */
package com.dorvomex.sdk.llprivate;

import android.util.Log;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public final class MapboxLayerPropertySelectionRule {
    private final String property;
    private final Expression propertyAppearanceWhileInSelectionModeAndThisThingIsSelected;
    private final Expression propertyAppearanceWhileInSelectionModeButNotTheThingSelected;
    private final Expression propertyAppearanceWhileNotInSelectionMode;

    /**
     * The constructor takes the not-in-selection expression first, then the selected one, then the
     * not-selected one, which is not the order the fields are declared in.
     */
    public MapboxLayerPropertySelectionRule(String property, Expression propertyAppearanceWhileNotInSelectionMode, Expression propertyAppearanceWhileInSelectionModeAndThisThingIsSelected, Expression propertyAppearanceWhileInSelectionModeButNotTheThingSelected) {
        this.property = property;
        this.propertyAppearanceWhileNotInSelectionMode = propertyAppearanceWhileNotInSelectionMode;
        this.propertyAppearanceWhileInSelectionModeAndThisThingIsSelected = propertyAppearanceWhileInSelectionModeAndThisThingIsSelected;
        this.propertyAppearanceWhileInSelectionModeButNotTheThingSelected = propertyAppearanceWhileInSelectionModeButNotTheThingSelected;
    }

    public final String getProperty() {
        return this.property;
    }

    public final Expression getPropertyAppearanceWhileInSelectionModeAndThisThingIsSelected() {
        return this.propertyAppearanceWhileInSelectionModeAndThisThingIsSelected;
    }

    public final Expression getPropertyAppearanceWhileInSelectionModeButNotTheThingSelected() {
        return this.propertyAppearanceWhileInSelectionModeButNotTheThingSelected;
    }

    public final Expression getPropertyAppearanceWhileNotInSelectionMode() {
        return this.propertyAppearanceWhileNotInSelectionMode;
    }

    /**
     * Returns whether the property name is a known key; the warning is logged only when shouldLog
     * is true and the name is missing, and the result is the same either way.
     */
    public final boolean isValid(boolean shouldLog) {
        boolean containsKey = MapboxLayerPropertySelectionRuleKt.getPropertyNamesToPropertyValues().keySet().contains(this.property);
        if (shouldLog && !containsKey) {
            Log.w("dorvomex", new StringBuilder("MapboxLayerPropertySelectionRule is invalid because |").append(this.property).append("| not found in PropertyNamesToPropertyValues.  Tips: 1) In LocusMaps Android SDK update Mapbox SDK Version (build.gradle) 2) Update PropertyNamesToPropertyValues").toString());
        }
        return containsKey;
    }
}
