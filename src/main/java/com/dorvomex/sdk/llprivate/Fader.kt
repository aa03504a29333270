/*
 * Shows and hides a view with a 300 ms alpha animation. Each call first cancels any running
 * animation, so a reversal starts from the current alpha.
 */
package com.dorvomex.sdk.llprivate

import android.annotation.SuppressLint
import android.view.View

/**
 * Fades a view in and out; with HideOnTouch a touch on the view fades it out.
 */
open class Fader(private val view: View, style: Style = Style.Plain) {

    enum class Style {
        Plain,
        HideOnTouch
    }

    init {
        if (style == Style.HideOnTouch) {
            @SuppressLint("ClickableViewAccessibility")
            view.setOnTouchListener { _, _ ->
                hide()
                // Returning false leaves the touch unconsumed, so the view still handles it.
                false
            }
        }
    }

    open fun show() {
        view.animate().cancel()
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        // The null end action means this animation finishes without setting the view to GONE.
        view.animate().alpha(1f).setDuration(FADE_DURATION_MILLIS).withEndAction(null)
    }

    open fun hide() {
        view.animate().cancel()
        view.animate().alpha(0f).setDuration(FADE_DURATION_MILLIS).withEndAction { view.visibility = View.GONE }
    }

    private companion object {
        const val FADE_DURATION_MILLIS = 300L
    }
}
