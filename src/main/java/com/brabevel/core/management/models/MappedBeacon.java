/*
 * Wraps a native beacon pointer and reads its UUID, title, major and minor numbers through native
 * calls on each getter. The string getters turn a null native result into an empty string, so they
 * never return null. The number getters return the native values unchanged.
 */
package com.brabevel.core.management.models;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

/**
 * Java face of a native mapped beacon; every getter reads through native code.
 */
@JniAccess
public class MappedBeacon {

    static {
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr cppSharedPtr;

    public MappedBeacon(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    private native String getUUID0(CppSharedPtr cppSharedPtr);

    private native String getTitle0(CppSharedPtr cppSharedPtr);

    private native int getMajor0(CppSharedPtr cppSharedPtr);

    private native int getMinor0(CppSharedPtr cppSharedPtr);

    public String getUUID() {
        String uuid = getUUID0(cppSharedPtr);
        return uuid != null ? uuid : "";
    }

    public String getTitle() {
        String title = getTitle0(cppSharedPtr);
        return title != null ? title : "";
    }

    public int getMajor() {
        return getMajor0(cppSharedPtr);
    }

    public int getMinor() {
        return getMinor0(cppSharedPtr);
    }
}
