/*
 * Runs one ScanRequest as repeating periods on a Scheduler thread: schedule makes a Scheduler
 * whose active turn is startScan and whose idle turn is stopScan. Results reach the current
 * listener through the single scanCallback. The request, listener and scanner are shared between
 * the caller's thread and the Scheduler thread, and every change to them happens under this
 * object's lock.
 */
package com.brabevel.core.interaction.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.brabevel.core.interaction.ble.schedule.Scheduler;
import com.brabevel.core.nativecore.wrappers.Plog;

import kotlin.Unit;

/**
 * Runs one scan request at a time on the adapter's LE scanner, in its scan and pause periods,
 * and hands each result to the request's listener; the listener hears onComplete at the end of
 * each scan period.
 */
public final class ScanScheduler {

    public interface Listener {
        void onScanResult(ScanResult result);

        void onComplete();
    }

    private final Context context;
    private Listener listener;
    private ScanRequest request;
    private Scheduler periods;
    private BluetoothLeScanner leScanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Reads the field once, so a stop on another thread between the check and the call
            // cannot make the call land on null.
            Listener current = listener;
            if (current != null) {
                current.onScanResult(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            Plog.e("Scan failed (" + errorCode + ")");
        }
    };

    public ScanScheduler(Context context) {
        this.context = context;
    }

    /**
     * Replaces the request being run, if any, with this one.
     */
    public synchronized void schedule(ScanRequest request, Listener listener) {
        // Stopping first ends the old Scheduler's turns, and stopScan then tells the old listener
        // onComplete before it is dropped; on the first schedule there is no listener yet, so
        // nothing is told.
        stop();
        this.request = request;
        this.listener = listener;
        // With scanMillis 10000 and pauseMillis 5000, a scan starts at once, stopScan runs at 10 s
        // and the next scan starts at 15 s.
        periods = new Scheduler("ScanScheduler", request.scanMillis, request.pauseMillis,
                this::startScan, this::stopScan);
        periods.prepare();
        periods.start();
    }

    public synchronized void unregister(Listener listener) {
        if (this.listener == listener) {
            stop();
        }
    }

    private void stop() {
        if (periods != null) {
            periods.stop();
            periods = null;
        }
        stopScan();
        listener = null;
        request = null;
    }

    private synchronized Unit startScan() {
        if (request == null) {
            return Unit.INSTANCE;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        // The adapter is looked up at each period, so Bluetooth turned on during a pause is used
        // at the next scan; while it is off no scan runs, yet stopScan still reports onComplete at
        // the period's end.
        leScanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (leScanner == null) {
            Plog.e("No LE scanner - Bluetooth is off or missing");
            return Unit.INSTANCE;
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        leScanner.startScan(request.filters, settings, scanCallback);
        return Unit.INSTANCE;
    }

    private synchronized Unit stopScan() {
        if (leScanner != null) {
            try {
                leScanner.stopScan(scanCallback);
            } catch (IllegalStateException ex) {
                Plog.w("Cannot stop scan: " + ex.getMessage());
            }
            leScanner = null;
        }
        Listener current = listener;
        if (current != null) {
            current.onComplete();
        }
        return Unit.INSTANCE;
    }
}
