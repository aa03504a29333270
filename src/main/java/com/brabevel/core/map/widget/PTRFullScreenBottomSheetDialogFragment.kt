package com.brabevel.core.map.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.util.PTRAdvertiserImpl

/**
 * A dialog fragment over the whole screen showing the given layout; it tells its listeners of
 * events through [advertise], and calls [onCollapse] when the user closes it (back).
 */
abstract class PTRFullScreenBottomSheetDialogFragment<T>(@LayoutRes private val layoutRes: Int) : DialogFragment(), Advertiser<T> {

    private val advertiserImpl = PTRAdvertiserImpl<T>()

    init {
        // Set in init so the style is in place before the dialog is created.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen)
    }

    /**
     * Not attached here; the dialog fragment places the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutRes, container, false)

    override fun addListener(listener: T) = advertiserImpl.addListener(listener)

    override fun removeListener(listener: T) = advertiserImpl.removeListener(listener)

    fun advertise(action: (T) -> Unit) = advertiserImpl.advertise(action)

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onCancel runs for back or a cancelling touch, not for dismiss() from code, so closing it
        // that way skips onCollapse.
        onCollapse()
    }

    /** The user closed the sheet. */
    abstract fun onCollapse()
}
