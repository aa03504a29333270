/*
 * Writable subclass of VenueConfiguration; adds no members of its own.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableVenueConfiguration extends VenueConfiguration {
    public MutableVenueConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }
}
