package com.brabevel.core.feature;

import com.brabevel.core.nativecore.wrappers.Plog;

/**
 * Keeps whether the SDK's features that need Bluetooth can work, as the parts using Bluetooth
 * report it.
 */
public final class FeatureAvailabilityCoordinator {

    /**
     * Starts as available until a report says otherwise. volatile lets reads on other threads see
     * the latest report.
     */
    private volatile boolean bluetoothAvailable = true;

    public void reportBluetoothUnavailable() {
        Plog.w("Bluetooth features are unavailable");
        bluetoothAvailable = false;
    }

    public void reportBluetoothAvailable() {
        Plog.i("Bluetooth features are available");
        bluetoothAvailable = true;
    }

    public boolean isBluetoothAvailable() {
        return bluetoothAvailable;
    }
}
