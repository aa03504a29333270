package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * A whole configuration (global or for one facility): its sections are read from the native
 * store by name.
 */
public class Configuration {

    static {
        // Loads the native library before getSection0 can be called.
        System.loadLibrary("multiplatform");
    }

    protected final CppSharedPtr cppSharedPtr;

    public Configuration(CppSharedPtr ptr) {
        this.cppSharedPtr = ptr;
    }

    public CppSharedPtr getCppSharedPtr() {
        return cppSharedPtr;
    }

    /**
     * Returns the named section, or null when the configuration has none.
     */
    protected native CppSharedPtr getSection0(CppSharedPtr ptr, String sectionName);

    /**
     * Each call asks the native store afresh and returns a new wrapper. It returns null when the
     * section is absent, so callers must check.
     */
    public SdkConfiguration getSdkConfiguration() {
        // Section names are keys in the native store and must match them exactly, including case.
        CppSharedPtr section = getSection0(cppSharedPtr, "sdk");
        return section != null ? new SdkConfiguration(section) : null;
    }

    public UserInterfaceConfiguration getUserInterfaceConfiguration() {
        CppSharedPtr section = getSection0(cppSharedPtr, "userInterface");
        return section != null ? new UserInterfaceConfiguration(section) : null;
    }

    public InteractionManagerConfiguration getInteractionManagerConfiguration() {
        CppSharedPtr section = getSection0(cppSharedPtr, "interactionManager");
        return section != null ? new InteractionManagerConfiguration(section) : null;
    }

    public FacilityConfiguration getFacilityConfiguration() {
        CppSharedPtr section = getSection0(cppSharedPtr, "facility");
        return section != null ? new FacilityConfiguration(section) : null;
    }
}
