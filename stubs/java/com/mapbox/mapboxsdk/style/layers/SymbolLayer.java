/* Stand-in for the Mapbox Maps SDK renderer (not the real library): a layer of icons and labels drawn
 * from a source. It keeps what Layer keeps. */
package com.mapbox.mapboxsdk.style.layers;

public class SymbolLayer extends Layer {
    public SymbolLayer(String id, String sourceId) {
        super(id, sourceId, null);
    }

    public SymbolLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
