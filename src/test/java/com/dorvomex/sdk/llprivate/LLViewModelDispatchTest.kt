package com.dorvomex.sdk.llprivate

import android.os.Looper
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

    private fun newViewModel(): LLViewModel {
        val application = RuntimeEnvironment.getApplication()
        // Robolectric runs no androidx.startup initializer; the analytics sync needs WorkManager.
        try {
            androidx.work.WorkManager.getInstance(application)
        } catch (notYet: IllegalStateException) {
            androidx.work.WorkManager.initialize(application, androidx.work.Configuration.Builder().build())
        }
        com.dorvomex.sdk.llpublic.LLConfiguration.singleton.applicationContext = application
        return LLViewModel(RuntimeEnvironment.getApplication()).apply { initLLViewModelState() }
    }

    @Test
    fun startRaisesItsFlagAndFinishLowersIt() {
        val viewModel = newViewModel()
        viewModel.dispatchAction(LLAction.RenderBaseMapStart)
        assertTrue(viewModel.state.isRenderBaseMapInProgress.value!!)
        viewModel.dispatchAction(LLAction.RenderBaseMapFinish)
        assertFalse(viewModel.state.isRenderBaseMapInProgress.value!!)
    }

    @Test
    fun changingLevelSelectsItAndRendersItsOrdinal() {
        val viewModel = newViewModel()
        val level = Level("b1-l2", 2, "Level 2", "")
        viewModel.dispatchAction(LLAction.ChangeLevelStart(level))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(level, viewModel.state.selectedLevel)
        assertEquals(2, viewModel.state.renderedOrdinal)
    }
}
