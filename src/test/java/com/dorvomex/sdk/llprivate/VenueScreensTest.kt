package com.dorvomex.sdk.llprivate

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.WorkManager
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.analyticsevents.AnalyticsServerType
import com.dorvomex.sdk.llpublic.LLConfiguration
import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.dorvomex.sdk.llpublic.LLOnGetVenueListCallback
import com.dorvomex.sdk.llpublic.LLOnProgressListener
import com.dorvomex.sdk.llpublic.LLVenueDatabase
import com.dorvomex.sdk.llpublic.LLVenueList
import com.dorvomex.sdk.llpublic.LLOnGetSearchResultsCallback
import com.dorvomex.sdk.llpublic.LLOnPOIPhoneClickedListener
import com.dorvomex.sdk.llpublic.LLPOI
import com.dorvomex.sdk.llpublic.LLPOIDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Ignore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.venueserver.VenueServer
import java.time.Duration
import java.util.Locale

/**
 * The levels selector, search and POI view on the venue server stand-in's venue, hosted in
 * LLLocusMapsFragment. Ignored until the venue loads end to end under Robolectric (host app
 * version name, the navigation screens' containers, the load stopping at 0.1912 progress).
 */
@Ignore("needs the venue to load end to end under Robolectric")
@RunWith(RobolectricTestRunner::class)
class VenueScreensTest {
    private lateinit var fragment: LLLocusMapsFragment

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Before
    fun showVenue() {
        val application = RuntimeEnvironment.getApplication()
        try { WorkManager.getInstance(application) } catch (notYet: IllegalStateException) {
            WorkManager.initialize(application, Configuration.Builder().build())
        }
        LLConfiguration.singleton.apply {
            applicationContext = application
            venueServerBaseURL = server.baseUrl()
            accountID = "acct1"
            analyticsServerType = AnalyticsServerType.NONE
        }
        var venueList: LLVenueList? = null
        LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
            override fun successCallback(list: LLVenueList) { venueList = list }
            override fun failureCallback(throwable: Throwable) = throw throwable
        })
        val venue = venueList!!.getValue("iad")
        var progress = 0.0
        LLDependencyInjector.singleton.onInitializationProgressListener = LLOnProgressListener { fraction, _ -> progress = fraction }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = LLLocusMapsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        fragment.showVenue("iad", venue.assetVersion, venue.files)
        idleUntil { progress == 1.0 }
        assertEquals(1.0, progress, 0.0)
    }

    private fun state() = fragment.llViewModel.llState.value!!
    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    @Test
    fun choosingTheOtherLevelRendersItsOrdinalAndUpdatesTheLevelStatus() {
        view(R.id.llLevelsButtonImageView).performClick()
        idleUntil { state().isLevelsSelectorDisplayed }
        val list = view(R.id.llLevelsExpandableListView) as ExpandableListView
        val arrivals = state().venue!!.buildings[0].levels.single { it.ordinal == 0 }
        val childIndex = state().venue!!.buildings[0].levels.indexOf(arrivals)
        list.expandGroup(0)
        list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, childIndex)), 0)
        idleUntil { state().renderedOrdinal == 0 && (view(R.id.llLevelStatusTextView) as TextView).text.contains(arrivals.name) }

        assertEquals(0, state().renderedOrdinal)
        assertEquals(false, state().isLevelsSelectorDisplayed)
        assertEquals(levelNamePlusDetailsAndBuildingName(arrivals), (view(R.id.llLevelStatusTextView) as TextView).text.toString())
    }

    @Test
    fun searchListsAServedShopFirstNothingForNoMatchAndACategory() {
        val editText = view(R.id.llSearchEditText) as EditText
        editText.setText("Dulles Coffee Bar")
        idleUntil { !state().suggestedLocations.isNullOrEmpty() }
        val suggestedLocations = (view(R.id.llSuggestedLocationsRecyclerView) as RecyclerView).adapter as SearchResultsAdapter
        assertEquals("iad-1002", (suggestedLocations.dataItems.first() as SearchResultPOI).poi.id)

        editText.setText("qqqzzzxxx")
        idleUntil { state().suggestedLocations.isNullOrEmpty() }
        assertEquals(0, suggestedLocations.dataItems.size)
        assertEquals(View.VISIBLE, view(R.id.llSearchNoResultsFoundLayout).visibility)

        var categoryResults: List<LLPOI>? = null
        LLPOIDatabase().getSearchResults("iad", listOf(listOf("baggage.claim:luggage")), null, null, null, Locale.US,
            object : LLOnGetSearchResultsCallback {
                override fun successCallback(pois: List<LLPOI>) { categoryResults = pois }
                override fun failureCallback(throwable: Throwable) = throw throwable
            })
        // Two POIs have the keyword "luggage"; only Baggage Claim 1 is in the category.
        assertEquals(1, categoryResults!!.size)
    }

    @Test
    fun tappingAPOIOrShowPOIOpensItsDetailsAndBackClosesThem() {
        var phoneClicked: String? = null
        LLDependencyInjector.singleton.onPOIPhoneClickedListener = LLOnPOIPhoneClickedListener { phoneClicked = it }
        val poi = state().pois!!.single { it.id == "iad-1001" }
        val mapboxMap = fragment.llViewModel.mapboxMap
        val onScreen = mapboxMap.projection.toScreenLocation(poi.latLng)
        val mapView = fragment.requireView().findViewById<ViewGroup>(R.id.llMapViewContainer).getChildAt(0)
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, onScreen.x, onScreen.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, onScreen.x, onScreen.y, 0))
        idleUntil { state().isPOIViewDisplayed && state().selectedPOI == poi }

        assertEquals(View.VISIBLE, fragment.childFragmentManager.findFragmentById(R.id.llPOIFragmentContainer)!!.requireView().visibility)
        assertEquals("Potomac News & Gifts", (view(R.id.llPOITitleTextView) as TextView).text.toString())
        assertEquals(View.VISIBLE, view(R.id.llPOIContentHoursLayout).visibility)
        val phone = view(R.id.llPOIPhone) as TextView
        assertEquals("+1 703-555-0101", phone.text.toString())
        phone.performClick()
        assertEquals("+1 703-555-0101", phoneClicked)

        fragment.popBackStack()
        idleUntil { !state().isPOIViewDisplayed }
        assertEquals(View.GONE, fragment.childFragmentManager.findFragmentById(R.id.llPOIFragmentContainer)!!.requireView().visibility)

        fragment.showPOI("iad-0001")
        idleUntil { state().isPOIViewDisplayed && state().selectedPOI?.id == "iad-0001" }
        assertEquals("Capital Travel Goods", (view(R.id.llPOITitleTextView) as TextView).text.toString())
        assertEquals(0, state().renderedOrdinal)
    }

    companion object {
        val server: VenueServer by lazy { VenueServer().start(0) }
    }
}
