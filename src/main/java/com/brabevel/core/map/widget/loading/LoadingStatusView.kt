/*
 * Shows a loading or error status: a progress bar that is visible only in the WAITING state, plus
 * an optional label styled for errors or for loading. Whether the view appears at all is set by
 * show, hide and toggleVisibility, and an enabled flag gates them. Disabling hides the view at
 * once, and calling show while disabled only logs a message.
 */
package com.brabevel.core.map.widget.loading

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.brabevel.core.R
import com.brabevel.core.map.interfaces.MapComponentView
import com.brabevel.core.map.widget.PTRFrameLayout
import com.brabevel.core.nativecore.wrappers.Plog

class LoadingStatusView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : PTRFrameLayout<Any>(context, R.layout.view_loading_status, attrs, defStyleAttr),
    MapComponentView {


    /**
     * Gates show(); it starts true, so the view can be shown before any setComponentEnabled call.
     */
    private var isComponentEnabled = true

    private val progressBar: ProgressBar = root.findViewById(R.id.loadingProgressBar)
    private val statusLabelTextView: TextView = root.findViewById(R.id.loadingStatusLabelTextView)

    init {
        // Empty listener so taps on the container are consumed
        root.findViewById<View>(R.id.progressBarContainerFrameLayout).setOnClickListener { }
    }


    private fun updateLabelStyle(styleRes: Int) {
        statusLabelTextView.setTextAppearance(styleRes)
    }

    fun hide() {
        visibility = GONE
    }

    override fun setComponentEnabled(enabled: Boolean) {
        // Acts only on a real change; re-enabling does not show the view again, so a later show()
        // call is still needed.
        if (isComponentEnabled != enabled) {
            isComponentEnabled = enabled
            if (!enabled) hide()
        }
    }

    @JvmOverloads
    fun setStateAndMessage(state: LoadingState, message: String? = null) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the label does not
        // shift between states.
        progressBar.visibility = if (state == LoadingState.WAITING) View.VISIBLE else View.INVISIBLE

        // A null or empty message hides the label and leaves its previous text and style
        // untouched.
        if (TextUtils.isEmpty(message)) {
            statusLabelTextView.visibility = View.GONE
        } else {
            statusLabelTextView.visibility = View.VISIBLE

            // Example: ERROR with "No network" gets ErrorTextStyle, while WAITING or any other
            // state gets LoadingTextStyle.
            val labelStyle = if (state == LoadingState.ERROR) R.style.ErrorTextStyle else R.style.LoadingTextStyle
            updateLabelStyle(labelStyle)

            statusLabelTextView.text = message
        }
    }

    fun show() {
        if (isComponentEnabled) {
            visibility = VISIBLE
        } else {
            Plog.v(LoadingStatusView::class.java.toString() + " is not enabled. Will not show")
        }
    }

    /**
     * Only GONE counts as hidden, so toggling an INVISIBLE view sets it to GONE.
     */
    override fun toggleVisibility() {
        if (visibility == View.GONE) show()
        else hide()
    }
}
