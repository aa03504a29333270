package com.brabevel.core.interaction.ble.model;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A device the scanner has seen: a beacon (known by its UUID, major and minor from the
 * advertisement) or a device whose identity (device id and RSSI at one metre) is read over GATT.
 * Two devices are the same when their Bluetooth addresses are.
 */
public final class BleDevice {

    /**
     * The connection states; the level orders them, 0 meaning no connection is under way.
     */
    public enum State {
        /**
         * Levels reuse numbers: Disconnecting shares 1 with Connecting, and Disconnected shares 0
         * with Detected. Compare levels, not ordinals, to tell whether a connection is under way.
         */
        Detected(0),
        Connecting(1),
        Connected(2),
        DiscoveredServices(3),
        Identified(4),
        Disconnecting(1),
        Disconnected(0);

        public final int level;

        State(int level) {
            this.level = level;
        }

        public int getLevel() {
            return level;
        }
    }

    /**
     * Plain fields carry no synchronization. Only the Atomic fields below can be updated from
     * several threads without outside locking.
     */
    public BluetoothDevice bluetoothDevice;
    public BluetoothGatt gatt;
    public String advertisement;
    /**
     * The beacon UUID of a beacon; empty for other devices.
     */
    public String uuid = "";
    /**
     * The advertised service UUID for this device.
     */
    public String serviceUuid;
    public String deviceId;
    /**
     * short is signed, so a 16-bit value such as 40000 reads as -25536 unless masked with &
     * 0xFFFF.
     */
    public short major;
    public short minor;
    public int rssi;
    /**
     * Integer.MIN_VALUE marks that the RSSI at one metre has not been read yet.
     */
    public int rssiAtOneMeter = Integer.MIN_VALUE;
    /**
     * Every new device starts as Detected, level 0.
     */
    public State state = State.Detected;

    public final AtomicReference<BluetoothGattCharacteristic> modelChar = new AtomicReference<>();
    public final AtomicReference<BluetoothGattCharacteristic> deviceIdChar = new AtomicReference<>();

    /**
     * Plain ArrayLists with no synchronization of their own.
     */
    public final List<Long> connectTimes = new ArrayList<>();
    public final List<Long> connectedTimes = new ArrayList<>();
    public final List<Long> discoverTimes = new ArrayList<>();
    public final List<Long> servicesTimes = new ArrayList<>();
    public final List<Long> readTimes = new ArrayList<>();
    public final List<Long> recoverTimes = new ArrayList<>();

    public final AtomicInteger serviceErrors = new AtomicInteger(0);
    public final AtomicInteger charErrors = new AtomicInteger(0);

    public BleDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    /**
     * A beacon is known by the UUID of its advertisement.
     */
    public boolean isBeacon() {
        // Both null and empty uuid count as not a beacon.
        return !TextUtils.isEmpty(uuid);
    }

    /**
     * Beacons are identified by their advertisement, other devices once their device id is read.
     */
    public boolean isIdentified() {
        // A non-beacon counts as identified once deviceId is non-empty.
        return isBeacon() || !TextUtils.isEmpty(deviceId);
    }

    /**
     * Records the signal of a new sighting and returns it as a detection.
     */
    public Detection detect(int rssi) {
        // Overwrites the last RSSI. The detection's timestamp is wall-clock milliseconds.
        this.rssi = rssi;
        return new Detection(this, rssi, System.currentTimeMillis());
    }

    /**
     * Works on whichever counter is passed in and returns its new value; for example, 2 becomes 3.
     */
    public int incrementErrors(AtomicInteger errors) {
        return errors.incrementAndGet();
    }

    /**
     * Clears both counters at once.
     */
    public void resetErrors() {
        serviceErrors.set(0);
        charErrors.set(0);
    }

    /**
     * Only logs; the counters are left unchanged.
     */
    public void onServiceError() {
        Plog.w("Service error for " + this);
    }

    /**
     * Only logs; charErrors is left unchanged.
     */
    public void onCharReadError() {
        Plog.w("Characteristic read error for " + this);
    }

    /**
     * A successful read clears charErrors but leaves serviceErrors as it is.
     */
    public void onCharRead() {
        charErrors.set(0);
    }

    @Override
    public boolean equals(Object other) {
        // Addresses are compared ignoring case, so "aa:bb:…" equals "AA:BB:…". bluetoothDevice
        // must be non-null.
        return other instanceof BleDevice
                && ((BleDevice) other).bluetoothDevice.getAddress().equalsIgnoreCase(bluetoothDevice.getAddress());
    }

    @Override
    public int hashCode() {
        // Upper-casing before hashing keeps the hash consistent with the case-insensitive equals.
        return bluetoothDevice.getAddress().toUpperCase().hashCode();
    }

    @Override
    public String toString() {
        // major/minor appear only for beacons, and the id only once it is set.
        return "BleDevice[" + bluetoothDevice.getAddress() + " " + state
                + (isBeacon() ? " " + major + "/" + minor : "") + (deviceId != null ? " id=" + deviceId : "") + "]";
    }
}
