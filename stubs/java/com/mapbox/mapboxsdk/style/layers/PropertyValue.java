/* Stand-in for the Mapbox Maps SDK renderer (not the real library): one layer property, as its style
 * name (e.g. "icon-image") and value (an Expression or a plain value). */
package com.mapbox.mapboxsdk.style.layers;

import java.util.Objects;

public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof PropertyValue)) {
            return false;
        }
        PropertyValue<?> that = (PropertyValue<?>) other;
        return name.equals(that.name) && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return name + ": " + value;
    }
}
