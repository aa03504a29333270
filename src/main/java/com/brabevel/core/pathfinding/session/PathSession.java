/*
 * Wraps a native path session pointer, reading its destination, current path, failure message and
 * state from native code on each call. Abort is forwarded straight to native code. Listeners go
 * through NativeObject's tracked add and remove, which call the overridden addListener below and
 * the native removeListener0. Each getCurrentPath call wraps the native pointer in a fresh Path.
 * Java-side state set on one returned Path, such as the suspended flag or identifier, is therefore
 * absent from the next.
 */
package com.brabevel.core.pathfinding.session;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

/**
 * Java face of a native path session: guidance from the user's position to a destination, the
 * path updated as the position moves.
 */
@JniAccess
public final class PathSession extends NativeObject<PathSessionListener> {

    static {
        System.loadLibrary("multiplatform");
    }

    @JniAccess
    public PathSession(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, PathSessionListener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    private native Location getDestination0(CppSharedPtr nativePtr);

    private native CppSharedPtr getCurrentPath0(CppSharedPtr nativePtr);

    private native String getFailureMessage0(CppSharedPtr nativePtr);

    private native PathSessionState getState0(CppSharedPtr nativePtr);

    private native void abort0(CppSharedPtr nativePtr);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // The cast holds for the PathSessionListener instances NativeObject passes here.
        return addListener0(nativePtr, (PathSessionListener) listener);
    }

    public Location getDestination() {
        return getDestination0(nativePtr);
    }

    /**
     * The latest path, or null before the first one.
     */
    public Path getCurrentPath() {
        CppSharedPtr path = getCurrentPath0(nativePtr);
        // A null native pointer yields null rather than a Path wrapping nothing.
        return path != null ? new Path(path) : null;
    }

    public String getFailureMessage() {
        return getFailureMessage0(nativePtr);
    }

    public PathSessionState getState() {
        return getState0(nativePtr);
    }

    public void abort() {
        abort0(nativePtr);
    }
}
