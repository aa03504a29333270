/*
 * Loads the "iad" venue into the host fragment, opens the maximized search screen and types
 * "about:". It checks that the about dialog then shows the format version and the local asset
 * version.
 */
package com.dorvomex.sdk

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvomex.sdk.TestVenue.idleUntil
import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLOnProgressListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutDialogTest {

    @Test
    fun searchingAboutColonShowsTheAboutDialogWithItsVersions() {
        TestVenue.configure()
        val venue = TestVenue.venueListEntry()
        var progress = 0.0
        // Keeps only the latest progress fraction. 1.0 marks the end of initialization.
        LLDependencyInjector.singleton.onInitializationProgressListener = LLOnProgressListener { fraction, _ -> progress = fraction }
        val fragment = TestVenue.hostFragment()
        fragment.showVenue("iad", venue.assetVersion, venue.files)
        idleUntil { progress == 1.0 }

        val editText = fragment.requireView().findViewById<EditText>(R.id.llSearchEditText)
        // Focusing the search field is what opens the maximized search screen.
        editText.requestFocus()
        idleUntil { fragment.llViewModel.llState.value!!.isMaximizedSearchScreenDisplayed }
        // The about dialog lives in its own child fragment container and stays hidden until the
        // query is typed.
        val dialog = fragment.childFragmentManager.findFragmentById(R.id.llAboutDialogFragmentContainer)!!.requireView()
        assertEquals(View.GONE, dialog.visibility)
        editText.setText("about:")
        val format = dialog.findViewById<TextView>(R.id.llAboutFormatVersionNumberTextView)
        // Waits both for the dialog to become visible and for the format text to be filled, not
        // for visibility alone.
        idleUntil { dialog.visibility == View.VISIBLE && format.text.isNotEmpty() }

        assertEquals(View.VISIBLE, dialog.visibility)
        assertEquals("Format version: v5", format.text.toString())
        // The local version shown has to equal the asset version from the venue list entry.
        assertEquals("Local version: ${venue.assetVersion}",
            dialog.findViewById<TextView>(R.id.llAboutLocalVersionNumberTextView).text.toString())
    }
}
