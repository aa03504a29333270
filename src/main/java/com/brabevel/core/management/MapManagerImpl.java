/*
 * Java side of the map manager: each public method calls a native method with the native pointer
 * held by NativeObject and turns the result into Android types. Image methods decode the returned
 * bytes into Bitmaps, size and zoom methods copy int arrays into unmodifiable lists, and the
 * has-methods return the native boolean. The static initializer loads the multiplatform library
 * when the class is first initialized, before any instance can call a native method.
 */
package com.brabevel.core.management;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brabevel.core.nativecore.NativeObject;
import com.qozix.tileview.tiles.TileCoordinates;

import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapManagerImpl extends NativeObject<MapManager.Listener> implements MapManager {

    private static final BitmapFactory.Options decodeOptions;

    static {
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

        // Loaded in the static block so the library is in place before the first native method of
        // this class runs.
        System.loadLibrary("multiplatform");
    }

    public MapManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    public native CppSharedPtr addListener0(CppSharedPtr nativePtr,
                                            Listener listener);

    /**
     * Unlike the other native methods, this one takes the facility id before the venue id, so the
     * callers below pass them in that order.
     */
    private native byte[] getMapImage0(CppSharedPtr nativePtr,
                                       int facilityId,
                                       int venueId);

    private native byte[] getMapTileImageForLevel0(CppSharedPtr nativePtr,
                                                   int venueId, int facilityId,
                                                   int x, int y, int z);

    private native byte[] getMapTileThumbnail0(CppSharedPtr nativePtr,
                                               int venueId,
                                               int facilityId);

    private native int[] getMapWidthHeight0(CppSharedPtr nativePtr,
                                            int venueId,
                                            int facilityId);

    private native int[] getZoomList0(CppSharedPtr nativePtr,
                                      int venueId,
                                      int levelId);

    private native boolean hasContentForVenue0(CppSharedPtr nativePtr,
                                               int venueId,
                                               boolean all);

    private native boolean hasRasterImage0(CppSharedPtr nativePtr,
                                           int venueId,
                                           int facilityId);

    private native boolean hasTiles0(CppSharedPtr nativePtr,
                                     int venueId,
                                     int facilityId);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr,
                                       CppSharedPtr objectPtrToUnregister);


    /**
     * Casts the generic listener to MapManager.Listener before registering it natively; passing
     * any other PTRListener throws ClassCastException.
     */
    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        return addListener0(nativePtr, (Listener) listener);
    }

    @Override
    public Bitmap getBitmap(final TileCoordinates tileCoordinates, final Context context) {

        // The tile's extra values must hold venue id, facility id and map zoom at indexes 0, 1 and
        // 2, while x and y come from the coordinates themselves.
        final List<Integer> ids = (List<Integer>) tileCoordinates.values;

        final int venueId = ids.get(0);
        final int facilityId = ids.get(1);
        final int mapZoom = ids.get(2);

        final int tileX = tileCoordinates.x;
        final int tileY = tileCoordinates.y;

        // Negative zoom or tile indexes return no bitmap without calling native code; for example
        // x = -1 at zoom 2 gives null.
        if (mapZoom < 0 || tileX < 0 || tileY < 0) {
            return null;
        }

        final byte[] array = getMapTileImageForLevel0(nativePtr, venueId, facilityId,
                tileX, tileY, mapZoom);

        // decodeByteArray returns null when the bytes are not a decodable image, so callers must
        // accept a null tile.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(array, 0, array.length);

        return bitmap;
    }

    @Override
    public Bitmap getMapImage(final int venueId, final int facilityId) {
        final byte[] imageAsByteArray = getMapImage0(nativePtr, facilityId, venueId);
        final Bitmap mapBitmap = BitmapFactory.decodeByteArray(imageAsByteArray, 0, imageAsByteArray.length);
        return mapBitmap;
    }

    @Override
    public Bitmap getMapImageThumbnail(final int venueId, final int facilityId) {
        final byte[] imageAsByteArray = getMapTileThumbnail0(nativePtr, venueId, facilityId);

        Bitmap thumbnailBitmap = BitmapFactory.decodeByteArray(imageAsByteArray,
                0, imageAsByteArray.length);

        // Default to big image
        if (null == thumbnailBitmap) {
            // Falls back to decoding the full map image, again with the facility id first, when
            // the thumbnail bytes did not decode; the result can still be null.
            byte[] imageBytes = getMapImage0(nativePtr, facilityId, venueId);
            thumbnailBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
        return thumbnailBitmap;
    }

    @Override
    public List<Integer> getMapWidthHeight(final int venueId,
                                           final int facilityId) {
        // The native array is read as width at index 0 and height at index 1; for example {2048,
        // 1536} yields an unmodifiable [2048, 1536].
        final int[] widthHeightArray = getMapWidthHeight0(nativePtr, venueId, facilityId);
        final List<Integer> widthHeightList = new ArrayList<Integer>();
        widthHeightList.add(widthHeightArray[0]);
        widthHeightList.add(widthHeightArray[1]);
        return Collections.unmodifiableList(widthHeightList);
    }

    @Override
    public List<Integer> getZoomLevels(final int venueId,
                                       final int levelId) {
        final int[] zoomLevelsArray = getZoomList0(nativePtr, venueId, levelId);
        final List<Integer> zoomLevelsList = new ArrayList<Integer>();
        // Copies every native zoom level in order; an empty array yields an empty unmodifiable
        // list.
        for (final int zoomLevel : zoomLevelsArray) {
            zoomLevelsList.add(zoomLevel);
        }
        return Collections.unmodifiableList(zoomLevelsList);
    }

    @Override
    public boolean hasContentForVenue(final Venue venue, final boolean all) {
        // A null venue is logged and reported as having no content without reaching native code;
        // otherwise native code receives the venue's internal identifier.
        if (venue == null) {
            Plog.w("Cannot check for map content - specified venue is null. ");
            return false;
        }
        return hasContentForVenue0(nativePtr, venue.getInternalIdentifier(), all);
    }

    @Override
    public boolean hasRasterImage(final int venueId, final int facilityId) {
        return hasRasterImage0(nativePtr, venueId, facilityId);
    }

    @Override
    public boolean hasTiles(final int venueId, final int facilityId) {
        return hasTiles0(nativePtr, venueId, facilityId);
    }

}
