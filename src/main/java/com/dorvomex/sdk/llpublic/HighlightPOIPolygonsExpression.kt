/*
 * Returns a per-layer style expression that highlights the given POIs only on layers whose id is
 * in POLYGON_LAYER_IDS. On those layers, features matching a POI id get the selected appearance
 * and the others get the not-selected one. Every other layer gets the not-selected appearance
 * outright.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.MapboxLayerPropertySelectionRule
import com.dorvomex.sdk.llprivate.POI
import com.dorvomex.sdk.llprivate.ConstantsKt.POLYGON_LAYER_IDS
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer

class HighlightPOIPolygonsExpression(private val pois: List<POI>?) :
    (Layer, MapboxLayerPropertySelectionRule) -> Expression {
    override fun invoke(
        layer: Layer,
        mapBoxLayerPropertySelectionRule: MapboxLayerPropertySelectionRule
    ): Expression {
        return if (POLYGON_LAYER_IDS.contains(layer.id)) {
            val propertyAppearanceWhileInSelectionModeAndThisThingIsSelected =
                mapBoxLayerPropertySelectionRule.propertyAppearanceWhileInSelectionModeAndThisThingIsSelected
            val propertyAppearanceWhileInSelectionModeButNotTheThingSelected =
                mapBoxLayerPropertySelectionRule.propertyAppearanceWhileInSelectionModeButNotTheThingSelected
            // The list may be null, but the !! throws as soon as a polygon layer is styled with a
            // null list; non-polygon layers never read it.
            val eqPOIIdExpressions = pois!!.map { poi ->
                Expression.eq(Expression.get("id"), poi.id)
            }.toTypedArray()
            Expression.switchCase(
                Expression.any(
                    *eqPOIIdExpressions
                ),
                propertyAppearanceWhileInSelectionModeAndThisThingIsSelected,
                propertyAppearanceWhileInSelectionModeButNotTheThingSelected
            )
        } else {
            mapBoxLayerPropertySelectionRule.propertyAppearanceWhileInSelectionModeButNotTheThingSelected
        }
    }
}
