/* Stand-in for the Mapbox Maps SDK renderer (not the real library): a loaded map style. It keeps the
 * style JSON it is given, the layers that JSON lists (id, source, filter and layout/paint
 * properties, in order), and the sources, layers and images added later. Adding a source or layer
 * whose id is taken throws; a source that a layer still uses is not removed. Nothing is drawn. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.PropertyValue;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Style {
    private final String json;
    private final List<Layer> layers = new ArrayList<>();
    private final List<Source> sources = new ArrayList<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    /** Throws a RuntimeException (from Gson or for a layer without id) when the JSON is not a style. */
    private Style(String json) {
        this.json = json;
        // Parses at once, so bad JSON throws here; the real SDK loads a style asynchronously and
        // reports the failure to the map.
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("layers")) {
            for (JsonElement element : root.getAsJsonArray("layers")) {
                // Every JSON layer becomes one untyped class here; the real SDK gives typed layers
                // such as FillLayer.
                addLayer(StyleJsonLayer.fromJson(element.getAsJsonObject()));
            }
        }
    }

    public String getJson() {
        return json;
    }

    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources);
    }

    Source getSource(String id) {
        for (Source source : sources) {
            if (source.getId().equals(id)) {
                return source;
            }
        }
        return null;
    }

    public void addSource(Source source) {
        // IllegalStateException here, where the real SDK throws CannotAddSourceException.
        if (getSource(source.getId()) != null) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.add(source);
    }

    public boolean removeSource(Source source) {
        for (Layer layer : layers) {
            if (source.getId().equals(layer.getSourceId())) {
                return false;
            }
        }
        return sources.remove(getSource(source.getId()));
    }

    public void addLayer(Layer layer) {
        for (Layer existing : layers) {
            // The real SDK throws CannotAddLayerException here instead.
            if (existing.getId().equals(layer.getId())) {
                throw new IllegalStateException("Layer " + layer.getId() + " already exists");
            }
        }
        layers.add(layer);
    }

    public boolean removeLayer(Layer layer) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(layer.getId())) {
                layers.remove(i);
                return true;
            }
        }
        return false;
    }

    public void addImage(String id, Bitmap image) {
        images.put(id, image);
    }

    public Bitmap getImage(String id) {
        return images.get(id);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String json;

        public Builder fromJson(String json) {
            this.json = json;
            return this;
        }

        Style build() {
            if (json == null) {
                throw new IllegalStateException("No style JSON given");
            }
            return new Style(json);
        }
    }

    /** A layer as the style JSON lists it: array and object values become expressions. */
    private static final class StyleJsonLayer extends Layer {
        private StyleJsonLayer(String id, String sourceId, Expression filter) {
            super(id, sourceId, filter);
        }

        static StyleJsonLayer fromJson(JsonObject layerJson) {
            String id = layerJson.get("id").getAsString();
            String sourceId = layerJson.has("source") ? layerJson.get("source").getAsString() : null;
            Expression filter = layerJson.has("filter") ? Expression.raw(layerJson.get("filter").toString()) : null;
            StyleJsonLayer layer = new StyleJsonLayer(id, sourceId, filter);
            for (String section : new String[]{"layout", "paint"}) {
                if (layerJson.has(section)) {
                    for (Map.Entry<String, JsonElement> property : layerJson.getAsJsonObject(section).entrySet()) {
                        layer.setProperties(new PropertyValue<>(property.getKey(), valueOf(property.getValue())));
                    }
                }
            }
            return layer;
        }

        private static Object valueOf(JsonElement element) {
            if (element.isJsonPrimitive()) {
                JsonPrimitive primitive = element.getAsJsonPrimitive();
                if (primitive.isBoolean()) {
                    return primitive.getAsBoolean();
                }
                return primitive.isNumber() ? (Object) primitive.getAsDouble() : primitive.getAsString();
            }
            return element.isJsonNull() ? null : Expression.raw(element.toString());
        }
    }
}
