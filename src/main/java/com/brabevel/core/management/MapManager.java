package com.brabevel.core.management;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.graphics.BitmapSource;
import com.qozix.tileview.tiles.TileCoordinates;

import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.util.JniAccess;

import java.util.List;

/**
 * <p>API for performing operations on the map images</p>
 */
public interface MapManager extends Advertiser<MapManager.Listener>, BitmapSource {

    /**
     * Tile source entry point; the tile coordinates must carry the venue id, facility id and map
     * zoom in their values list, in that order.
     */
    @Override
    Bitmap getBitmap(TileCoordinates tileCoordinates, Context context);

    /**
     * Returns bitmap of the facility according to the specified parameters
     *
     *
     * @param venueId id of the venue to which facility belongs
     * @param facilityId id of the facility to return image for
     */
    Bitmap getMapImage(final int venueId, final int facilityId);

    /**
     * Returns bitmap of the small thumbnail of venue's map
     *
     *
     * @param venueId id of the venue which contains the facility
     * @param facilityId id of the facility to return image of
     *
     */
    Bitmap getMapImageThumbnail(final int venueId, final int facilityId);

    /**
     * Returns width and height in image pixels of venue's map according to the specified parameters
     *
     *
     * @param venueId id of venue which contains facility and level
     * @param facilityId id of the facility
     *
     */
    List<Integer> getMapWidthHeight(final int venueId, final int facilityId);

    /**
     * Returns zoom levels of venue's map
     *
     *
     * @param venueId id of the venue
     * @param levelId id of the level to return zoom levels of
     *
     */
    List<Integer> getZoomLevels(final int venueId, final int levelId);

    /**
     * Returns whether the specified venue has map content.
     */
    boolean hasContentForVenue(final Venue venue, final boolean all);

    /**
     * Returns whether the specified venue has raster image.
     */
    boolean hasRasterImage(final int venueId, final int facilityId);

    /**
     * Returns whether the specified venue has tiles.
     */
    boolean hasTiles(final int venueId, final int facilityId);


    /**
     * Listener for changes in {@link MapManager}
     */
    interface Listener extends PTRListener {

        /**
         * Triggered when MapManager changes its map
         */
        @JniAccess
        void onMapManagerChangedMap(Venue venue, Facility facility, Level level, DataType dataType, boolean userChangedLevel);
    }
}
