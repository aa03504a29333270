/* Stand-in for the Mapbox Maps SDK renderer (not the real library): makes layer properties. Each
 * setter keeps its style property name and the value given, as a PropertyValue; nothing is checked
 * against the property's type. The Expression setters are the layer properties the SDK sets by
 * name (MapboxLayerPropertySelectionRuleKt). */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

/**
 * Each setter here returns a plain PropertyValue, whereas the SDK's PropertyFactory returns a
 * PaintPropertyValue for paint properties and a LayoutPropertyValue for layout ones, so code that
 * tells the two kinds apart by type sees no difference in this stub; the SDK also has overloads
 * taking plain values such as Float, String or a color int for most of these names, while only
 * Boolean and Expression forms exist here.
 */
public final class PropertyFactory {
    private PropertyFactory() {
    }

    /**
     * In the SDK icon-allow-overlap is a layout property and this setter gives a
     * LayoutPropertyValue; the stub gives a plain PropertyValue holding the Boolean.
     */
    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Boolean> iconIgnorePlacement(Boolean value) {
        return new PropertyValue<>("icon-ignore-placement", value);
    }

    /**
     * From here through backgroundOpacity each name is a paint property, for which the SDK gives a
     * PaintPropertyValue rather than the plain PropertyValue made here.
     */
    public static PropertyValue<Expression> fillAntialias(Expression expression) {
        return new PropertyValue<>("fill-antialias", expression);
    }

    public static PropertyValue<Expression> fillOpacity(Expression expression) {
        return new PropertyValue<>("fill-opacity", expression);
    }

    public static PropertyValue<Expression> fillColor(Expression expression) {
        return new PropertyValue<>("fill-color", expression);
    }

    public static PropertyValue<Expression> fillOutlineColor(Expression expression) {
        return new PropertyValue<>("fill-outline-color", expression);
    }

    public static PropertyValue<Expression> fillTranslate(Expression expression) {
        return new PropertyValue<>("fill-translate", expression);
    }

    public static PropertyValue<Expression> fillTranslateAnchor(Expression expression) {
        return new PropertyValue<>("fill-translate-anchor", expression);
    }

    public static PropertyValue<Expression> fillPattern(Expression expression) {
        return new PropertyValue<>("fill-pattern", expression);
    }

    public static PropertyValue<Expression> lineOpacity(Expression expression) {
        return new PropertyValue<>("line-opacity", expression);
    }

    public static PropertyValue<Expression> lineColor(Expression expression) {
        return new PropertyValue<>("line-color", expression);
    }

    public static PropertyValue<Expression> lineTranslate(Expression expression) {
        return new PropertyValue<>("line-translate", expression);
    }

    public static PropertyValue<Expression> lineTranslateAnchor(Expression expression) {
        return new PropertyValue<>("line-translate-anchor", expression);
    }

    public static PropertyValue<Expression> lineWidth(Expression expression) {
        return new PropertyValue<>("line-width", expression);
    }

    public static PropertyValue<Expression> lineGapWidth(Expression expression) {
        return new PropertyValue<>("line-gap-width", expression);
    }

    public static PropertyValue<Expression> lineOffset(Expression expression) {
        return new PropertyValue<>("line-offset", expression);
    }

    public static PropertyValue<Expression> lineBlur(Expression expression) {
        return new PropertyValue<>("line-blur", expression);
    }

    public static PropertyValue<Expression> lineDasharray(Expression expression) {
        return new PropertyValue<>("line-dasharray", expression);
    }

    public static PropertyValue<Expression> linePattern(Expression expression) {
        return new PropertyValue<>("line-pattern", expression);
    }

    public static PropertyValue<Expression> lineGradient(Expression expression) {
        return new PropertyValue<>("line-gradient", expression);
    }

    public static PropertyValue<Expression> iconOpacity(Expression expression) {
        return new PropertyValue<>("icon-opacity", expression);
    }

    public static PropertyValue<Expression> iconColor(Expression expression) {
        return new PropertyValue<>("icon-color", expression);
    }

    public static PropertyValue<Expression> iconHaloColor(Expression expression) {
        return new PropertyValue<>("icon-halo-color", expression);
    }

    public static PropertyValue<Expression> iconHaloWidth(Expression expression) {
        return new PropertyValue<>("icon-halo-width", expression);
    }

    public static PropertyValue<Expression> iconHaloBlur(Expression expression) {
        return new PropertyValue<>("icon-halo-blur", expression);
    }

    public static PropertyValue<Expression> iconTranslate(Expression expression) {
        return new PropertyValue<>("icon-translate", expression);
    }

    public static PropertyValue<Expression> iconTranslateAnchor(Expression expression) {
        return new PropertyValue<>("icon-translate-anchor", expression);
    }

    public static PropertyValue<Expression> textOpacity(Expression expression) {
        return new PropertyValue<>("text-opacity", expression);
    }

    public static PropertyValue<Expression> textColor(Expression expression) {
        return new PropertyValue<>("text-color", expression);
    }

    public static PropertyValue<Expression> textHaloColor(Expression expression) {
        return new PropertyValue<>("text-halo-color", expression);
    }

    public static PropertyValue<Expression> textHaloWidth(Expression expression) {
        return new PropertyValue<>("text-halo-width", expression);
    }

    public static PropertyValue<Expression> textHaloBlur(Expression expression) {
        return new PropertyValue<>("text-halo-blur", expression);
    }

    public static PropertyValue<Expression> textTranslate(Expression expression) {
        return new PropertyValue<>("text-translate", expression);
    }

    public static PropertyValue<Expression> textTranslateAnchor(Expression expression) {
        return new PropertyValue<>("text-translate-anchor", expression);
    }

    public static PropertyValue<Expression> circleRadius(Expression expression) {
        return new PropertyValue<>("circle-radius", expression);
    }

    public static PropertyValue<Expression> circleColor(Expression expression) {
        return new PropertyValue<>("circle-color", expression);
    }

    public static PropertyValue<Expression> circleBlur(Expression expression) {
        return new PropertyValue<>("circle-blur", expression);
    }

    public static PropertyValue<Expression> circleOpacity(Expression expression) {
        return new PropertyValue<>("circle-opacity", expression);
    }

    public static PropertyValue<Expression> circleTranslate(Expression expression) {
        return new PropertyValue<>("circle-translate", expression);
    }

    public static PropertyValue<Expression> circleTranslateAnchor(Expression expression) {
        return new PropertyValue<>("circle-translate-anchor", expression);
    }

    public static PropertyValue<Expression> circlePitchScale(Expression expression) {
        return new PropertyValue<>("circle-pitch-scale", expression);
    }

    public static PropertyValue<Expression> circlePitchAlignment(Expression expression) {
        return new PropertyValue<>("circle-pitch-alignment", expression);
    }

    public static PropertyValue<Expression> circleStrokeWidth(Expression expression) {
        return new PropertyValue<>("circle-stroke-width", expression);
    }

    public static PropertyValue<Expression> circleStrokeColor(Expression expression) {
        return new PropertyValue<>("circle-stroke-color", expression);
    }

    public static PropertyValue<Expression> circleStrokeOpacity(Expression expression) {
        return new PropertyValue<>("circle-stroke-opacity", expression);
    }

    public static PropertyValue<Expression> heatmapRadius(Expression expression) {
        return new PropertyValue<>("heatmap-radius", expression);
    }

    public static PropertyValue<Expression> heatmapWeight(Expression expression) {
        return new PropertyValue<>("heatmap-weight", expression);
    }

    public static PropertyValue<Expression> heatmapIntensity(Expression expression) {
        return new PropertyValue<>("heatmap-intensity", expression);
    }

    public static PropertyValue<Expression> heatmapColor(Expression expression) {
        return new PropertyValue<>("heatmap-color", expression);
    }

    public static PropertyValue<Expression> heatmapOpacity(Expression expression) {
        return new PropertyValue<>("heatmap-opacity", expression);
    }

    public static PropertyValue<Expression> fillExtrusionOpacity(Expression expression) {
        return new PropertyValue<>("fill-extrusion-opacity", expression);
    }

    public static PropertyValue<Expression> fillExtrusionColor(Expression expression) {
        return new PropertyValue<>("fill-extrusion-color", expression);
    }

    public static PropertyValue<Expression> fillExtrusionTranslate(Expression expression) {
        return new PropertyValue<>("fill-extrusion-translate", expression);
    }

    public static PropertyValue<Expression> fillExtrusionTranslateAnchor(Expression expression) {
        return new PropertyValue<>("fill-extrusion-translate-anchor", expression);
    }

    public static PropertyValue<Expression> fillExtrusionPattern(Expression expression) {
        return new PropertyValue<>("fill-extrusion-pattern", expression);
    }

    public static PropertyValue<Expression> fillExtrusionHeight(Expression expression) {
        return new PropertyValue<>("fill-extrusion-height", expression);
    }

    public static PropertyValue<Expression> fillExtrusionBase(Expression expression) {
        return new PropertyValue<>("fill-extrusion-base", expression);
    }

    public static PropertyValue<Expression> fillExtrusionVerticalGradient(Expression expression) {
        return new PropertyValue<>("fill-extrusion-vertical-gradient", expression);
    }

    public static PropertyValue<Expression> rasterOpacity(Expression expression) {
        return new PropertyValue<>("raster-opacity", expression);
    }

    public static PropertyValue<Expression> rasterHueRotate(Expression expression) {
        return new PropertyValue<>("raster-hue-rotate", expression);
    }

    public static PropertyValue<Expression> rasterBrightnessMin(Expression expression) {
        return new PropertyValue<>("raster-brightness-min", expression);
    }

    public static PropertyValue<Expression> rasterBrightnessMax(Expression expression) {
        return new PropertyValue<>("raster-brightness-max", expression);
    }

    public static PropertyValue<Expression> rasterSaturation(Expression expression) {
        return new PropertyValue<>("raster-saturation", expression);
    }

    public static PropertyValue<Expression> rasterContrast(Expression expression) {
        return new PropertyValue<>("raster-contrast", expression);
    }

    public static PropertyValue<Expression> rasterResampling(Expression expression) {
        return new PropertyValue<>("raster-resampling", expression);
    }

    public static PropertyValue<Expression> rasterFadeDuration(Expression expression) {
        return new PropertyValue<>("raster-fade-duration", expression);
    }

    public static PropertyValue<Expression> hillshadeIlluminationDirection(Expression expression) {
        return new PropertyValue<>("hillshade-illumination-direction", expression);
    }

    public static PropertyValue<Expression> hillshadeIlluminationAnchor(Expression expression) {
        return new PropertyValue<>("hillshade-illumination-anchor", expression);
    }

    public static PropertyValue<Expression> hillshadeExaggeration(Expression expression) {
        return new PropertyValue<>("hillshade-exaggeration", expression);
    }

    public static PropertyValue<Expression> hillshadeShadowColor(Expression expression) {
        return new PropertyValue<>("hillshade-shadow-color", expression);
    }

    public static PropertyValue<Expression> hillshadeHighlightColor(Expression expression) {
        return new PropertyValue<>("hillshade-highlight-color", expression);
    }

    public static PropertyValue<Expression> hillshadeAccentColor(Expression expression) {
        return new PropertyValue<>("hillshade-accent-color", expression);
    }

    public static PropertyValue<Expression> backgroundColor(Expression expression) {
        return new PropertyValue<>("background-color", expression);
    }

    public static PropertyValue<Expression> backgroundPattern(Expression expression) {
        return new PropertyValue<>("background-pattern", expression);
    }

    public static PropertyValue<Expression> backgroundOpacity(Expression expression) {
        return new PropertyValue<>("background-opacity", expression);
    }

    /**
     * From here to the end each name is a layout property, for which the SDK gives a
     * LayoutPropertyValue rather than the plain PropertyValue made here.
     */
    public static PropertyValue<Expression> fillSortKey(Expression expression) {
        return new PropertyValue<>("fill-sort-key", expression);
    }

    public static PropertyValue<Expression> lineCap(Expression expression) {
        return new PropertyValue<>("line-cap", expression);
    }

    public static PropertyValue<Expression> lineJoin(Expression expression) {
        return new PropertyValue<>("line-join", expression);
    }

    public static PropertyValue<Expression> lineMiterLimit(Expression expression) {
        return new PropertyValue<>("line-miter-limit", expression);
    }

    public static PropertyValue<Expression> lineRoundLimit(Expression expression) {
        return new PropertyValue<>("line-round-limit", expression);
    }

    public static PropertyValue<Expression> lineSortKey(Expression expression) {
        return new PropertyValue<>("line-sort-key", expression);
    }

    public static PropertyValue<Expression> symbolPlacement(Expression expression) {
        return new PropertyValue<>("symbol-placement", expression);
    }

    public static PropertyValue<Expression> symbolSpacing(Expression expression) {
        return new PropertyValue<>("symbol-spacing", expression);
    }

    public static PropertyValue<Expression> symbolAvoidEdges(Expression expression) {
        return new PropertyValue<>("symbol-avoid-edges", expression);
    }

    public static PropertyValue<Expression> symbolSortKey(Expression expression) {
        return new PropertyValue<>("symbol-sort-key", expression);
    }

    public static PropertyValue<Expression> symbolZOrder(Expression expression) {
        return new PropertyValue<>("symbol-z-order", expression);
    }

    public static PropertyValue<Expression> iconAllowOverlap(Expression expression) {
        return new PropertyValue<>("icon-allow-overlap", expression);
    }

    public static PropertyValue<Expression> iconIgnorePlacement(Expression expression) {
        return new PropertyValue<>("icon-ignore-placement", expression);
    }

    public static PropertyValue<Expression> iconOptional(Expression expression) {
        return new PropertyValue<>("icon-optional", expression);
    }

    public static PropertyValue<Expression> iconRotationAlignment(Expression expression) {
        return new PropertyValue<>("icon-rotation-alignment", expression);
    }

    public static PropertyValue<Expression> iconSize(Expression expression) {
        return new PropertyValue<>("icon-size", expression);
    }

    public static PropertyValue<Expression> iconTextFit(Expression expression) {
        return new PropertyValue<>("icon-text-fit", expression);
    }

    public static PropertyValue<Expression> iconTextFitPadding(Expression expression) {
        return new PropertyValue<>("icon-text-fit-padding", expression);
    }

    public static PropertyValue<Expression> iconImage(Expression expression) {
        return new PropertyValue<>("icon-image", expression);
    }

    public static PropertyValue<Expression> iconRotate(Expression expression) {
        return new PropertyValue<>("icon-rotate", expression);
    }

    public static PropertyValue<Expression> iconPadding(Expression expression) {
        return new PropertyValue<>("icon-padding", expression);
    }

    public static PropertyValue<Expression> iconKeepUpright(Expression expression) {
        return new PropertyValue<>("icon-keep-upright", expression);
    }

    public static PropertyValue<Expression> iconOffset(Expression expression) {
        return new PropertyValue<>("icon-offset", expression);
    }

    public static PropertyValue<Expression> iconAnchor(Expression expression) {
        return new PropertyValue<>("icon-anchor", expression);
    }

    public static PropertyValue<Expression> iconPitchAlignment(Expression expression) {
        return new PropertyValue<>("icon-pitch-alignment", expression);
    }

    public static PropertyValue<Expression> textPitchAlignment(Expression expression) {
        return new PropertyValue<>("text-pitch-alignment", expression);
    }

    public static PropertyValue<Expression> textRotationAlignment(Expression expression) {
        return new PropertyValue<>("text-rotation-alignment", expression);
    }

    public static PropertyValue<Expression> textField(Expression expression) {
        return new PropertyValue<>("text-field", expression);
    }

    public static PropertyValue<Expression> textFont(Expression expression) {
        return new PropertyValue<>("text-font", expression);
    }

    public static PropertyValue<Expression> textSize(Expression expression) {
        return new PropertyValue<>("text-size", expression);
    }

    public static PropertyValue<Expression> textMaxWidth(Expression expression) {
        return new PropertyValue<>("text-max-width", expression);
    }

    public static PropertyValue<Expression> textLineHeight(Expression expression) {
        return new PropertyValue<>("text-line-height", expression);
    }

    public static PropertyValue<Expression> textLetterSpacing(Expression expression) {
        return new PropertyValue<>("text-letter-spacing", expression);
    }

    public static PropertyValue<Expression> textJustify(Expression expression) {
        return new PropertyValue<>("text-justify", expression);
    }

    public static PropertyValue<Expression> textRadialOffset(Expression expression) {
        return new PropertyValue<>("text-radial-offset", expression);
    }

    public static PropertyValue<Expression> textVariableAnchor(Expression expression) {
        return new PropertyValue<>("text-variable-anchor", expression);
    }

    public static PropertyValue<Expression> textAnchor(Expression expression) {
        return new PropertyValue<>("text-anchor", expression);
    }

    public static PropertyValue<Expression> textMaxAngle(Expression expression) {
        return new PropertyValue<>("text-max-angle", expression);
    }

    public static PropertyValue<Expression> textWritingMode(Expression expression) {
        return new PropertyValue<>("text-writing-mode", expression);
    }

    public static PropertyValue<Expression> textRotate(Expression expression) {
        return new PropertyValue<>("text-rotate", expression);
    }

    public static PropertyValue<Expression> textPadding(Expression expression) {
        return new PropertyValue<>("text-padding", expression);
    }

    public static PropertyValue<Expression> textKeepUpright(Expression expression) {
        return new PropertyValue<>("text-keep-upright", expression);
    }

    public static PropertyValue<Expression> textTransform(Expression expression) {
        return new PropertyValue<>("text-transform", expression);
    }

    public static PropertyValue<Expression> textOffset(Expression expression) {
        return new PropertyValue<>("text-offset", expression);
    }

    public static PropertyValue<Expression> textAllowOverlap(Expression expression) {
        return new PropertyValue<>("text-allow-overlap", expression);
    }

    public static PropertyValue<Expression> textIgnorePlacement(Expression expression) {
        return new PropertyValue<>("text-ignore-placement", expression);
    }

    public static PropertyValue<Expression> textOptional(Expression expression) {
        return new PropertyValue<>("text-optional", expression);
    }

    public static PropertyValue<Expression> circleSortKey(Expression expression) {
        return new PropertyValue<>("circle-sort-key", expression);
    }
}
