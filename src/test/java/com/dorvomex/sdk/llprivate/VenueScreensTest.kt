/*
 * Exercises the levels selector, the search screen and the POI view on the "iad" venue, hosted in
 * LLLocusMapsFragment. Before each test, showVenue() configures the SDK, loads the venue and waits
 * for full progress. The tests then drive views and read llViewModel state through the helpers
 * state() and view().
 */
package com.dorvomex.sdk.llprivate

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvomex.sdk.R
import com.dorvomex.sdk.TestVenue
import com.dorvomex.sdk.TestVenue.idleUntil
import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.dorvomex.sdk.llpublic.LLOnProgressListener
import com.dorvomex.sdk.llpublic.LLOnGetSearchResultsCallback
import com.dorvomex.sdk.llpublic.LLOnPOIPhoneClickedListener
import com.dorvomex.sdk.llpublic.LLPOI
import com.dorvomex.sdk.llpublic.LLPOIDatabase
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

/** The levels selector, search and POI view on the venue server stand-in's venue, hosted in LLLocusMapsFragment. */
@RunWith(RobolectricTestRunner::class)
class VenueScreensTest {
    private lateinit var fragment: LLLocusMapsFragment

    /**
     * Runs before each test, so every test starts with the venue fully loaded in a new fragment.
     */
    @Before
    fun showVenue() {
        TestVenue.configure()
        val venue = TestVenue.venueListEntry()
        var progress = 0.0
        LLDependencyInjector.singleton.onInitializationProgressListener = LLOnProgressListener { fraction, _ -> progress = fraction }
        fragment = TestVenue.hostFragment()
        fragment.showVenue("iad", venue.assetVersion, venue.files)
        idleUntil { progress == 1.0 }
        // Fails the setup outright if loading did not reach 1.0 within the wait.
        assertEquals(1.0, progress, 0.0)
    }

    /**
     * The current view-model state. It is expected to be set once the venue has loaded.
     */
    private fun state() = fragment.llViewModel.llState.value!!
    private fun view(id: Int): View = fragment.requireView().findViewById(id)

    @Test
    fun choosingTheOtherLevelRendersItsOrdinalAndUpdatesTheLevelStatus() {
        // Tapping the levels button opens the levels selector.
        view(R.id.llLevelsButtonImageView).performClick()
        idleUntil { state().isLevelsSelectorDisplayed }
        val list = view(R.id.llLevelsExpandableListView) as ExpandableListView
        // The level with ordinal 0 in the first building.
        val arrivals = state().venue!!.buildings[0].levels.single { it.ordinal == 0 }
        // The level's index in the building's level list is used as its child position in group 0
        // of the list.
        val childIndex = state().venue!!.buildings[0].levels.indexOf(arrivals)
        // The group is expanded first so that the child has a position in the flat list.
        list.expandGroup(0)
        list.performItemClick(list, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, childIndex)), 0)
        // Waits for both the rendered ordinal and the status text, because they update separately.
        idleUntil { state().renderedOrdinal == 0 && (view(R.id.llLevelStatusTextView) as TextView).text.contains(arrivals.name) }

        assertEquals(0, state().renderedOrdinal)
        // Choosing a level also closes the selector.
        assertEquals(false, state().isLevelsSelectorDisplayed)
        assertEquals(levelNamePlusDetailsAndBuildingName(arrivals), (view(R.id.llLevelStatusTextView) as TextView).text.toString())
    }

    @Test
    fun searchListsAServedShopFirstNothingForNoMatchAndACategory() {
        val editText = view(R.id.llSearchEditText) as EditText
        // Focusing the field opens the maximized search screen, whose state change is awaited
        // next.
        editText.requestFocus()
        idleUntil { state().isMaximizedSearchScreenDisplayed }
        editText.setText("Dulles Coffee Bar")
        idleUntil { !state().suggestedLocations.isNullOrEmpty() }
        // The adapter is read once and then checked again after the next query, so the same
        // adapter instance has to be reused.
        val suggestedLocations = (view(R.id.llSuggestedLocationsRecyclerView) as RecyclerView).adapter as SearchResultsAdapter
        assertEquals("iad-1002", (suggestedLocations.dataItems.first() as SearchResultPOI).poi.id)

        // A query that matches nothing has to clear the suggestions and show the no-results
        // layout.
        editText.setText("qqqzzzxxx")
        idleUntil { state().suggestedLocations.isNullOrEmpty() }
        assertEquals(0, suggestedLocations.dataItems.size)
        assertEquals(View.VISIBLE, view(R.id.llSearchNoResultsFoundLayout).visibility)

        // categoryResults is read right after getSearchResults returns, so this relies on the
        // callback running before the call returns. Otherwise the !! below throws.
        var categoryResults: List<LLPOI>? = null
        // The nested list holds one group with the single category filter.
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
        // The POI comes from the loaded state, so its latLng matches what the map shows.
        val poi = state().pois!!.single { it.id == "iad-1001" }
        val mapboxMap = fragment.llViewModel.mapboxMap
        // Projects the POI's coordinates to the map view's pixels, so the touch lands on its
        // marker.
        val onScreen = mapboxMap.projection.toScreenLocation(poi.latLng)
        // The map view is the first child of the map container.
        val mapView = fragment.requireView().findViewById<ViewGroup>(R.id.llMapViewContainer).getChildAt(0)
        // A down event and an up event at the same point, 10 ms apart, make a tap.
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, onScreen.x, onScreen.y, 0))
        mapView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, onScreen.x, onScreen.y, 0))
        idleUntil { state().isPOIViewDisplayed && state().selectedPOI == poi }

        // The POI view's fragment container becomes visible when a POI is selected.
        assertEquals(View.VISIBLE, fragment.childFragmentManager.findFragmentById(R.id.llPOIFragmentContainer)!!.requireView().visibility)
        assertEquals("Potomac News & Gifts", (view(R.id.llPOITitleTextView) as TextView).text.toString())
        assertEquals(View.VISIBLE, view(R.id.llPOIContentHoursLayout).visibility)
        val phone = view(R.id.llPOIPhone) as TextView
        assertEquals("+1 703-555-0101", phone.text.toString())
        // The phone listener runs during the click, so phoneClicked can be checked at once.
        phone.performClick()
        assertEquals("+1 703-555-0101", phoneClicked)

        // Going back closes the POI view and hides its container again.
        fragment.popBackStack()
        idleUntil { !state().isPOIViewDisplayed }
        assertEquals(View.GONE, fragment.childFragmentManager.findFragmentById(R.id.llPOIFragmentContainer)!!.requireView().visibility)

        // Selecting a POI by id has to open the same view without a tap.
        fragment.showPOI("iad-0001")
        idleUntil { state().isPOIViewDisplayed && state().selectedPOI?.id == "iad-0001" }
        assertEquals("Capital Travel Goods", (view(R.id.llPOITitleTextView) as TextView).text.toString())
        // After showPOI("iad-0001"), ordinal 0 is the one expected to be rendered.
        assertEquals(0, state().renderedOrdinal)
    }
}
