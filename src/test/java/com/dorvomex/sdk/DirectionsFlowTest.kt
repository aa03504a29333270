/*
 * Robolectric tests that open the served test venue in the venue-map fragment and drive its
 * directions screens through taps and state checks. shownVenue configures the venue, makes any
 * reported failure throw inside the test, and waits until the initialization progress reaches 1.0.
 * Each test then calls showDirections and polls the view model's state with idleUntil before
 * touching the next screen.
 */
package com.dorvomex.sdk

import android.os.Looper
import android.view.View
import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.dorvomex.sdk.llpublic.LLNavAccessibilityType
import com.dorvomex.sdk.llpublic.LLNavigationPointForCurrentLocation
import com.dorvomex.sdk.llpublic.LLNavigationPointForPOI
import com.dorvomex.sdk.llpublic.LLOnFailureListener
import com.dorvomex.sdk.llpublic.LLOnProgressListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Directions through the venue-map fragment's public calls over the served venue iad. */
@RunWith(RobolectricTestRunner::class)
class DirectionsFlowTest {

    private fun shownVenue(): LLLocusMapsFragment {
        TestVenue.configure()
        val venue = TestVenue.venueListEntry()
        // Written by the progress listener and read by the idleUntil condition; exactly 1.0 marks
        // a finished load.
        var progress = 0.0
        // Rethrowing from the failure listener turns any load or routing error into a test failure
        // instead of a silent one.
        LLDependencyInjector.singleton.onFailureListener = LLOnFailureListener { throw it }
        LLDependencyInjector.singleton.onInitializationProgressListener = LLOnProgressListener { fraction, _ -> progress = fraction }
        val fragment = TestVenue.hostFragment()
        fragment.showVenue("iad", venue.assetVersion, venue.files)
        TestVenue.idleUntil { progress == 1.0 }
        return fragment
    }

    @Test
    fun noSecurityLaneAllowedLeavesNoRouteAirsideAndShowsTheNoRouteDialog() {
        val fragment = shownVenue()
        // Capital Travel Goods (arrivals) to Potomac News & Gifts (past security), with no security lane allowed
        fragment.showDirections("iad-0001", "iad-1001", LLNavAccessibilityType.Direct, mapOf("SecurityLane" to listOf()))
        // The dialog's fragment is found through its container, and the test waits for its view to
        // turn visible because routing ends asynchronously.
        val dialog = fragment.childFragmentManager.findFragmentById(R.id.llNavigationNoRouteFoundDialogFragmentContainer)!!.requireView()
        TestVenue.idleUntil { dialog.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, dialog.visibility)
    }

    @Test
    fun directionsBetweenTwoShopsShowTheSummaryThenRouteGuidanceWhoseNextStepPansTheMapToItsWayPoint() {
        val fragment = shownVenue()
        // No device location, so the navigation input opens with the destination for the origin to be picked
        fragment.showDirections(LLNavigationPointForCurrentLocation, LLNavigationPointForPOI("iad-0001"), LLNavAccessibilityType.Direct, mapOf())
        val state = fragment.llViewModel.state
        // Returns the view of the fragment in the given screen container; the !! fails the test if
        // that screen was never added.
        fun screen(container: Int) = fragment.childFragmentManager.findFragmentById(container)!!.requireView()
        val input = screen(R.id.llNavigationInputFragmentContainer)
        TestVenue.idleUntil { state.isNavigationInputDisplayed }
        // Typing into the origin field starts the suggestion search, so the test waits for at
        // least one suggestion before tapping the first row.
        input.findViewById<android.widget.EditText>(R.id.llOriginEditTextView).setText("Potomac")
        val suggestions = input.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.llNavigationSuggestedLocationsRecyclerView)
        TestVenue.idleUntil { (suggestions.adapter?.itemCount ?: 0) > 0 }
        // Robolectric lays nothing out, so measure and layout create the view holder that
        // findViewHolderForAdapterPosition returns.
        suggestions.measure(0, 0); suggestions.layout(0, 0, 1000, 2000)
        suggestions.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestVenue.idleUntil { state.origin != null }
        // Potomac News & Gifts (past security) to Capital Travel Goods (arrivals): the way back needs no security lane
        input.findViewById<View>(R.id.llDirectionsSummaryButton).performClick()
        TestVenue.idleUntil { state.isDirectionsSummaryDisplayed }
        val summary = screen(R.id.llNavigationDirectionsSummaryFragmentContainer)
        assertEquals(View.VISIBLE, summary.visibility)

        // Go leaves the summary for route guidance.
        summary.findViewById<View>(R.id.llNavigationGoButtonBackground).performClick()
        TestVenue.idleUntil { state.isRouteGuidanceDisplayed }
        val guidance = screen(R.id.llNavigationRouteGuidanceFragmentContainer)
        assertEquals(View.VISIBLE, guidance.visibility)

        guidance.findViewById<View>(R.id.llNavigationNextButtonBackground).performClick()
        // The next button advances from segment 0 to 1. The camera then moves, so its target is
        // polled until it equals that segment's way point.
        TestVenue.idleUntil { state.navSegmentIndex == 1 }
        val wayPoint = state.getWayPointForNavSegmentAtIndex(1)!!.latLng
        TestVenue.idleUntil { fragment.llViewModel.mapboxMap.cameraPosition.target == wayPoint }
        assertEquals(wayPoint, fragment.llViewModel.mapboxMap.cameraPosition.target)
    }

    @Test
    fun withNoDeviceLocationTappingTheCurrentLocationRowLeavesTheOriginUnset() {
        val fragment = shownVenue()
        fragment.showDirections(LLNavigationPointForCurrentLocation, LLNavigationPointForPOI("iad-0001"), LLNavAccessibilityType.Direct, mapOf())
        val state = fragment.llViewModel.state
        TestVenue.idleUntil { state.isNavigationInputDisplayed }
        val input = fragment.childFragmentManager.findFragmentById(R.id.llNavigationInputFragmentContainer)!!.requireView()
        val row = input.findViewById<View>(R.id.llNavigationRelevantToMeCurrentLocation)
        // isShown needs the row and all its ancestors to be visible, so the row is really on
        // screen.
        assertTrue(row.isShown)
        row.performClick()
        // One idle of the main looper runs the click's work; with no device location, both the
        // current location and the origin must stay null.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(state.currentLocation)
        assertNull(state.origin)
    }

    @Test
    fun backAfterShowDirectionsReachesTheMainScreen() {
        val fragment = shownVenue()
        fragment.showDirections("iad-1001", "iad-0002", LLNavAccessibilityType.Direct, mapOf())
        val state = fragment.llViewModel.state
        TestVenue.idleUntil { state.isRouteGuidanceDisplayed }
        // Up to ten back steps, each waiting for any path recalculation to end. Popping stops once
        // the stack is empty, so extra rounds do nothing.
        repeat(10) {
            if (fragment.hasBackStackItems()) fragment.popBackStack()
            TestVenue.idleUntil { state.isCalculateNavPathInProgress.value == false }
        }
        assertFalse(fragment.hasBackStackItems())
    }
}
