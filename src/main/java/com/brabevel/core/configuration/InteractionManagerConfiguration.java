/*
 * Read-only view of the interaction-manager configuration section that sits behind a CppSharedPtr.
 * Each getter reads one fixed key through the inherited getString, getFloat, getInteger or
 * getBoolean. Most settings come in pairs, one key ending in Android and one in Ios. A caller has
 * to choose the right key for the platform, because nothing here picks it automatically.
 * MutableInteractionManagerConfiguration writes the same keys, so names in both classes must be
 * changed together.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class InteractionManagerConfiguration extends ConfigurationSection {
    public InteractionManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * These six values are read as raw strings. No UUID parsing or format check happens in this
     * class.
     */
    public String getBluetoothServiceUuidBeacon() {
        return getString("bluetoothServiceUuidBeacon");
    }

    public String getBluetoothServiceUuidCharDeviceId() {
        return getString("bluetoothServiceUuidCharDeviceId");
    }

    public String getBluetoothServiceUuidCharDeviceModel() {
        return getString("bluetoothServiceUuidCharDeviceModel");
    }

    public String getBluetoothServiceUuidCharRssiAtOneMeter() {
        return getString("bluetoothServiceUuidCharRssiAtOneMeter");
    }

    public String getBluetoothServiceUuidServiceAdvertisingAndroid() {
        return getString("bluetoothServiceUuidServiceAdvertisingAndroid");
    }

    public String getBluetoothServiceUuidServiceAdvertisingIos() {
        return getString("bluetoothServiceUuidServiceAdvertisingIos");
    }

    /**
     * Advertise durations and advertise silence durations are floats. Their unit is not stated
     * here, so whatever code uses them sets the unit.
     */
    public float getDeviceAdvertiseDurationAndroid() {
        return getFloat("deviceAdvertiseDurationAndroid");
    }

    public float getDeviceAdvertiseDurationIos() {
        return getFloat("deviceAdvertiseDurationIos");
    }

    /**
     * The sanity-cycle thresholds and the GATT failure counts are plain integers. No range is
     * enforced here, so zero or negative values pass through unchanged.
     */
    public int getDeviceAdvertiseSanityCycleThresholdAndroid() {
        return getInteger("deviceAdvertiseSanityCycleThresholdAndroid");
    }

    public int getDeviceAdvertiseSanityCycleThresholdIos() {
        return getInteger("deviceAdvertiseSanityCycleThresholdIos");
    }

    public float getDeviceAdvertiseSilenceDurationAndroid() {
        return getFloat("deviceAdvertiseSilenceDurationAndroid");
    }

    public float getDeviceAdvertiseSilenceDurationIos() {
        return getFloat("deviceAdvertiseSilenceDurationIos");
    }

    public int getDeviceScannerSanityCycleThresholdAndroid() {
        return getInteger("deviceScannerSanityCycleThresholdAndroid");
    }

    public int getDeviceScannerSanityCycleThresholdIos() {
        return getInteger("deviceScannerSanityCycleThresholdIos");
    }

    public float getDeviceScannerScanDurationAndroid() {
        return getFloat("deviceScannerScanDurationAndroid");
    }

    public float getDeviceScannerScanDurationIos() {
        return getFloat("deviceScannerScanDurationIos");
    }

    public float getDeviceScannerSilenceDurationAndroid() {
        return getFloat("deviceScannerSilenceDurationAndroid");
    }

    public float getDeviceScannerSilenceDurationIos() {
        return getFloat("deviceScannerSilenceDurationIos");
    }

    public int getGattConnectionReadFailureCount() {
        return getInteger("gattConnectionReadFailureCount");
    }

    public int getGattDiscoveryFailureCount() {
        return getInteger("gattDiscoveryFailureCount");
    }

    /**
     * The three booleans are isEnabled, shouldAllowManualMode and shouldDisplayLocalNotifications.
     * None of them has a platform variant.
     */
    public boolean getIsEnabled() {
        return getBoolean("isEnabled");
    }

    public float getLocalNotificationPeriod() {
        return getFloat("localNotificationPeriod");
    }

    public boolean getShouldAllowManualMode() {
        return getBoolean("shouldAllowManualMode");
    }

    public boolean getShouldDisplayLocalNotifications() {
        return getBoolean("shouldDisplayLocalNotifications");
    }
}
