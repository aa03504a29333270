package com.dorvomex.sdk

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.dorvomex.sdk.llprivate.LLUIObserver
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.dorvomex.sdk.llpublic.LLOnGetVenueListCallback
import com.dorvomex.sdk.llpublic.LLVenueDatabase
import com.dorvomex.sdk.llpublic.LLVenueList
import com.dorvomex.sdk.llpublic.LLVenueListEntry
import org.robolectric.Robolectric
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
    /**
     * Started on first use and shared by every test in the JVM. Port 0 lets the system pick a free
     * port, which baseUrl() then reports.
     */
    val server: VenueServer by lazy { VenueServer().start(0) }

    /** Robolectric runs no androidx.startup initializer, so WorkManager (the analytics sync) is started here. */
    fun startWorkManager() {
        val application = RuntimeEnvironment.getApplication()
        // getInstance throws IllegalStateException until WorkManager is initialized. It is
        // initialized once here with the default configuration, and later calls find it ready.
        try {
            WorkManager.getInstance(application)
        } catch (notYet: IllegalStateException) {
            WorkManager.initialize(application, Configuration.Builder().build())
        }
    }

    fun configure() {
        val application = RuntimeEnvironment.getApplication()
        startWorkManager()
        // A fresh configuration per test, as in a freshly started app (each test has its own application).
        LLConfiguration.singleton = LLConfiguration()
        LLConfiguration.singleton.apply {
            applicationContext = application
            venueServerBaseURL = server.baseUrl()
            accountID = "acct1"
            // No analytics server is set, so analytics send nowhere during tests.
            analyticsServerType = AnalyticsServerType.NONE
        }
    }

    /** The served venue's entry of the venue list, as a host app gets it. */
    fun venueListEntry(): LLVenueListEntry {
        var venueList: LLVenueList? = null
        // Relies on the callback running before getVenueList returns. Otherwise venueList is null
        // and the !! throws.
        LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
            override fun successCallback(list: LLVenueList) { venueList = list }
            override fun failureCallback(throwable: Throwable) = throw throwable
        })
        return venueList!!.getValue("iad")
    }

    /** A plain activity showing the venue-map fragment; screens not in this build are stood in by [ScreenNotBuilt]. */
    fun hostFragment(): LLLocusMapsFragment {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // Set before the fragment is added, so every screen created by class name goes through
        // this factory.
        activity.supportFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment = try {
                super.instantiate(classLoader, className)
            } catch (notBuilt: Fragment.InstantiationException) {
                ScreenNotBuilt()
            }
        }
        val fragment = LLLocusMapsFragment()
        // commitNow makes the fragment's view exist by the time this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    class ScreenNotBuilt : Fragment(), LLUIObserver {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            FrameLayout(inflater.context).apply {
                // Empty views carry the bottom sheet layout ids, so lookups of those ids find a
                // view.
                listOf(R.id.llSearchBottomSheetLayout, R.id.llLevelSheetLayout, R.id.llPOIViewBottomSheetLayout)
                    .forEach { addView(View(context).also { view -> view.id = it }) }
            }

        /**
         * There is no state here to observe.
         */
        override fun initUIObservers() {}
    }

    /** Runs the main looper, letting real time pass for the background work, until done() or 20 s. */
    fun idleUntil(done: () -> Boolean) {
        // Reaching the deadline ends the wait without failing. The caller's assertions then report
        // what was not reached.
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 10 ms of scheduled time, then sleeps 10 ms of
            // real time for background threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
