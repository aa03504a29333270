/*
 * Writable subclass of NetworkConfiguration; adds no members of its own.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableNetworkConfiguration extends NetworkConfiguration {
    public MutableNetworkConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }
}
