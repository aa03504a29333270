/* Stand-in for the Mapbox Maps SDK renderer (not the real library): a style layer. It keeps its id,
 * the id of the source it draws (null for a background layer), its filter and its layout and
 * paint properties by style name (a later value for a name replaces the earlier one). */
package com.mapbox.mapboxsdk.style.layers;

import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Expression filter;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id, String sourceId, Expression filter) {
        this.id = id;
        this.sourceId = sourceId;
        this.filter = filter;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Expression getFilter() {
        return filter;
    }

    public void setProperties(PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            // Only stored; the real SDK sends each value to the renderer.
            this.properties.put(property.name, property);
        }
    }

    /** The properties set so far, by style name. */
    public Map<String, PropertyValue<?>> getPropertyValues() {
        return Collections.unmodifiableMap(properties);
    }
}
