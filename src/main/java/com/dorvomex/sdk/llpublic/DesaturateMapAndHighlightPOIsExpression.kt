/*
 * Builds a style expression for any layer. Features whose id matches one of the given POIs get the
 * rule's selected appearance, and all other features get the not-selected appearance.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.MapboxLayerPropertySelectionRule
import com.dorvomex.sdk.llprivate.POI
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer

class DesaturateMapAndHighlightPOIsExpression(private val pois: List<POI>) :
    (Layer, MapboxLayerPropertySelectionRule) -> Expression {
    override fun invoke(
        layer: Layer,
        mapBoxLayerPropertySelectionRule: MapboxLayerPropertySelectionRule
    ): Expression {
        val propertyAppearanceWhileInSelectionModeAndThisThingIsSelected =
            mapBoxLayerPropertySelectionRule.propertyAppearanceWhileInSelectionModeAndThisThingIsSelected
        val propertyAppearanceWhileInSelectionModeButNotTheThingSelected =
            mapBoxLayerPropertySelectionRule.propertyAppearanceWhileInSelectionModeButNotTheThingSelected
        // Each POI gives one equality test, and the tests are joined with any; for example, POIs
        // with ids a and b give any(id == a, id == b).
        val eqPOIIdExpressions = pois.map { poi ->
            Expression.eq(Expression.get("id"), poi.id)
        }.toTypedArray()
        return Expression.switchCase(
            Expression.any(
                *eqPOIIdExpressions
            ),
            propertyAppearanceWhileInSelectionModeAndThisThingIsSelected,
            propertyAppearanceWhileInSelectionModeButNotTheThingSelected
        )
    }
}
