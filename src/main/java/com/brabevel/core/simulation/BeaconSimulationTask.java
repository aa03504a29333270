package com.brabevel.core.simulation;

import com.brabevel.core.interaction.ble.model.BleDevice;
import com.brabevel.core.interaction.ble.scanner.BleDeviceScanner;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.models.MappedBeacon;
import com.brabevel.core.nativecore.wrappers.Plog;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * Reports the simulated beacon as seen on every run while the simulation lasts: its frame reaches
 * the engine as the BLE scanner hands one on, at the measured power of -59 dBm.
 */
public final class BeaconSimulationTask extends SimulationTask {
    private final MappedBeacon beacon;

    public BeaconSimulationTask(SimulationManager simulationManager, MappedBeacon beacon, WeakReference<SimulationManager> manager, Date startDate, long periodSeconds) {
        super(manager, startDate, periodSeconds);
        this.beacon = beacon;
    }

    @Override
    void run(SimulationManager simulationManager) {
        Plog.v("Simulated beacon " + beacon.getUUID() + " at " + simulationManager.location);
        BleDevice device = new BleDevice(null);
        device.uuid = beacon.getUUID();
        // Major and minor are narrowed to short, so values above 32767 turn negative: 40000
        // becomes -25536.
        device.major = (short) beacon.getMajor();
        device.minor = (short) beacon.getMinor();
        ((BleDeviceScanner.Listener) Pointr.getPointr().getInteractionManager()).onBleDeviceDetection(device.detect(-59));
    }
}
