package com.dorvomex.sdk.llprivate

import android.view.View

import com.dorvomex.sdk.R

/**
 * Wires the top rim of a bottom sheet: a tap on the rim runs the first listener (expand), a tap on
 * the selector close control the second (close), and a long press on the rim the optional third.
 */
class BottomSheetHeaderViewController(
    parentView: View,
    topRimOnClickListener: View.OnClickListener,
    closeControlOnClickListener: View.OnClickListener,
    topRimOnLongClickListener: View.OnClickListener?
) {
    init {
        // Both ids must be in the parent's layout; a missing view throws when its listener is set.
        val llBottomSheetHeaderTopRimBackground = parentView.findViewById<View>(R.id.llBottomSheetHeaderTopRimBackground)
        llBottomSheetHeaderTopRimBackground.setOnClickListener(topRimOnClickListener)
        parentView.findViewById<View>(R.id.llBottomSheetHeaderSelectorCloseControl).setOnClickListener(closeControlOnClickListener)
        // The long press reuses an OnClickListener. Returning true consumes the press, so the
        // rim's click listener does not also fire.
        topRimOnLongClickListener?.let { listener ->
            llBottomSheetHeaderTopRimBackground.setOnLongClickListener { view ->
                listener.onClick(view)
                true
            }
        }
    }
}
