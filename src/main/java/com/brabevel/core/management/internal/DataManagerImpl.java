/*
 * Wraps the native data manager: each DataManager call becomes a native call on the inherited
 * nativePtr, with a Venue reduced to its internal identifier, and listener registration goes
 * through the addListener and removeListener0 hooks below.
 */
package com.brabevel.core.management.internal;

import com.brabevel.core.management.DataManager;
import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.util.CppSharedPtr;

/**
 * Java face of the native data manager; progress comes back through the listeners.
 */
public final class DataManagerImpl extends NativeObject<DataManager.Listener> implements DataManager {

    static {
        System.loadLibrary("multiplatform");
    }

    public DataManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, DataManager.Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    private native void loadDataForVenue0(CppSharedPtr nativePtr, int venueId);

    private native void prioritizeMap0(CppSharedPtr nativePtr, int facilityId, int levelIndex);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // Casts to DataManager.Listener; a listener of any other type fails with
        // ClassCastException.
        return addListener0(nativePtr, (DataManager.Listener) listener);
    }

    @Override
    public void loadDataForVenue(Venue venue) {
        // Only venue.getInternalIdentifier() reaches the engine; a null venue throws
        // NullPointerException here.
        loadDataForVenue0(nativePtr, venue.getInternalIdentifier());
    }

    @Override
    public void prioritizeMap(int facilityId, int levelIndex) {
        prioritizeMap0(nativePtr, facilityId, levelIndex);
    }
}
