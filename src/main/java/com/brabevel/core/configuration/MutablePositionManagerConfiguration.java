/*
 * Adds a writer to the position manager section: the value is stored as a float under
 * beaconSilenceTimeInSeconds.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutablePositionManagerConfiguration extends PositionManagerConfiguration {
    public MutablePositionManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    public void setBeaconSilenceTimeInSeconds(float value) {
        this.setFloat("beaconSilenceTimeInSeconds", value);
    }
}
