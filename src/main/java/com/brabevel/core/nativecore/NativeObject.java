package com.brabevel.core.nativecore;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.util.CppSharedPtr;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the Java faces over native managers: holds the native pointer and registers listeners
 * with the native object, keeping the token native code returns for each so it can be removed.
 */
public abstract class NativeObject<T extends PTRListener> implements Advertiser<T> {

    protected final CppSharedPtr nativePtr;

    /**
     * The same pointer as nativePtr under a second name.
     */
    protected final CppSharedPtr cppPtr;

    /**
     * Keyed by the listener's equals and hashCode; the value is the token native code returned.
     */
    private final Map<T, CppSharedPtr> listenerTokens = new HashMap<>();

    protected NativeObject(CppSharedPtr nativePtr) {
        this.nativePtr = nativePtr;
        this.cppPtr = nativePtr;
    }

    public abstract CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener);

    public abstract void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    @Override
    public synchronized void addListener(T listener) {
        // A listener that is already registered is ignored, so native code gets it once.
        if (!listenerTokens.containsKey(listener)) {
            listenerTokens.put(listener, addListener(nativePtr, listener));
        }
    }

    @Override
    public synchronized void removeListener(T listener) {
        CppSharedPtr token = listenerTokens.remove(listener);
        // Removing a listener never added, or already removed, makes no native call.
        if (token != null) {
            removeListener0(nativePtr, token);
        }
    }
}
