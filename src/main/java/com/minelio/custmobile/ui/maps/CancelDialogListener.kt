/*
 * Click listener for dialog buttons that cancels the dialog the button belongs to.
 */
package com.minelio.custmobile.ui.maps

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog!!.cancel();
    }
}
