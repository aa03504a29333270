/*
 * Queues a RefreshAllMapDrawablesAction on the fragment's executor to refresh every drawable.
 */
package com.brabevel.core.map.widget.mapview

import com.brabevel.core.util.AsyncDispatch

class RefreshAllMapDrawablesTask(val fragment: PTRMapFragment) : Function0<Unit> {
    override fun invoke() {
        AsyncDispatch.dispatch(fragment.executor, RefreshAllMapDrawablesAction(this))
    }
}
