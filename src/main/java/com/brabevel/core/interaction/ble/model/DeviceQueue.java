package com.brabevel.core.interaction.ble.model;

import com.brabevel.core.nativecore.wrappers.Plog;

import java.util.LinkedList;

/**
 * The devices waiting for a GATT connection, first in first out. Callers synchronize on it.
 */
public final class DeviceQueue {

    /**
     * LinkedList is unsynchronized. Every access, including direct use of items, must hold the
     * queue's lock.
     */
    public final LinkedList<BleDevice> items = new LinkedList<>();

    public void add(BleDevice device) {
        items.add(device);
    }

    /**
     * The next device, or null when the queue is empty.
     */
    public BleDevice poll() {
        // Returns null on an empty queue rather than throwing.
        return items.poll();
    }

    public int size() {
        return items.size();
    }

    public void logStatus() {
        // Iterates items to build the text, so call it under the queue's lock as well.
        Plog.v("Device queue (" + items.size() + "): " + items);
    }
}
