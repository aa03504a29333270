package com.brabevel.core.interaction.ble.schedule

import android.os.Process
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.NamedExecutor

/**
 * Runs [onStart] and [onStop] in turn on a thread of its own: an active period of [activeMillis]
 * from each start, an idle period of [idleMillis] from each stop. [prepare] makes the thread,
 * [start] begins with an active period, [stop] ends the turns and the thread (prepare again to
 * start anew).
 */
class Scheduler(
    private val name: String,
    private val activeMillis: Long,
    private val idleMillis: Long,
    private val onStart: () -> Unit,
    private val onStop: () -> Unit
) {

    private var executor: NamedExecutor? = null

    @Synchronized
    fun prepare() {
        // A second prepare() keeps the existing thread.
        if (executor == null) {
            executor = NamedExecutor(name, Process.THREAD_PRIORITY_BACKGROUND)
        }
    }

    @Synchronized
    fun start() {
        val current = executor
        if (current == null) {
            Plog.w("$name: start before prepare - ignored")
            return
        }
        // The executor goes with the turn so each later step can check it still belongs to the
        // current run.
        current.execute { active(current) }
    }

    @Synchronized
    fun stop() {
        // A turn already running finds its executor replaced and schedules no next step.
        executor?.shutdownNow()
        executor = null
    }

    /**
     * onStart and onStop run on the executor thread, outside this object's lock.
     */
    private fun active(owner: NamedExecutor) {
        onStart()
        next(owner, activeMillis) { idle(owner) }
    }

    private fun idle(owner: NamedExecutor) {
        onStop()
        next(owner, idleMillis) { active(owner) }
    }

    /**
     * Only the executor of the current run schedules: a turn of a stopped run ends there.
     */
    @Synchronized
    private fun next(owner: NamedExecutor, delayMillis: Long, task: () -> Unit) {
        if (owner === executor) {
            owner.executeDelayed(delayMillis, task)
        }
    }
}
