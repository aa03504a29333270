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
}
