package com.dorvomex.sdk.llpublic

import android.hardware.Sensor

/**
 * Accuracy-change callback that deliberately does nothing.
 */
object SensorListener : (Sensor?, Int) -> Unit {
    override fun invoke(sensor: Sensor?, accuracy: Int) {
        // Accuracy changes are ignored
    }
}
