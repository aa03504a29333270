/*
 * Shows a real AlertDialog and passes it to CancelDialogListener.onClick as its positive button
 * would. It then drains the main looper and checks that the cancel listener ran and the dialog
 * closed.
 */
package com.minelio.custmobile.ui.maps

import android.app.AlertDialog
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CancelDialogListenerTest {
    @Test
    fun cancelsTheDialogItIsHanded() {
        val dialog = AlertDialog.Builder(RuntimeEnvironment.getApplication()).setMessage("m").create()
        var cancelled = false
        dialog.setOnCancelListener { cancelled = true }
        dialog.show()
        assertTrue(dialog.isShowing)
        CancelDialogListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE)
        // Dialog delivers the cancel callback through a posted message, so cancelled is only true
        // after the looper has been idled.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(cancelled)
        assertFalse(dialog.isShowing)
        assertTrue(ShadowDialog.getLatestDialog() === dialog)
    }
}
