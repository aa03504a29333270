/*
 * Reads the sdk section; getUuidList returns the string list stored under the uuidList key.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

import java.util.List;

public class SdkConfiguration extends ConfigurationSection {
    public SdkConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * The beacon UUIDs the SDK listens for.
     */
    public List<String> getUuidList() {
        return getStringList("uuidList");
    }
}
