/*
 * Power-cycles the Bluetooth adapter through one shared instance. powerCycle first checks that an
 * adapter exists and is on, then registers a one-shot receiver for adapter state changes on the
 * application context and asks the adapter to turn off. When the receiver sees the off state, it
 * unregisters itself and turns the adapter back on. If the off request is refused at once, the
 * receiver is removed straight away so it never stays registered.
 */
package com.brabevel.core.interaction.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brabevel.core.nativecore.wrappers.Plog;

/**
 * Turns the Bluetooth adapter off and, once it reports off, on again.
 */
public final class BluetoothController {

    private static final BluetoothController INSTANCE = new BluetoothController();

    private BluetoothController() {
    }

    public static BluetoothController getInstance() {
        return INSTANCE;
    }

    public synchronized void powerCycle(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null) {
            Plog.w("No Bluetooth adapter to power cycle");
            return;
        }
        if (adapter.getState() != BluetoothAdapter.STATE_ON) {
            Plog.w("Bluetooth is not on - nothing to power cycle");
            return;
        }
        // The application context outlives the caller, so the receiver registered and unregistered
        // on it stays valid even if the passed context goes away before the off state arrives.
        final Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                // Intermediate states such as turning off are ignored, and ERROR as the default
                // means an intent without the extra never matches.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_OFF) {
                    appContext.unregisterReceiver(this);
                    Plog.v("Bluetooth is off - turning it on again");
                    adapter.enable();
                }
            }
        };
        // The receiver is registered before disable because a state change sent between the two
        // calls would otherwise be missed, and the adapter would stay off.
        appContext.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        if (!adapter.disable()) {
            appContext.unregisterReceiver(receiver);
            Plog.w("Bluetooth could not be turned off");
        }
    }
}
