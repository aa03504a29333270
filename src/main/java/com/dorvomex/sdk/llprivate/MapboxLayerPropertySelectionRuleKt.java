package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

import java.util.Map;

public final class MapboxLayerPropertySelectionRuleKt {
    // Each entry maps a Mapbox layer property name to a function that wraps an Expression into that property's PropertyValue
    private static final Map<String, Function1<Expression, PropertyValue<Expression>>> PropertyNamesToPropertyValues = MapsKt.mapOf(
            new Pair<>("fill-antialias", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$1.INSTANCE),
            new Pair<>("fill-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$2.INSTANCE),
            new Pair<>("fill-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$3.INSTANCE),
            new Pair<>("fill-outline-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$4.INSTANCE),
            new Pair<>("fill-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$5.INSTANCE),
            new Pair<>("fill-translate-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$6.INSTANCE),
            new Pair<>("fill-pattern", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$7.INSTANCE),
            new Pair<>("line-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$8.INSTANCE),
            new Pair<>("line-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$9.INSTANCE),
            new Pair<>("line-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$10.INSTANCE),
            new Pair<>("line-translate-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$11.INSTANCE),
            new Pair<>("line-width", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$12.INSTANCE),
            new Pair<>("line-gap-width", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$13.INSTANCE),
            new Pair<>("line-offset", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$14.INSTANCE),
            new Pair<>("line-blur", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$15.INSTANCE),
            new Pair<>("line-dasharray", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$16.INSTANCE),
            new Pair<>("line-pattern", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$17.INSTANCE),
            new Pair<>("line-gradient", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$18.INSTANCE),
            new Pair<>("icon-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$19.INSTANCE),
            new Pair<>("icon-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$20.INSTANCE),
            new Pair<>("icon-halo-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$21.INSTANCE),
            new Pair<>("icon-halo-width", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$22.INSTANCE),
            new Pair<>("icon-halo-blur", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$23.INSTANCE),
            new Pair<>("icon-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$24.INSTANCE),
            new Pair<>("icon-translate-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$25.INSTANCE),
            new Pair<>("text-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$26.INSTANCE),
            new Pair<>("text-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$27.INSTANCE),
            new Pair<>("text-halo-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$28.INSTANCE),
            new Pair<>("text-halo-width", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$29.INSTANCE),
            new Pair<>("text-halo-blur", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$30.INSTANCE),
            new Pair<>("text-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$31.INSTANCE),
            new Pair<>("text-translate-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$32.INSTANCE),
            new Pair<>("circle-radius", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$33.INSTANCE),
            new Pair<>("circle-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$34.INSTANCE),
            new Pair<>("circle-blur", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$35.INSTANCE),
            new Pair<>("circle-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$36.INSTANCE),
            new Pair<>("circle-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$37.INSTANCE),
            new Pair<>("circle-translate-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$38.INSTANCE),
            new Pair<>("circle-pitch-scale", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$39.INSTANCE),
            new Pair<>("circle-pitch-alignment", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$40.INSTANCE),
            new Pair<>("circle-stroke-width", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$41.INSTANCE),
            new Pair<>("circle-stroke-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$42.INSTANCE),
            new Pair<>("circle-stroke-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$43.INSTANCE),
            new Pair<>("heatmap-radius", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$44.INSTANCE),
            new Pair<>("heatmap-weight", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$45.INSTANCE),
            new Pair<>("heatmap-intensity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$46.INSTANCE),
            new Pair<>("heatmap-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$47.INSTANCE),
            new Pair<>("heatmap-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$48.INSTANCE),
            new Pair<>("fill-extrusion-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$49.INSTANCE),
            new Pair<>("fill-extrusion-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$50.INSTANCE),
            new Pair<>("fill-extrusion-translate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$51.INSTANCE),
            new Pair<>("fill-extrusion-translate-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$52.INSTANCE),
            new Pair<>("fill-extrusion-pattern", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$53.INSTANCE),
            new Pair<>("fill-extrusion-height", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$54.INSTANCE),
            new Pair<>("fill-extrusion-base", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$55.INSTANCE),
            new Pair<>("fill-extrusion-vertical-gradient", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$56.INSTANCE),
            new Pair<>("raster-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$57.INSTANCE),
            new Pair<>("raster-hue-rotate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$58.INSTANCE),
            new Pair<>("raster-brightness-min", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$59.INSTANCE),
            new Pair<>("raster-brightness-max", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$60.INSTANCE),
            new Pair<>("raster-saturation", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$61.INSTANCE),
            new Pair<>("raster-contrast", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$62.INSTANCE),
            new Pair<>("raster-resampling", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$63.INSTANCE),
            new Pair<>("raster-fade-duration", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$64.INSTANCE),
            new Pair<>("hillshade-illumination-direction", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$65.INSTANCE),
            new Pair<>("hillshade-illumination-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$66.INSTANCE),
            new Pair<>("hillshade-exaggeration", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$67.INSTANCE),
            new Pair<>("hillshade-shadow-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$68.INSTANCE),
            new Pair<>("hillshade-highlight-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$69.INSTANCE),
            new Pair<>("hillshade-accent-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$70.INSTANCE),
            new Pair<>("background-color", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$71.INSTANCE),
            new Pair<>("background-pattern", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$72.INSTANCE),
            new Pair<>("background-opacity", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$73.INSTANCE),
            new Pair<>("fill-sort-key", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$74.INSTANCE),
            new Pair<>("line-cap", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$75.INSTANCE),
            new Pair<>("line-join", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$76.INSTANCE),
            new Pair<>("line-miter-limit", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$77.INSTANCE),
            new Pair<>("line-round-limit", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$78.INSTANCE),
            new Pair<>("line-sort-key", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$79.INSTANCE),
            new Pair<>("symbol-placement", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$80.INSTANCE),
            new Pair<>("symbol-spacing", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$81.INSTANCE),
            new Pair<>("symbol-avoid-edges", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$82.INSTANCE),
            new Pair<>("symbol-sort-key", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$83.INSTANCE),
            new Pair<>("symbol-z-order", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$84.INSTANCE),
            new Pair<>("icon-allow-overlap", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$85.INSTANCE),
            new Pair<>("icon-ignore-placement", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$86.INSTANCE),
            new Pair<>("icon-optional", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$87.INSTANCE),
            new Pair<>("icon-rotation-alignment", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$88.INSTANCE),
            new Pair<>("icon-size", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$89.INSTANCE),
            new Pair<>("icon-text-fit", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$90.INSTANCE),
            new Pair<>("icon-text-fit-padding", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$91.INSTANCE),
            new Pair<>("icon-image", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$92.INSTANCE),
            new Pair<>("icon-rotate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$93.INSTANCE),
            new Pair<>("icon-padding", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$94.INSTANCE),
            new Pair<>("icon-keep-upright", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$95.INSTANCE),
            new Pair<>("icon-offset", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$96.INSTANCE),
            new Pair<>("icon-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$97.INSTANCE),
            new Pair<>("icon-pitch-alignment", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$98.INSTANCE),
            new Pair<>("text-pitch-alignment", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$99.INSTANCE),
            new Pair<>("text-rotation-alignment", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$100.INSTANCE),
            new Pair<>("text-field", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$101.INSTANCE),
            new Pair<>("text-font", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$102.INSTANCE),
            new Pair<>("text-size", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$103.INSTANCE),
            new Pair<>("text-max-width", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$104.INSTANCE),
            new Pair<>("text-line-height", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$105.INSTANCE),
            new Pair<>("text-letter-spacing", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$106.INSTANCE),
            new Pair<>("text-justify", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$107.INSTANCE),
            new Pair<>("text-radial-offset", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$108.INSTANCE),
            new Pair<>("text-variable-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$109.INSTANCE),
            new Pair<>("text-anchor", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$110.INSTANCE),
            new Pair<>("text-max-angle", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$111.INSTANCE),
            new Pair<>("text-writing-mode", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$112.INSTANCE),
            new Pair<>("text-rotate", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$113.INSTANCE),
            new Pair<>("text-padding", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$114.INSTANCE),
            new Pair<>("text-keep-upright", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$115.INSTANCE),
            new Pair<>("text-transform", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$116.INSTANCE),
            new Pair<>("text-offset", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$117.INSTANCE),
            new Pair<>("text-allow-overlap", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$118.INSTANCE),
            new Pair<>("text-ignore-placement", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$119.INSTANCE),
            new Pair<>("text-optional", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$120.INSTANCE),
            new Pair<>("circle-sort-key", MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$121.INSTANCE));

    /**
     * Returns the name-to-wrapper table for callers that hold a Mapbox layer property name as a
     * string and need the matching PropertyValue. Lookup is an exact, case-sensitive match on the
     * style property name with its hyphens, such as "line-translate". A name missing from the
     * table, such as "line-Translate" or "linetranslate", gives null from Map.get, so callers must
     * handle a missing entry before calling invoke. Each wrapper rejects a null Expression: the
     * shown wrappers check their argument with Intrinsics.checkNotNullParameter, which throws a
     * NullPointerException before any PropertyFactory call is made. A wrapper does not check that
     * the expression's value type fits the property, so a mismatched expression still produces a
     * PropertyValue.
     */
    public static final Map<String, Function1<Expression, PropertyValue<Expression>>> getPropertyNamesToPropertyValues() {
        // Hands out the one map built at class load, not a copy, so every caller sees the same
        // entries.
        return PropertyNamesToPropertyValues;
    }
}
