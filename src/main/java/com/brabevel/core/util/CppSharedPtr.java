package com.brabevel.core.util;

/**
 * Opaque handle to an object owned by the native library. Only native code creates these; the
 * Java side passes them back to native methods and never reads them.
 */
@JniAccess
public final class CppSharedPtr {

    @JniAccess
    private final long handle;

    @JniAccess
    private CppSharedPtr(long handle) {
        this.handle = handle;
    }

    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal when they hold the same native handle, so set and map lookups
        // match across separate wrappers.
        return other instanceof CppSharedPtr && ((CppSharedPtr) other).handle == handle;
    }

    @Override
    public int hashCode() {
        // Hashes the handle alone, in step with equals.
        return Long.hashCode(handle);
    }
}
