/*
 * Creates its own native configuration through create0 and hands it to Configuration, so the
 * inherited section getters read from it. It also gives a writable view of the positionManager
 * section.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

/**
 * An empty configuration to fill in and hand to ConfigurationManager.updateRuntimeConfiguration.
 */
public class MutableConfiguration extends Configuration {

    private static native CppSharedPtr create0();

    public MutableConfiguration() {
        super(create0());
    }

    public MutablePositionManagerConfiguration getPositionManagerConfiguration() {
        return new MutablePositionManagerConfiguration(getSection0(cppSharedPtr, "positionManager"));
    }
}
