/*
 * Dispatches actions directly to a fresh LLViewModel and checks the state they leave behind,
 * without any fragment.
 */
package com.dorvomex.sdk.llprivate

import android.os.Looper
import com.dorvomex.sdk.TestVenue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LLViewModelDispatchTest {

    /**
     * Configures the SDK for the venue server first, then initializes the view model's state so
     * that dispatched actions have state to update.
     */
    private fun newViewModel(): LLViewModel {
        TestVenue.configure()
        return LLViewModel(RuntimeEnvironment.getApplication()).apply { initLLViewModelState() }
    }

    @Test
    fun startRaisesItsFlagAndFinishLowersIt() {
        val viewModel = newViewModel()
        // No looper runs between the dispatch and the assertion, so the flag must change during
        // dispatchAction itself.
        viewModel.dispatchAction(LLAction.RenderBaseMapStart)
        assertTrue(viewModel.state.isRenderBaseMapInProgress.value!!)
        viewModel.dispatchAction(LLAction.RenderBaseMapFinish)
        assertFalse(viewModel.state.isRenderBaseMapInProgress.value!!)
    }

    @Test
    fun changingLevelSelectsItAndRendersItsOrdinal() {
        val viewModel = newViewModel()
        // A level with ordinal 2, so the assertion below can tell the rendered ordinal apart from
        // other values.
        val level = Level("b1-l2", 2, "Level 2", "")
        viewModel.dispatchAction(LLAction.ChangeLevelStart(level))
        // Runs the main-looper work queued by ChangeLevelStart before the state is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(level, viewModel.state.selectedLevel)
        assertEquals(2, viewModel.state.renderedOrdinal)
    }

    @Test
    fun initializeStartLoadsTheVenueAndItsDefaultOrdinal() {
        val viewModel = newViewModel()
        val venue = TestVenue.venueListEntry()
        viewModel.dispatchAction(LLAction.InitializeStart("iad", venue.assetVersion, venue.files))
        // The venue loads in the background, so the test polls until the state holds it.
        TestVenue.idleUntil { viewModel.state.venue != null }
        assertEquals("IAD Demo Terminal", viewModel.state.venue!!.name)
        // After loading, the venue's default ordinal, 1, is rendered.
        assertEquals(1, viewModel.state.renderedOrdinal)
    }
}
