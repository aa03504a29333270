/*
 * Tests the shop details screen reached from the shops tab of MainActivity, using data from a
 * local server. A shop is opened by clicking its row in the shop list, then the texts and
 * visibilities of the details are read. Each test builds its own activity through shopsTab, and
 * the controller is kept so one test can recreate the activity. Providers and the server are made
 * before each test, and the server is stopped after.
 */
package com.minelio.custmobile.ui.shops

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.minelio.custmobile.MainActivity
import com.minelio.custmobile.ProcessStart
import com.minelio.custmobile.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.venueserver.VenueServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShopDetailsFragmentTest {
    private lateinit var server: VenueServer

    @Before
    fun serveVenue() {
        ProcessStart.createProviders()
        server = ProcessStart.serveVenue()
    }

    @After
    fun stop() = server.stop()

    private lateinit var controller: ActivityController<MainActivity>

    private fun shopsTab(): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("TAB_SELECTED", R.id.navigation_shops)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        // One second of looper time lets the shops list load from the server before a row is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return activity
    }

    private fun openShop(name: String): MainActivity {
        val activity = shopsTab()
        val list = activity.findViewById<ListView>(R.id.shopList)
        // The row's position is the first adapter item equal to the name. If the shop is not
        // listed, first throws and the test fails there.
        list.performItemClick(list, (0 until list.adapter.count).first { list.adapter.getItem(it) == name }, 0)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.visibility(id: Int) = findViewById<View>(id).visibility

    @Test
    fun showsTheServedShop() {
        val activity = openShop("Capital Travel Goods")
        assertEquals("Capital Travel Goods", activity.text(R.id.detailsName))
        assertEquals("Level 0", activity.text(R.id.levelInfo))
        assertEquals("+1 703-555-0103", activity.text(R.id.phoneNumber))
        assertEquals("https://shops.example/capital-travel", activity.text(R.id.websiteUrl))
        assertEquals("Luggage, adapters and travel pillows.", activity.text(R.id.descriptionDetails))
        assertEquals(View.VISIBLE, activity.visibility(R.id.storeInformation))
        val hours = activity.findViewById<RecyclerView>(R.id.operatingHours)
        assertEquals(View.VISIBLE, hours.visibility)
        // The hours string gives weekdays one range and weekends another, expanded to 7 rows.
        assertEquals(7, hours.adapter!!.itemCount) // one row a day, from "mo-fr 8:00-20:00; sa-su 10:00-18:00"
        assertEquals("Store Information", activity.text(R.id.title))
    }

    @Test
    fun theDetailsStillShowTheShopAfterTheActivityIsRecreated() {
        openShop("Capital Travel Goods")
        // Recreation goes through the saved state, so the details must show the same shop without
        // opening it again.
        val activity = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Capital Travel Goods", activity.text(R.id.detailsName))
        assertEquals("Store Information", activity.text(R.id.title))
    }

    @Test
    fun withNoRecordTheScreenKeepsItsDefaults() {
        val activity = shopsTab()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Navigating to the details with no arguments gives no shop record. The name stays empty
        // and every optional section stays GONE.
        host.navController.navigate(R.id.shopDetailsFragment)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", activity.text(R.id.detailsName))
        for (id in listOf(R.id.storeInformation, R.id.phoneNumber, R.id.websiteUrl, R.id.descriptionDetails,
                R.id.hours, R.id.operatingHours, R.id.locateButton)) {
            assertEquals(View.GONE, activity.visibility(id))
        }
    }

    @Test
    fun locateLogsTheEventAndOpensTheMapOnThePoi() {
        val activity = openShop("Potomac News & Gifts")
        activity.findViewById<View>(R.id.locateButton).performClick()
        // The tap logs an event carrying the selected airport as "IAD", while the POI id sent to
        // the map stays in lower case.
        val event = FirebaseAnalytics.getInstance(activity).getLoggedEvents().last()
        assertEquals("locate_button_tapped_in_shops_screen", event.name)
        assertEquals("IAD", event.params.getString("selected_airport"))
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("com.minelio.custmobile.ui.maps.MapsActivity", started.component?.className)
        // The POI id goes under "argument", the extra that MapsActivity reads to open on that POI.
        assertEquals("iad-1001", started.getStringExtra("argument"))
    }
}
