package com.dorvomex.sdk

import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dorvomex.sdk.llprivate.analyticsevents.AnalyticsServerType
import com.dorvomex.sdk.llpublic.LLConfiguration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.venueserver.VenueServer
import java.time.Duration

/** The venue server stand-in (one per test JVM) and the SDK configured for it, as a host app does. */
object TestVenue {
    val server: VenueServer by lazy { VenueServer().start(0) }

    fun configure() {
        val application = RuntimeEnvironment.getApplication()
        // The manifest turns WorkManager's start-up initializer off; the analytics sync needs it.
        try {
            WorkManager.getInstance(application)
        } catch (notYet: IllegalStateException) {
            WorkManager.initialize(application, Configuration.Builder().build())
        }
        LLConfiguration.singleton.apply {
            applicationContext = application
            venueServerBaseURL = server.baseUrl()
            accountID = "acct1"
            analyticsServerType = AnalyticsServerType.NONE
        }
    }

    /** Runs the main looper, letting real time pass for the background work, until done() or 20 s. */
    fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
