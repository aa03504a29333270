package com.brabevel.core.management;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.util.JniAccess;

/**
 * <p>API for the SDK's configuration, global and per facility</p>
 */
public interface ConfigurationManager extends Advertiser<ConfigurationManager.Listener> {

    /**
     * Never null in the implementation shown; it wraps the native global configuration.
     */
    Configuration getGlobalConfiguration();

    /**
     * The configuration of the given facility, or null when there is none.
     */
    Configuration getConfiguration(int facilityInternalIdentifier);

    /**
     * Lays the given values over the configuration until the SDK stops.
     */
    void updateRuntimeConfiguration(MutableConfiguration configuration);

    /**
     * Native code calls this by name; keep its name and signature.
     */
    interface Listener extends PTRListener {
        @JniAccess
        void onConfigurationUpdate();
    }
}
