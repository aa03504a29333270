package com.brabevel.core.util

import java.util.concurrent.Executor

/** Runs the block on the executor's thread. */
fun Executor.runAsync(block: () -> Unit) = execute(block)

/**
 * Same as runAsync: the block runs on the executor itself.
 */
fun Executor.runTask(block: () -> Unit) = execute(block)

fun Executor.executeAsync(block: () -> Unit) = execute(block)

/** Runs the block on the main thread. */
fun Executor.runOnMainThread(block: () -> Unit) = AsyncDispatch.post(this, block)

/**
 * These three, like runOnMainThread, run the block on the main thread, not on the executor.
 */
fun Executor.postTask(block: () -> Unit) = AsyncDispatch.post(this, block)

fun Executor.executeOnUi(block: () -> Unit) = AsyncDispatch.post(this, block)

fun Executor.dispatch(block: () -> Unit) = AsyncDispatch.post(this, block)

/** Calls the action on every listener. */
fun <T> PTRAdvertiserImpl<T>.notifyListeners(action: (T) -> Unit) = advertise(action)

/**
 * Same as notifyListeners, on the calling thread.
 */
fun <T> PTRAdvertiserImpl<T>.advise(action: (T) -> Unit) = advertise(action)

/** The value, or what the block gives when it is null. */
inline fun <T> T?.ifNull(block: () -> T?): T? = this ?: block()

/** Empties the list and fills it with the items. */
fun <T> MutableList<T>.replaceWith(items: Collection<T>) {
    clear()
    addAll(items)
}
