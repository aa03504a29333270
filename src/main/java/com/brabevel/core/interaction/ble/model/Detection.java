package com.brabevel.core.interaction.ble.model;

/**
 * One sighting of a device: the device, its signal strength and when it was seen.
 */
public final class Detection {

    public final BleDevice device;
    public final int rssi;
    /**
     * Wall-clock milliseconds. rssi is the value at this sighting and is not affected by later
     * detect calls.
     */
    public final long timestamp;

    public Detection(BleDevice device, int rssi, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.timestamp = timestamp;
    }
}
