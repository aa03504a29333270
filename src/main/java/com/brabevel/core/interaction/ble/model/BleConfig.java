package com.brabevel.core.interaction.ble.model;

/**
 * What the scanner and the GATT connector look for: the beacon UUID, the advertised service UUID
 * (which is also the identity service read over GATT), its device-id and RSSI-at-one-metre
 * characteristics, the scan and silence periods in seconds and the error limits.
 */
public final class BleConfig {

    public final String beaconUuid;
    public final String serviceUuid;
    public final String deviceIdUuid;
    public final String deviceModelUuid;
    /**
     * Scan and silence periods are float seconds.
     */
    public final float keepScanningSeconds;
    public final float stopScanningSeconds;
    public final int sanityThreshold;
    /**
     * Error limits, as counts.
     */
    public final int maxCharReadErrors;
    public final int maxServiceErrors;

    public BleConfig(String beaconUuid, String serviceUuid, String deviceIdUuid, String deviceModelUuid,
                     float keepScanningSeconds, float stopScanningSeconds, int sanityThreshold,
                     int maxCharReadErrors, int maxServiceErrors) {
        this.beaconUuid = beaconUuid;
        this.serviceUuid = serviceUuid;
        this.deviceIdUuid = deviceIdUuid;
        this.deviceModelUuid = deviceModelUuid;
        this.keepScanningSeconds = keepScanningSeconds;
        this.stopScanningSeconds = stopScanningSeconds;
        this.sanityThreshold = sanityThreshold;
        this.maxCharReadErrors = maxCharReadErrors;
        this.maxServiceErrors = maxServiceErrors;
    }

    /**
     * The GATT service holding the identity characteristics: the service the devices advertise.
     */
    public String getIdentityServiceUuid() {
        // Returns serviceUuid itself: the identity service and the advertised service share one
        // UUID.
        return serviceUuid;
    }
}
