/*
 * Wraps the native configuration manager: each ConfigurationManager method passes the inherited
 * nativePtr to a native call and wraps any returned handle in a Configuration, while addListener
 * and removeListener0 fill in NativeObject's hooks for listener registration.
 */
package com.brabevel.core.management.internal;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.management.ConfigurationManager;
import com.brabevel.core.management.PTRListener;
import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.util.CppSharedPtr;

/**
 * Java face of the native configuration manager.
 */
public final class ConfigurationManagerImpl extends NativeObject<ConfigurationManager.Listener> implements ConfigurationManager {

    static {
        System.loadLibrary("multiplatform");
    }

    public ConfigurationManagerImpl(CppSharedPtr nativePtr) {
        super(nativePtr);
    }

    private native CppSharedPtr addListener0(CppSharedPtr nativePtr, ConfigurationManager.Listener listener);

    @Override
    public native void removeListener0(CppSharedPtr nativePtr, CppSharedPtr objectPtrToUnregister);

    private native CppSharedPtr getGlobalConfiguration0(CppSharedPtr nativePtr);

    private native CppSharedPtr getConfiguration0(CppSharedPtr nativePtr, int facilityId);

    private native void updateRuntimeConfiguration0(CppSharedPtr nativePtr, CppSharedPtr configuration);

    @Override
    public CppSharedPtr addListener(CppSharedPtr nativePtr, PTRListener listener) {
        // The cast makes a PTRListener of any other type fail here with ClassCastException.
        return addListener0(nativePtr, (ConfigurationManager.Listener) listener);
    }

    @Override
    public Configuration getGlobalConfiguration() {
        // Each call builds a new Configuration around the handle the engine returns.
        return new Configuration(getGlobalConfiguration0(nativePtr));
    }

    @Override
    public Configuration getConfiguration(int facilityInternalIdentifier) {
        CppSharedPtr configuration = getConfiguration0(nativePtr, facilityInternalIdentifier);
        // A null handle, meaning the facility has none, gives null rather than a Configuration
        // around nothing.
        return configuration != null ? new Configuration(configuration) : null;
    }

    @Override
    public void updateRuntimeConfiguration(MutableConfiguration configuration) {
        updateRuntimeConfiguration0(nativePtr, configuration.getCppSharedPtr());
    }
}
