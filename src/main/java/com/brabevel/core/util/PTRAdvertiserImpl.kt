package com.brabevel.core.util

import com.brabevel.core.management.interfaces.Advertiser
import java.util.concurrent.CopyOnWriteArraySet
import java.util.function.Consumer

/**
 * Keeps a set of listeners and calls each of them in turn.
 */
open class PTRAdvertiserImpl<T> : Advertiser<T> {

    /**
     * A copy-on-write set: adding the same listener twice keeps one, and a listener may add or
     * remove listeners during a callback.
     */
    @JvmField
    val listeners: MutableSet<T> = CopyOnWriteArraySet()

    /** The same set, for the Java callers that ask for it. */
    fun getListeners(): MutableSet<T> = listeners

    override fun addListener(listener: T) {
        listeners.add(listener)
    }

    override fun removeListener(listener: T) {
        listeners.remove(listener)
    }

    fun advertise(action: (T) -> Unit) {
        // Iteration sees the set as it was when the loop began.
        listeners.forEach(action)
    }

    fun advertise(action: Consumer<T>) {
        listeners.forEach { action.accept(it) }
    }
}
