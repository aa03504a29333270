/*
 * Passes changes in network availability from a ConnectivityProxy on to native code, together with
 * a shared native coordinator pointer. start registers this object as the proxy's listener and
 * stop removes it again. In between, each onConnectivityChanged call stores the new state and
 * forwards it through setHasInternet0. The native library is loaded when the class initializes.
 */
package com.brabevel.core.connectivity;

import lib.connectivity.ConnectivityProxy;

import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;

import java.util.concurrent.atomic.AtomicBoolean;

public final class PTRConnectivityCoordinator implements ConnectivityProxy.Listener {

    private final CppSharedPtr cppNetworkCoordinator;

    private final ConnectivityProxy connectivityProxy;

    private final AtomicBoolean started;

    private boolean networkAvailable;

    static {
        // The library has to be loaded before setHasInternet0 can be called, so it is loaded once
        // at class initialization rather than on first use.
        System.loadLibrary("multiplatform");
    }

    public PTRConnectivityCoordinator(CppSharedPtr cppNetworkCoordinator, ConnectivityProxy connectivityProxy) {

        if (cppNetworkCoordinator == null) { throw new NullPointerException("cppNetworkCoordinator was null"); }
        if (connectivityProxy == null) { throw new NullPointerException("connectivityProxy was null"); }

        this.cppNetworkCoordinator = cppNetworkCoordinator;

        this.connectivityProxy = connectivityProxy;

        started = new AtomicBoolean(false);
    }

    public void start() {

        // compareAndSet lets only one caller move from stopped to started, so the listener is
        // added at most once per start/stop cycle. A repeated or concurrent start only logs and
        // returns.
        if (!started.compareAndSet(false, true)) {

            Plog.v(PTRConnectivityCoordinator.class + " is already started");

            return;
        }

        connectivityProxy.addListener(this);
    }

    public void stop() {

        // This mirrors start: stop only removes the listener after a matching start, and any other
        // call only logs.
        if (!started.compareAndSet(true, false)) {

            Plog.v(PTRConnectivityCoordinator.class + " is already stopped");

            return;
        }

        connectivityProxy.removeListener(this);
    }

    @Override
    public void onConnectivityChanged(boolean isNetworkAvailable) {

        Plog.v("Connection state change. New isNetworkAvailable = " + isNetworkAvailable);

        this.networkAvailable = isNetworkAvailable;

        // The native side gets the same pointer it was given in the constructor on every change,
        // so that pointer has to stay valid for as long as the listener is registered.
        setHasInternet0(cppNetworkCoordinator, isNetworkAvailable);
    }

    private native void setHasInternet0(CppSharedPtr cppNetworkCoordinator, boolean isAvailable);
}
