package com.dorvomex.sdk.llprivate;

import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;

import kotlin.Metadata;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata(d1 = {"\u0000\u000e\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0003\u0010\u0004\u001a&\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00000\u0000 \u0003*\u0012\u0012\f\u0012\n \u0003*\u0004\u0018\u00010\u00000\u0000\u0018\u00010\u00020\u00022\u0006\u0010\u0001\u001a\u00020\u0000H\n¢\u0006\u0004\b\u0004\u0010\u0005"}, d2 = {"Lcom/mapbox/mapboxsdk/style/expressions/Expression;", "e", "Lcom/mapbox/mapboxsdk/style/layers/PropertyValue;", "kotlin.jvm.PlatformType", "<anonymous>", "(Lcom/mapbox/mapboxsdk/style/expressions/Expression;)Lcom/mapbox/mapboxsdk/style/layers/PropertyValue;"}, mv = {1, 5, 1})
public final class MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$10 extends Lambda<PropertyValue<Expression>> implements Function1<Expression, PropertyValue<Expression>> {
    public static final MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$10 INSTANCE = new MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$10();

    public MapboxLayerPropertySelectionRuleKt$PropertyNamesToPropertyValues$10() {
        super(1);
    }

    @Override
    public final PropertyValue<Expression> invoke(Expression e) {
        Intrinsics.checkNotNullParameter(e, "e");
        return PropertyFactory.lineTranslate(e);
    }
}
