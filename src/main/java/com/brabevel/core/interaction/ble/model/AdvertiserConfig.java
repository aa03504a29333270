package com.brabevel.core.interaction.ble.model;

/**
 * What the advertiser sends and when: the beacon UUID, the service and device-id characteristic
 * UUIDs, the active and idle periods in seconds and the sanity threshold.
 */
public final class AdvertiserConfig {

    /**
     * UUIDs are held as strings. All fields are final and set once in the constructor.
     */
    public final String uuid;
    public final String serviceUuid;
    public final String charDeviceIdUuid;
    /**
     * Periods are float seconds; for example, 1.5 means 1500 ms.
     */
    public final float activePeriodSeconds;
    public final float idlePeriodSeconds;
    public final int sanityThreshold;

    public AdvertiserConfig(String uuid, String serviceUuid, String charDeviceIdUuid,
                            float activePeriodSeconds, float idlePeriodSeconds, int sanityThreshold) {
        this.uuid = uuid;
        this.serviceUuid = serviceUuid;
        this.charDeviceIdUuid = charDeviceIdUuid;
        this.activePeriodSeconds = activePeriodSeconds;
        this.idlePeriodSeconds = idlePeriodSeconds;
        this.sanityThreshold = sanityThreshold;
    }
}
