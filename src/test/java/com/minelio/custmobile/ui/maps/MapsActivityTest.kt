package com.minelio.custmobile.ui.maps

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.minelio.custmobile.MainActivity
import com.minelio.custmobile.ProcessStart
import com.minelio.custmobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.venueserver.VenueServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapsActivityTest {
    private lateinit var server: VenueServer

    @Before
    fun serveVenue() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        ProcessStart.createProviders()
        server = VenueServer().start(0)
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.getString(R.string.settings_preference), Context.MODE_PRIVATE)
            .edit().putString(app.getString(R.string.venue_server_url), server.baseUrl() + "/").commit()
    }

    @After
    fun stop() = server.stop()

    /** The app's start (MainActivity opens the map tab), then the map screen it starts. */
    private fun mapScreen(): MapsActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val intent = shadowOf(main).nextStartedActivity
        val maps = Robolectric.buildActivity(MapsActivity::class.java, intent).setup().get()
        val overlay = maps.findViewById<View>(R.id.initializationAnimationViewBackground)
        val end = System.currentTimeMillis() + 20_000
        while (overlay.visibility == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return maps
    }

    private fun MapsActivity.mapFragment() =
        supportFragmentManager.findFragmentById(R.id.llLocusMapsFragment) as LLLocusMapsFragment

    @Test
    fun showsTheSelectedAirportsVenueAndHidesTheOverlay() {
        val maps = mapScreen()
        assertEquals(View.INVISIBLE, maps.findViewById<View>(R.id.initializationAnimationViewBackground).visibility)
        val style = maps.mapFragment().llViewModel.mapboxMap.style!!
        assertTrue(style.layers.any { it.id == "level" })
        val level = style.sources.single { it.id == "llOrdinalSource" } as GeoJsonSource
        assertTrue(level.featureCollection.features()!!.any { it.getStringProperty("id") == "iad-main-departures" })
    }
}
