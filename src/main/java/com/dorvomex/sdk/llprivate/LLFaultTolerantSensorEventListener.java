/*
 * Adapts two Kotlin lambdas to Android's SensorEventListener. onAccuracyChanged forwards the
 * sensor and accuracy to the first lambda, and onSensorChanged forwards the event to the second.
 * Each call runs in its own try block, so a failure in one callback is logged through
 * LLUtilKt.llLogFailure and dropped without affecting later sensor callbacks.
 */
package com.dorvomex.sdk.llprivate;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class LLFaultTolerantSensorEventListener implements SensorEventListener {
    private final Function2<Sensor, Integer, Unit> llFaultTolerantOnAccuracyChanged;
    private final Function1<SensorEvent, Unit> llFaultTolerantOnSensorChanged;

    public final Function2<Sensor, Integer, Unit> getLlFaultTolerantOnAccuracyChanged() {
        return this.llFaultTolerantOnAccuracyChanged;
    }

    public final Function1<SensorEvent, Unit> getLlFaultTolerantOnSensorChanged() {
        return this.llFaultTolerantOnSensorChanged;
    }

    public LLFaultTolerantSensorEventListener(Function2<? super Sensor, ? super Integer, Unit> llFaultTolerantOnAccuracyChanged, Function1<? super SensorEvent, Unit> llFaultTolerantOnSensorChanged) {
        Intrinsics.checkNotNullParameter(llFaultTolerantOnAccuracyChanged, "llFaultTolerantOnAccuracyChanged");
        Intrinsics.checkNotNullParameter(llFaultTolerantOnSensorChanged, "llFaultTolerantOnSensorChanged");
        // The constructor accepts contravariant function types so lambdas taking wider parameter
        // types fit. The raw casts store them as the exact types the getters expose, which works
        // because invoke is only ever called with Sensor, Integer and SensorEvent values.
        this.llFaultTolerantOnAccuracyChanged = (Function2)llFaultTolerantOnAccuracyChanged;
        this.llFaultTolerantOnSensorChanged = (Function1)llFaultTolerantOnSensorChanged;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        try {
            this.llFaultTolerantOnAccuracyChanged.invoke(sensor, accuracy);
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            this.llFaultTolerantOnSensorChanged.invoke(event);
        } catch (Throwable llThrowable) {
            LLUtilKt.llLogFailure(llThrowable);
        }

    }
}
