/*
 * Bridges POI queries from Java to a native manager, reached through the shared native pointer
 * inherited from NativeObject. Each public query turns its model argument into the internal
 * integer identifiers the native side takes. It then passes them, with that pointer, to a matching
 * private native method and returns the result as is. Listener registration goes through the
 * inherited add and remove methods, which call the overridden addListener below and the native
 * removeListener0. The native library is loaded when the class is initialised, before any native
 * method can run.
 */
package com.brabevel.core.management.internal;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.PoiManager;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.util.CppSharedPtr;

import java.util.Collections;

/**
 * Java face of the native POI manager.
 */
public final class PoiManagerImpl extends NativeObject<PoiManager.Listener> implements PoiManager {

    static {
        System.loadLibrary("multiplatform");
    }

    public PoiManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, PoiManager.Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    private native PoiContainer getPois0(CppSharedPtr nativePtr, int facilityId, int levelIndex);

    private native PoiContainer searchPois0(CppSharedPtr nativePtr, int venueId, String query);

    private native Poi getPoiByIdentifier0(CppSharedPtr nativePtr, int venueId, String identifier);

    private native boolean hasContentForVenue0(CppSharedPtr nativePtr, int venueId);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // NativeObject passes its own PoiManager.Listener instances here, so the cast holds for
        // them; any other PTRListener would throw ClassCastException.
        return addListener0(nativePtr, (PoiManager.Listener) listener);
    }

    @Override
    public PoiContainer getPois(Level level) {
        // A level without a facility has no facility identifier to key the native lookup on.
        Facility facility = level.getFacility();
        if (facility == null) {
            Plog.w("Level " + level + " has no facility. Returning no POIs.");
            // An empty container is returned instead of calling native code, after a warning that
            // includes the level's toString.
            return new PoiContainer(Collections.<Poi>emptyList(), Collections.emptyList());
        }
        // The native lookup is keyed by the facility's internal identifier plus the level index,
        // not by the level object.
        return getPois0(nativePtr, facility.getInternalIdentifier(), level.getIndex());
    }

    @Override
    public PoiContainer searchPois(Venue venue, String query) {
        return searchPois0(nativePtr, venue.getInternalIdentifier(), query);
    }

    @Override
    public Poi getPoiByIdentifier(Venue venue, String identifier) {
        return getPoiByIdentifier0(nativePtr, venue.getInternalIdentifier(), identifier);
    }

    @Override
    public boolean hasContentForVenue(Venue venue) {
        return hasContentForVenue0(nativePtr, venue.getInternalIdentifier());
    }
}
