/*
 * Adds a setter to InteractionManagerConfiguration for every key that class reads. Each setter
 * goes through the inherited setString, setFloat, setInteger or setBoolean to the same native
 * section. A setter's type must match the getter for its key, for example float for the durations
 * and int for the thresholds. Otherwise the value would be written with a different type from the
 * one the getter reads.
 */
package com.brabevel.core.configuration;

import com.brabevel.core.util.CppSharedPtr;

public class MutableInteractionManagerConfiguration extends InteractionManagerConfiguration {
    public MutableInteractionManagerConfiguration(CppSharedPtr ptr) {
        super(ptr);
    }

    /**
     * These six string setters pass the value on unchecked. A malformed UUID string or a null is
     * left to the base section to handle.
     */
    public void setBluetoothServiceUuidBeacon(String value) {
        this.setString("bluetoothServiceUuidBeacon", value);
    }

    public void setBluetoothServiceUuidCharDeviceId(String value) {
        this.setString("bluetoothServiceUuidCharDeviceId", value);
    }

    public void setBluetoothServiceUuidCharDeviceModel(String value) {
        this.setString("bluetoothServiceUuidCharDeviceModel", value);
    }

    public void setBluetoothServiceUuidCharRssiAtOneMeter(String value) {
        this.setString("bluetoothServiceUuidCharRssiAtOneMeter", value);
    }

    public void setBluetoothServiceUuidServiceAdvertisingAndroid(String value) {
        this.setString("bluetoothServiceUuidServiceAdvertisingAndroid", value);
    }

    public void setBluetoothServiceUuidServiceAdvertisingIos(String value) {
        this.setString("bluetoothServiceUuidServiceAdvertisingIos", value);
    }

    /**
     * Android and Ios values are stored separately. Setting deviceAdvertiseDurationAndroid leaves
     * deviceAdvertiseDurationIos unchanged, and the same holds for every other pair.
     */
    public void setDeviceAdvertiseDurationAndroid(float value) {
        this.setFloat("deviceAdvertiseDurationAndroid", value);
    }

    public void setDeviceAdvertiseDurationIos(float value) {
        this.setFloat("deviceAdvertiseDurationIos", value);
    }

    /**
     * The thresholds and failure counts accept any int, including zero and negative values,
     * because no check happens before they are stored.
     */
    public void setDeviceAdvertiseSanityCycleThresholdAndroid(int value) {
        this.setInteger("deviceAdvertiseSanityCycleThresholdAndroid", value);
    }

    public void setDeviceAdvertiseSanityCycleThresholdIos(int value) {
        this.setInteger("deviceAdvertiseSanityCycleThresholdIos", value);
    }

    public void setDeviceAdvertiseSilenceDurationAndroid(float value) {
        this.setFloat("deviceAdvertiseSilenceDurationAndroid", value);
    }

    public void setDeviceAdvertiseSilenceDurationIos(float value) {
        this.setFloat("deviceAdvertiseSilenceDurationIos", value);
    }

    public void setDeviceScannerSanityCycleThresholdAndroid(int value) {
        this.setInteger("deviceScannerSanityCycleThresholdAndroid", value);
    }

    public void setDeviceScannerSanityCycleThresholdIos(int value) {
        this.setInteger("deviceScannerSanityCycleThresholdIos", value);
    }

    public void setDeviceScannerScanDurationAndroid(float value) {
        this.setFloat("deviceScannerScanDurationAndroid", value);
    }

    public void setDeviceScannerScanDurationIos(float value) {
        this.setFloat("deviceScannerScanDurationIos", value);
    }

    public void setDeviceScannerSilenceDurationAndroid(float value) {
        this.setFloat("deviceScannerSilenceDurationAndroid", value);
    }

    public void setDeviceScannerSilenceDurationIos(float value) {
        this.setFloat("deviceScannerSilenceDurationIos", value);
    }

    public void setGattConnectionReadFailureCount(int value) {
        this.setInteger("gattConnectionReadFailureCount", value);
    }

    public void setGattDiscoveryFailureCount(int value) {
        this.setInteger("gattDiscoveryFailureCount", value);
    }

    /**
     * setIsEnabled only writes the flag. Whether anything starts or stops because of it depends on
     * whoever reads isEnabled.
     */
    public void setIsEnabled(boolean value) {
        this.setBoolean("isEnabled", value);
    }

    public void setLocalNotificationPeriod(float value) {
        this.setFloat("localNotificationPeriod", value);
    }

    public void setShouldAllowManualMode(boolean value) {
        this.setBoolean("shouldAllowManualMode", value);
    }

    public void setShouldDisplayLocalNotifications(boolean value) {
        this.setBoolean("shouldDisplayLocalNotifications", value);
    }
}
