package com.brabevel.core.map.widget.mapview

import base.extensions.async.dispatch.executor.AsyncDispatch
import kotlin.jvm.functions.Function0

class RefreshAllMapDrawablesTask(val fragment: PTRMapFragment) : Function0<Unit> {
    /**
     * Defers the full refresh to the fragment executor.
     */
    override fun invoke() {
        AsyncDispatch.dispatch(fragment.executor, RefreshAllMapDrawablesAction(this))
    }
}
