package com.brabevel.core.management.internal;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.PositionManager;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.positioning.model.CalculatedLocation;
import com.brabevel.core.util.CppSharedPtr;

/**
 * Java face of the native position manager. Positions come from the native engine, which calls
 * the registered listeners; a location can also be injected (joystick, simulation).
 */
public final class PositionManagerImpl extends NativeObject<PositionManager.Listener> implements PositionManager {

    static {
        // Loaded when the class initialises, before any native method here can run.
        System.loadLibrary("multiplatform");
    }

    public PositionManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, PositionManager.Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    private native void injectLocation0(CppSharedPtr nativePtr, CalculatedLocation location);

    private native CalculatedLocation getCurrentCalculatedLocation0(CppSharedPtr nativePtr);

    private native CalculatedLocation getLastValidCalculatedLocation0(CppSharedPtr nativePtr);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // NativeObject only passes PositionManager listeners here, so the cast holds; the token is
        // kept for removal.
        return addListener0(nativePtr, (PositionManager.Listener) listener);
    }

    /**
     * Hands the location to the engine as if it had been calculated.
     */
    public void injectLocation(CalculatedLocation location) {
        // Nothing here checks the location before it reaches the engine.
        injectLocation0(nativePtr, location);
    }

    @Override
    public CalculatedLocation getCurrentCalculatedLocation() {
        // Read from native code on every call and not cached here, so two calls can return
        // different locations.
        return getCurrentCalculatedLocation0(nativePtr);
    }

    @Override
    public CalculatedLocation getLastValidCalculatedLocation() {
        return getLastValidCalculatedLocation0(nativePtr);
    }
}
