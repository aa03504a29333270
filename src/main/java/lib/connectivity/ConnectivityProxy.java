/*
 * Reports network availability to listeners through one default-network callback, shared by all of
 * them. The callback is registered when the first listener arrives. It is unregistered when the
 * last one leaves. Each new listener is told the current state at once, so it need not wait for a
 * change.
 */
package lib.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.brabevel.core.util.PTRAdvertiserImpl;

/**
 * Watches whether the device has a network and tells its listeners of every change; a new
 * listener is told the current state at once.
 */
public final class ConnectivityProxy extends PTRAdvertiserImpl<ConnectivityProxy.Listener> {

    private final ConnectivityManager connectivityManager;

    /**
     * Null exactly while no callback is registered with the ConnectivityManager.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    public ConnectivityProxy(Context context) {
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public synchronized void addListener(Listener listener) {
        super.addListener(listener);
        // Only the first listener registers the callback; later ones share it.
        if (networkCallback == null) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    for (Listener l : listeners) l.onConnectivityChanged(true);
                }

                @Override
                public void onLost(Network network) {
                    for (Listener l : listeners) l.onConnectivityChanged(false);
                }
            };
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
        // Answers a new listener from the active network right away, true only when one exists and
        // is connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        listener.onConnectivityChanged(activeNetwork != null && activeNetwork.isConnected());
    }

    @Override
    public synchronized void removeListener(Listener listener) {
        super.removeListener(listener);
        // Unregistering with the last listener, and clearing the field, lets the next addListener
        // register afresh.
        if (listeners.isEmpty() && networkCallback != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallback = null;
        }
    }

    public interface Listener {
        void onConnectivityChanged(boolean isNetworkAvailable);
    }
}
