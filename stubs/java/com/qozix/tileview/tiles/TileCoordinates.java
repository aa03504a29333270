/* Stand-in for the tile-view library's tile identity (com.qozix.tileview, not served here): one
 * tile of a detail level, its column, its row and the values the level was added with. */
package com.qozix.tileview.tiles;

import java.util.Objects;

public class TileCoordinates {

    public final int x;

    public final int y;

    public final Object values;

    public TileCoordinates(int x, int y, Object values) {
        this.x = x;
        this.y = y;
        this.values = values;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TileCoordinates)) return false;
        TileCoordinates t = (TileCoordinates) o;
        return x == t.x && y == t.y && Objects.equals(values, t.values);
    }

    @Override
    public int hashCode() { return Objects.hash(x, y, values); }
}
