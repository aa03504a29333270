/*
 * Gathers small static helpers that Java can call: null fallbacks, immediate and delayed
 * execution, main-thread posting and listener fan-out. The main-thread helpers share one lazily
 * created Handler on the main looper. When called on that thread they run the block inline, so its
 * effects are done before they return; only postDelayed hands the wait to a NamedExecutor. The
 * executor-bound helpers pass the block straight to the given Executor or
 * ScheduledExecutorService, and the listener helpers delegate to the advertiser's advertise.
 */
package com.brabevel.core.util

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.positioning.model.Location
import java.util.concurrent.Executor
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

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
    fun <T> dispatchToListeners(advertiser: PTRAdvertiserImpl<T>, block: (T) -> Unit) {
        dispatch(advertiser, block)
    }

    /**
     * It is created on first use and shared by post and postDelayed; the main looper lives for the
     * whole process, so one Handler serves every caller.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Runs the block on the main thread (the views' thread); the executor only names the caller. */
    @JvmStatic
    fun post(executor: Executor?, block: () -> Unit) {
        // From any other thread the block is queued and runs later, so callers there must not rely
        // on its effects right after the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else mainHandler.post(block)
    }

    /** Runs the block on the main thread after the delay; a NamedExecutor holds the wait, so its cancelAll drops it. */
    @JvmStatic
    fun postDelayed(executor: Executor?, delayMillis: Long, block: () -> Unit) {
        // With a NamedExecutor, the wait happens on that executor and only the final hop posts to
        // the main thread, so the block never runs if it is cancelled during the wait. Any other
        // executor, or null, leaves the wait to the Handler itself.
        if (executor is NamedExecutor) executor.executeDelayed(delayMillis) { mainHandler.post(block) }
        else mainHandler.postDelayed(block, delayMillis)
    }

    /** Map work touches views: it runs on the main thread. */
    @JvmStatic
    fun dispatch(executor: Executor?, block: () -> Unit) = post(executor, block)

    /**
     * Same as dispatch: it runs the block on the main thread through post.
     */
    @JvmStatic
    fun execute(executor: Executor?, block: () -> Unit) = post(executor, block)

    /** Tells every listener, on the main thread. */
    @JvmStatic
    fun forEachListener(executor: Executor?, block: () -> Unit) = post(executor, block)

    /** Runs the block on the executor's thread. */
    @JvmStatic
    fun run(executor: Executor, block: () -> Unit) = executor.execute(block)

    @JvmStatic
    fun runOn(executor: Executor, block: () -> Unit) = executor.execute(block)

    /**
     * The returned Future lets the caller cancel the block or wait for it, and an exception thrown
     * by the block is held in the Future instead of being thrown.
     */
    @JvmStatic
    fun submit(executor: ScheduledExecutorService, block: () -> Unit): Future<*> = executor.submit(block)

    /**
     * Runs the block once, with the delay in milliseconds; a zero or negative delay runs it as
     * soon as a thread is free.
     */
    @JvmStatic
    fun executeDelayed(executor: ScheduledExecutorService, delayMillis: Long, block: () -> Unit): Future<*> =
        executor.schedule(block, delayMillis, TimeUnit.MILLISECONDS)

    /** Calls the action on every listener of the advertiser. */
    @JvmStatic
    fun <T> advertise(advertiser: PTRAdvertiserImpl<T>, action: (T) -> Unit) = advertiser.advertise(action)

    /**
     * Same as advertise; dispatchToListeners goes through this overload.
     */
    @JvmStatic
    fun <T> dispatch(advertiser: PTRAdvertiserImpl<T>, action: (T) -> Unit) = advertiser.advertise(action)

    /**
     * Unlike orElse, the fallback must return a non-null value, so the result is never null.
     */
    @JvmStatic
    fun <T> orDefault(value: T?, fallback: () -> T): T = value ?: fallback()

    /** Runs the block when the value is null. */
    @JvmStatic
    fun runIfNull(value: Any?, block: () -> Unit) {
        if (value == null) block()
    }

    /**
     * Returns an immutable one-element list, so adding or removing throws
     * UnsupportedOperationException.
     */
    @JvmStatic
    fun <T> singletonList(item: T): List<T> = java.util.Collections.singletonList(item)

    /** A HashMap capacity that holds the given number of entries without growing. */
    @JvmStatic
    fun mapCapacity(expectedSize: Int): Int = if (expectedSize < 3) expectedSize + 1 else (expectedSize / 0.75f + 1f).toInt()

    /**
     * Only a Collection knows its size up front; any other Iterable gets the caller's default
     * instead of being walked.
     */
    @JvmStatic
    fun collectionSizeOrDefault(items: Iterable<*>, default: Int): Int = if (items is Collection<*>) items.size else default

    /**
     * This compiles only because Poi is a Location, so the same object comes back unchanged.
     */
    @JvmStatic
    fun toLocation(poi: Poi): Location = poi

    @JvmStatic
    fun toPathDestination(location: Location): Location = location

    /** The pin's radius, used as is (no threshold is known for it). */
    @JvmStatic
    fun applySpeedThreshold(radius: Int, threshold: Float): Int = radius
}
