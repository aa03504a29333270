/*
 * Ignores the layer and returns each rule's appearance for when selection mode is off.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.MapboxLayerPropertySelectionRule
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer

val DedesaturateMapAndDehighlightPOIsExpression =
    { layer: Layer,
      mapBoxLayerPropertySelectionRule: MapboxLayerPropertySelectionRule ->
        mapBoxLayerPropertySelectionRule.propertyAppearanceWhileNotInSelectionMode
    }
