package com.brabevel.core.management.internal;

import com.brabevel.core.management.GeofenceManager;
import com.brabevel.core.management.PTRListener;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.util.CppSharedPtr;

/**
 * Java face of the native geofence manager; the engine checks each position against facilities,
 * trigger POIs and geofences and calls the registered listeners.
 */
public final class GeofenceManagerImpl extends NativeObject<GeofenceManager.Listener> implements GeofenceManager {

    static {
        // Loaded when the class initialises, before any native method here can run; loading an
        // already loaded library again does nothing.
        System.loadLibrary("multiplatform");
    }

    public GeofenceManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, GeofenceManager.Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // NativeObject only passes listeners of its type parameter here, so the cast holds; the
        // returned token is what removeListener0 later takes.
        return addListener0(nativePtr, (GeofenceManager.Listener) listener);
    }
}
