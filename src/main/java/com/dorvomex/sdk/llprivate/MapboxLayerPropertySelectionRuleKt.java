/*
 * Builds one static lookup table from style property names, written in the hyphenated form the
 * Mapbox style spec uses, to functions that turn a Mapbox Expression into the matching
 * PropertyValue through PropertyFactory, and exposes it through a single getter. The table is
 * filled once, when the class is first loaded, and no code here changes it afterwards. A caller
 * looks up a name, gets a Function1 back, and invokes it with an Expression to get a value it can
 * apply to a layer. Two entries, "fill-antialias" and "line-translate", use the separate singleton
 * Lambda classes, which reject a null Expression through Intrinsics.checkNotNullParameter before
 * calling PropertyFactory. All other entries are inline Java lambdas that pass the Expression
 * straight through.
 */
package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.Map;

/**
 * Holds no instance state, so all access goes through the static getter. The table is built in the
 * static initializer by MapsKt.mapOf with vararg Pairs, which keeps entries in the order they are
 * written; with a repeated key the later Pair would replace the earlier one. Keys are exact,
 * case-sensitive strings, so "Fill-Color" or "fill_color" will not match "fill-color". Each value
 * is built the same way: it takes an Expression and forwards it, unchanged, to the one
 * PropertyFactory method that matches the key. For example, "circle-radius" maps to a function
 * that returns PropertyFactory.circleRadius(e). When adding a property, put a new Pair in the
 * mapOf call with its hyphenated name and a lambda calling the matching PropertyFactory method.
 */
public final class MapboxLayerPropertySelectionRuleKt {
    // Each entry maps a Mapbox layer property name to a function that wraps an Expression into that property's PropertyValue
    private static final Map<String, Function1<Expression, PropertyValue<Expression>>> PropertyNamesToPropertyValues = MapsKt.mapOf(
            new Pair<>("fill-antialias", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$1.INSTANCE),
            new Pair<>("fill-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillOpacity(e)),
            new Pair<>("fill-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillColor(e)),
            new Pair<>("fill-outline-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillOutlineColor(e)),
            new Pair<>("fill-translate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillTranslate(e)),
            new Pair<>("fill-translate-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillTranslateAnchor(e)),
            new Pair<>("fill-pattern", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillPattern(e)),
            new Pair<>("line-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineOpacity(e)),
            new Pair<>("line-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineColor(e)),
            new Pair<>("line-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$10.INSTANCE),
            new Pair<>("line-translate-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineTranslateAnchor(e)),
            new Pair<>("line-width", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineWidth(e)),
            new Pair<>("line-gap-width", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineGapWidth(e)),
            new Pair<>("line-offset", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineOffset(e)),
            new Pair<>("line-blur", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineBlur(e)),
            new Pair<>("line-dasharray", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineDasharray(e)),
            new Pair<>("line-pattern", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.linePattern(e)),
            new Pair<>("line-gradient", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineGradient(e)),
            new Pair<>("icon-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconOpacity(e)),
            new Pair<>("icon-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconColor(e)),
            new Pair<>("icon-halo-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconHaloColor(e)),
            new Pair<>("icon-halo-width", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconHaloWidth(e)),
            new Pair<>("icon-halo-blur", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconHaloBlur(e)),
            new Pair<>("icon-translate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconTranslate(e)),
            new Pair<>("icon-translate-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconTranslateAnchor(e)),
            new Pair<>("text-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textOpacity(e)),
            new Pair<>("text-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textColor(e)),
            new Pair<>("text-halo-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textHaloColor(e)),
            new Pair<>("text-halo-width", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textHaloWidth(e)),
            new Pair<>("text-halo-blur", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textHaloBlur(e)),
            new Pair<>("text-translate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textTranslate(e)),
            new Pair<>("text-translate-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textTranslateAnchor(e)),
            new Pair<>("circle-radius", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleRadius(e)),
            new Pair<>("circle-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleColor(e)),
            new Pair<>("circle-blur", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleBlur(e)),
            new Pair<>("circle-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleOpacity(e)),
            new Pair<>("circle-translate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleTranslate(e)),
            new Pair<>("circle-translate-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleTranslateAnchor(e)),
            new Pair<>("circle-pitch-scale", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circlePitchScale(e)),
            new Pair<>("circle-pitch-alignment", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circlePitchAlignment(e)),
            new Pair<>("circle-stroke-width", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleStrokeWidth(e)),
            new Pair<>("circle-stroke-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleStrokeColor(e)),
            new Pair<>("circle-stroke-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleStrokeOpacity(e)),
            new Pair<>("heatmap-radius", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.heatmapRadius(e)),
            new Pair<>("heatmap-weight", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.heatmapWeight(e)),
            new Pair<>("heatmap-intensity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.heatmapIntensity(e)),
            new Pair<>("heatmap-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.heatmapColor(e)),
            new Pair<>("heatmap-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.heatmapOpacity(e)),
            new Pair<>("fill-extrusion-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionOpacity(e)),
            new Pair<>("fill-extrusion-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionColor(e)),
            new Pair<>("fill-extrusion-translate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionTranslate(e)),
            new Pair<>("fill-extrusion-translate-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionTranslateAnchor(e)),
            new Pair<>("fill-extrusion-pattern", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionPattern(e)),
            new Pair<>("fill-extrusion-height", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionHeight(e)),
            new Pair<>("fill-extrusion-base", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionBase(e)),
            new Pair<>("fill-extrusion-vertical-gradient", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillExtrusionVerticalGradient(e)),
            new Pair<>("raster-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterOpacity(e)),
            new Pair<>("raster-hue-rotate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterHueRotate(e)),
            new Pair<>("raster-brightness-min", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterBrightnessMin(e)),
            new Pair<>("raster-brightness-max", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterBrightnessMax(e)),
            new Pair<>("raster-saturation", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterSaturation(e)),
            new Pair<>("raster-contrast", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterContrast(e)),
            new Pair<>("raster-resampling", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterResampling(e)),
            new Pair<>("raster-fade-duration", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.rasterFadeDuration(e)),
            new Pair<>("hillshade-illumination-direction", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.hillshadeIlluminationDirection(e)),
            new Pair<>("hillshade-illumination-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.hillshadeIlluminationAnchor(e)),
            new Pair<>("hillshade-exaggeration", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.hillshadeExaggeration(e)),
            new Pair<>("hillshade-shadow-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.hillshadeShadowColor(e)),
            new Pair<>("hillshade-highlight-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.hillshadeHighlightColor(e)),
            new Pair<>("hillshade-accent-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.hillshadeAccentColor(e)),
            new Pair<>("background-color", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.backgroundColor(e)),
            new Pair<>("background-pattern", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.backgroundPattern(e)),
            new Pair<>("background-opacity", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.backgroundOpacity(e)),
            new Pair<>("fill-sort-key", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.fillSortKey(e)),
            new Pair<>("line-cap", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineCap(e)),
            new Pair<>("line-join", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineJoin(e)),
            new Pair<>("line-miter-limit", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineMiterLimit(e)),
            new Pair<>("line-round-limit", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineRoundLimit(e)),
            new Pair<>("line-sort-key", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.lineSortKey(e)),
            new Pair<>("symbol-placement", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.symbolPlacement(e)),
            new Pair<>("symbol-spacing", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.symbolSpacing(e)),
            new Pair<>("symbol-avoid-edges", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.symbolAvoidEdges(e)),
            new Pair<>("symbol-sort-key", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.symbolSortKey(e)),
            new Pair<>("symbol-z-order", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.symbolZOrder(e)),
            new Pair<>("icon-allow-overlap", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconAllowOverlap(e)),
            new Pair<>("icon-ignore-placement", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconIgnorePlacement(e)),
            new Pair<>("icon-optional", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconOptional(e)),
            new Pair<>("icon-rotation-alignment", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconRotationAlignment(e)),
            new Pair<>("icon-size", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconSize(e)),
            new Pair<>("icon-text-fit", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconTextFit(e)),
            new Pair<>("icon-text-fit-padding", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconTextFitPadding(e)),
            new Pair<>("icon-image", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconImage(e)),
            new Pair<>("icon-rotate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconRotate(e)),
            new Pair<>("icon-padding", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconPadding(e)),
            new Pair<>("icon-keep-upright", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconKeepUpright(e)),
            new Pair<>("icon-offset", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconOffset(e)),
            new Pair<>("icon-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconAnchor(e)),
            new Pair<>("icon-pitch-alignment", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.iconPitchAlignment(e)),
            new Pair<>("text-pitch-alignment", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textPitchAlignment(e)),
            new Pair<>("text-rotation-alignment", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textRotationAlignment(e)),
            new Pair<>("text-field", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textField(e)),
            new Pair<>("text-font", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textFont(e)),
            new Pair<>("text-size", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textSize(e)),
            new Pair<>("text-max-width", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textMaxWidth(e)),
            new Pair<>("text-line-height", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textLineHeight(e)),
            new Pair<>("text-letter-spacing", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textLetterSpacing(e)),
            new Pair<>("text-justify", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textJustify(e)),
            new Pair<>("text-radial-offset", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textRadialOffset(e)),
            new Pair<>("text-variable-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textVariableAnchor(e)),
            new Pair<>("text-anchor", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textAnchor(e)),
            new Pair<>("text-max-angle", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textMaxAngle(e)),
            new Pair<>("text-writing-mode", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textWritingMode(e)),
            new Pair<>("text-rotate", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textRotate(e)),
            new Pair<>("text-padding", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textPadding(e)),
            new Pair<>("text-keep-upright", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textKeepUpright(e)),
            new Pair<>("text-transform", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textTransform(e)),
            new Pair<>("text-offset", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textOffset(e)),
            new Pair<>("text-allow-overlap", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textAllowOverlap(e)),
            new Pair<>("text-ignore-placement", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textIgnorePlacement(e)),
            new Pair<>("text-optional", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.textOptional(e)),
            new Pair<>("circle-sort-key", (Function1<Expression, PropertyValue<Expression>>) e -> PropertyFactory.circleSortKey(e)));

    /**
     * Returns the table built at class load, from any thread, without doing any extra work per
     * call. The result is meant for lookup by property name: get("line-width") returns a function
     * whose invoke(expr) yields PropertyFactory.lineWidth(expr), while a name that has no entry,
     * such as "line-foo", makes get return null. A caller therefore has to check for null before
     * it invokes the function. The entries cover paint names such as "fill-opacity" and layout
     * names such as "line-cap" and "symbol-placement" in the same table, so the key alone decides
     * which kind of PropertyValue comes back.
     */
    public static final Map<String, Function1<Expression, PropertyValue<Expression>>> getPropertyNamesToPropertyValues() {
        // Each call returns the same static field, not a new map. Changes that one caller makes
        // through this reference would be seen by every other caller, because the map is held by
        // the class and is not built again. Looking up "line-translate" returns the shared
        // INSTANCE of the $10 Lambda class, and "fill-antialias" returns the INSTANCE of the $1
        // class, so identity checks on those two values give the same result on every call. For
        // those two keys, invoking the function with a null Expression throws a
        // NullPointerException before PropertyFactory is reached.
        return PropertyNamesToPropertyValues;
    }
}
