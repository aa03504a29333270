package com.brabevel.core.util

import android.bluetooth.BluetoothAdapter

/**
 * Small helpers the SDK's classes share.
 */
object AsyncDispatch {

    /**
     * The value, or what the fallback gives when the value is null.
     */
    @JvmStatic
    fun <T> orElse(value: T?, fallback: () -> T?): T? = value ?: fallback()

    /**
     * Whether the device has a Bluetooth adapter at all.
     */
    @JvmStatic
    fun isBluetoothSupported(): Boolean = BluetoothAdapter.getDefaultAdapter() != null

    /**
     * Runs the block on the executor after the delay.
     */
    @JvmStatic
    fun runDelayed(executor: NamedExecutor, delayMillis: Long, block: () -> Unit) {
        executor.executeDelayed(delayMillis) { block() }
    }

    /**
     * Calls the block for every listener of the advertiser, in turn.
     */
    @JvmStatic
    fun <T> dispatch(advertiser: PTRAdvertiserImpl<T>, block: (T) -> Unit) {
        advertiser.listeners.forEach(block)
    }

    /**
     * Calls the block for every listener of the advertiser, in turn.
     */
    @JvmStatic
    fun <T> dispatchToListeners(advertiser: PTRAdvertiserImpl<T>, block: (T) -> Unit) {
        dispatch(advertiser, block)
    }
}
