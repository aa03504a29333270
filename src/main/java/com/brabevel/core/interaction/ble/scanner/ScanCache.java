package com.brabevel.core.interaction.ble.scanner;

import com.brabevel.core.interaction.ble.model.BleDevice;

import java.util.HashSet;
import java.util.Set;

/**
 * The devices seen so far, one per address, kept for the life of the process in {@link #instance}.
 * Callers synchronize on it.
 */
public final class ScanCache {

    /**
     * Null until some caller assigns it.
     */
    public static ScanCache instance;

    /**
     * Not synchronized by itself; every access must hold the cache's lock.
     */
    public final Set<BleDevice> devices = new HashSet<>();
}
