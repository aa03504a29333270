package common.map.tiles.grid;

/**
 * One tile of a detail level: its column, its row and the values the level was added with.
 */
public class TileCoordinates {

    public final int x;

    public final int y;

    public final Object values;

    public TileCoordinates(int x, int y, Object values) {
        this.x = x;
        this.y = y;
        this.values = values;
    }
}
