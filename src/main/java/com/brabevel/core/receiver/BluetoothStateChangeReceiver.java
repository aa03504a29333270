/*
 * Keeps one shared receiver for Bluetooth adapter state broadcasts and passes each state it
 * receives to its listeners. register and unregister are synchronized and tie the system
 * registration to the listener set: the receiver is registered when the first listener arrives and
 * unregistered when the last one leaves. onReceive walks the set without taking that lock.
 */
package com.brabevel.core.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.PTRAdvertiserImpl;

/**
 * Follows the Bluetooth adapter's state broadcasts and passes each new state to its listeners;
 * it is registered with the system while it has listeners.
 */
public final class BluetoothStateChangeReceiver extends BroadcastReceiver {

    public interface Listener {
        void onBluetoothStateChanged(int state);

        void onBleStartRequested();

        void onBleStopRequested();
    }

    private static final BluetoothStateChangeReceiver INSTANCE = new BluetoothStateChangeReceiver();

    private final PTRAdvertiserImpl<Listener> listeners = new PTRAdvertiserImpl<>();

    private BluetoothStateChangeReceiver() {
    }

    public static BluetoothStateChangeReceiver getInstance() {
        return INSTANCE;
    }

    /**
     * The listener set is a set, so registering the same listener twice keeps one entry, and a
     * single unregister removes it.
     */
    public synchronized void register(Context context, Listener listener) {
        if (listeners.getListeners().isEmpty()) {
            // The application context keeps the registration from depending on the lifetime of the
            // caller's activity or service.
            context.getApplicationContext().registerReceiver(this, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        listeners.addListener(listener);
    }

    public synchronized void unregister(Context context, Listener listener) {
        listeners.removeListener(listener);
        if (listeners.getListeners().isEmpty()) {
            try {
                // Covers the case where the system no longer holds the registration; the failure
                // is only logged.
                context.getApplicationContext().unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                Plog.w("Bluetooth state receiver was not registered");
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without EXTRA_STATE yields BluetoothAdapter.ERROR, which is passed on like
        // any other state.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Plog.v("Bluetooth state changed to " + state);
        // The set is copy-on-write, so a listener may register or unregister during this loop
        // without breaking it.
        for (Listener listener : listeners.getListeners()) {
            listener.onBluetoothStateChanged(state);
        }
    }
}
