/*
 * Bridges the current user session query and listener registration from Java to a native user
 * manager, whose shared pointer NativeObject holds. The inherited add and remove methods track and
 * deduplicate listeners, calling the overridden addListener below and the native removeListener0.
 * The session comes straight from native code on each call.
 */
package com.brabevel.core.management.internal;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.UserManager;
import com.brabevel.core.management.UserSession;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.util.CppSharedPtr;

/**
 * Java face of the native user manager.
 */
public final class UserManagerImpl extends NativeObject<UserManager.Listener> implements UserManager {

    static {
        System.loadLibrary("multiplatform");
    }

    public UserManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, UserManager.Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    private native UserSession getCurrentUserSession0(CppSharedPtr nativePtr);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // The cast only succeeds for UserManager.Listener instances, which is the type
        // NativeObject passes here.
        return addListener0(nativePtr, (UserManager.Listener) listener);
    }

    @Override
    public UserSession getCurrentUserSession() {
        return getCurrentUserSession0(nativePtr);
    }
}
