/*
 * Shows an in-app alert dialog for trigger notification data, and updateData can refresh an open
 * dialog's text. A neutral button opens the data's ad URL in a browser. The button is hidden when
 * the data has no URL.
 */
package com.minelio.custmobile.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.minelio.custmobile.R
import com.minelio.custmobile.model.NotificationData

/** The in-app popup for a trigger POI while the app is in the foreground. */
class NotificationPopup {
    private var dialog: AlertDialog? = null
    private var data: NotificationData? = null

    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun show(activity: Activity, data: NotificationData) {
        val dialog = AlertDialog.Builder(activity)
            .setTitle(data.title)
            .setMessage(data.message)
            .setPositiveButton(R.string.title_ok) { d, _ -> d.dismiss() }
            .setNeutralButton(R.string.notification_open_url) { _, _ ->
                this.data?.adUrl?.let { activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) }
            }
            .create()
        // updateData runs after show() because an AlertDialog has no buttons until shown, so
        // getButton would return null before it.
        this.dialog = dialog
        dialog.show()
        updateData(data)
    }

    fun updateData(data: NotificationData) {
        this.data = data
        dialog?.let {
            it.setTitle(data.title)
            it.setMessage(data.message)
            it.getButton(AlertDialog.BUTTON_NEUTRAL)?.apply {
                // GONE, not INVISIBLE, so a notification without a URL leaves no empty gap where
                // the button was.
                visibility = if (data.adUrl != null) android.view.View.VISIBLE else android.view.View.GONE
            }
        }
    }
}
