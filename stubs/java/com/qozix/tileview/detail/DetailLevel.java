/* Stand-in for the tile-view library's detail level (com.qozix.tileview, not served here): one
 * zoom level of tiles, drawn at its scale, with the values the map was added with. */
package com.qozix.tileview.detail;

public class DetailLevel {

    public final float scale;

    public final Object data;

    public DetailLevel(float scale, Object data) {
        this.scale = scale;
        this.data = data;
    }
}
