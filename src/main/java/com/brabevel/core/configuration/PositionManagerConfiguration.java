/*
 * Typed handle to the position manager section; it adds no keys itself.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class PositionManagerConfiguration extends ConfigurationSection {
    public PositionManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }
}
