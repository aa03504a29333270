package com.brabevel.core.interaction.ble.schedule

import com.brabevel.core.nativecore.wrappers.Plog
import java.util.concurrent.atomic.AtomicInteger

/**
 * The scanner's periods: [onStart] when a scan period of keepMillis begins, [onEnd] when it ends
 * and a pause of stopMillis begins. Each start runs on a fresh thread; it counts the periods
 * ended since [reset].
 */
class ScanCycle(
    private val name: String,
    keepMillis: Long,
    stopMillis: Long,
    onStart: () -> Unit,
    onEnd: () -> Unit
) {

    /**
     * Counts ended scan periods; only reset() sets it back to zero.
     */
    private val cycles = AtomicInteger(0)

    private val scheduler = Scheduler(name, keepMillis, stopMillis, onStart) {
        Plog.v("$name: scan period ${cycles.incrementAndGet()} ended")
        onEnd()
    }

    /**
     * prepare() first: start() without a thread is ignored. After stop() this makes a fresh
     * thread.
     */
    fun start() {
        scheduler.prepare()
        scheduler.start()
    }

    fun stop() {
        scheduler.stop()
    }

    /**
     * Only clears the count; the periods go on.
     */
    fun reset() {
        cycles.set(0)
    }
}
