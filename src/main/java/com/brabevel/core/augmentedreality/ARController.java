package com.brabevel.core.augmentedreality;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.session.PathSessionState;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

/**
 * Java face of the native AR controller. Its listeners hear of the AR session (its state, its
 * readiness and the path it shows); the AR module reports these, so without it they hear nothing.
 */
public final class ARController extends NativeObject<ARController.Listener> {

    static {
        // Loads the native library before any native method of this class can run.
        System.loadLibrary("multiplatform");
    }

    /**
     * Native code calls these methods by name and signature, so renaming them or changing their
     * parameters breaks the callbacks.
     */
    @JniAccess
    public interface Listener extends PTRListener {
        void onARControllerUpdatedPathSessionState(PathSessionState state);

        void onARControllerUpdatedPath(Path path);

        void onARControllerChangedState(ARControllerState state);

        void onARControllerChangedReadyState(boolean isReady);
    }

    public ARController(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    /**
     * The pointer returned is the registration handle that removeListener0 later takes as
     * objectPtrToUnregister.
     */
    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // The cast requires the listener to implement ARController.Listener; any other PTRListener
        // throws ClassCastException.
        return addListener0(nativePtr, (Listener) listener);
    }
}
