/*
 * Callable action that carries no drawable and hands a RemoveAllMapDrawablesTask to AsyncDispatch
 * with the fragment's executor.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch

internal class RemoveAllMapDrawablesAction(
    val fragment: PTRMapFragment
) : () -> Unit {
    override fun invoke() {
        AsyncDispatch.execute(fragment.executor, RemoveAllMapDrawablesTask(this))
    }
}
