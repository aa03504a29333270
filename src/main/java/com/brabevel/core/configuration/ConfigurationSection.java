/*
 * Wraps a handle to one section of the native configuration store and reads or writes values by
 * key. Each protected getter or setter passes the held pointer and the key straight to the native
 * method for that value type. Subclasses build their named accessors on these methods. The native
 * library is loaded when the class is first initialized, before any native method can run.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

import java.util.List;

/**
 * One section of the native configuration store; values are read and written by key name.
 */
public class ConfigurationSection {

    static {
        System.loadLibrary("multiplatform");
    }

    /**
     * Set once in the constructor and handed to every native call. Subclasses use it as well.
     */
    protected final CppSharedPtr cppSharedPtr;

    public ConfigurationSection(CppSharedPtr ptr) {
        this.cppSharedPtr = ptr;
    }

    private native int getInteger0(CppSharedPtr ptr, String key);

    private native float getFloat0(CppSharedPtr ptr, String key);

    private native String getString0(CppSharedPtr ptr, String key);

    private native boolean getBoolean0(CppSharedPtr ptr, String key);

    private native List<String> getStringList0(CppSharedPtr ptr, String key);

    private native void setInteger0(CppSharedPtr ptr, String key, int value);

    private native void setFloat0(CppSharedPtr ptr, String key, float value);

    private native void setString0(CppSharedPtr ptr, String key, String value);

    private native void setBoolean0(CppSharedPtr ptr, String key, boolean value);

    /**
     * Nothing is cached on the Java side. Each getter call goes to the native store again, so a
     * value written through a setter is read back from there.
     */
    protected int getInteger(String key) {
        return getInteger0(cppSharedPtr, key);
    }

    protected float getFloat(String key) {
        return getFloat0(cppSharedPtr, key);
    }

    protected String getString(String key) {
        return getString0(cppSharedPtr, key);
    }

    protected boolean getBoolean(String key) {
        return getBoolean0(cppSharedPtr, key);
    }

    protected List<String> getStringList(String key) {
        return getStringList0(cppSharedPtr, key);
    }

    protected void setInteger(String key, int value) {
        setInteger0(cppSharedPtr, key, value);
    }

    protected void setFloat(String key, float value) {
        setFloat0(cppSharedPtr, key, value);
    }

    protected void setString(String key, String value) {
        setString0(cppSharedPtr, key, value);
    }

    protected void setBoolean(String key, boolean value) {
        setBoolean0(cppSharedPtr, key, value);
    }
}
