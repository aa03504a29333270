/*
 * Robolectric tests for map extras on the venue-map fragment over the served venue iad: custom
 * markers, custom badges, POIs the dynamic endpoint marks closed, and search results shown on the
 * map. shownVenue fetches the venue list, shows iad from its entry, and waits until the fragment's
 * state exists and reports initialized. Each test then acts through the fragment and polls the map
 * style or the state with idleUntil.
 */
package com.dorvomex.sdk

import android.graphics.Bitmap
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import com.dorvomex.sdk.llprivate.LLAction
import com.dorvomex.sdk.llpublic.LLLatLng
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.dorvomex.sdk.llpublic.LLOnGetVenueListCallback
import com.dorvomex.sdk.llpublic.LLOnMarkerClickListener
import com.dorvomex.sdk.llpublic.LLVenueDatabase
import com.dorvomex.sdk.llpublic.LLVenueList
import com.dorvomex.sdk.llpublic.toLatLng
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapExtrasTest {

    private fun shownVenue(): LLLocusMapsFragment {
        TestVenue.configure()
        var venueList: LLVenueList? = null
        // getVenueList must call back before it returns; otherwise venueList stays null and the !!
        // below fails.
        LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
            override fun successCallback(list: LLVenueList) { venueList = list }
            override fun failureCallback(throwable: Throwable) = throw throwable
        })
        val venue = venueList!!.getValue("iad")
        val fragment = TestVenue.hostFragment()
        fragment.showVenue("iad", venue.assetVersion, venue.files)
        // The first check must come first, so llState is read only after the view model says its
        // state exists.
        TestVenue.idleUntil { !fragment.llViewModel.llStateIsNotInitialized() && fragment.llState().isInitialized }
        return fragment
    }

    @Test
    fun aMarkerIsOnTheMarkerLayerAnswersATapAndGoesWhenRemoved() {
        val fragment = shownVenue()
        val tapped = mutableListOf<String>()
        // The same position is projected to the screen below, so the tap lands on this marker.
        val position = LLLatLng(38.9534, -77.4472)
        fragment.showMarker("m1", fragment.llState().renderedOrdinal, position,
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), LLOnMarkerClickListener { tapped.add(it) })
        val style = fragment.llViewModel.mapboxMap.style!!
        // The marker layer is added asynchronously, so the test waits for it before reading the
        // source.
        TestVenue.idleUntil { style.layers.any { it.id == LLLocusMapsFragment.LAYER_NAME_FOR_MARKERS } }
        val markers = style.sources.single { it.id == LLLocusMapsFragment.LAYER_NAME_FOR_MARKERS_SOURCE } as GeoJsonSource
        // The single feature carries the marker id as custom-marker-id, the same id the click
        // listener receives.
        assertEquals("m1", markers.featureCollection.features()!!.single().getStringProperty("custom-marker-id"))

        val point = fragment.llViewModel.mapboxMap.projection.toScreenLocation(position.toLatLng())
        val mapView = fragment.requireView().findViewById<ViewGroup>(R.id.llMapViewContainer).getChildAt(0)
        // A down and an up at the same point and time make a tap, which the map turns into a
        // marker click.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, point.x, point.y, 0))
        }
        assertEquals(listOf("m1"), tapped)

        // Removing the only marker drops the whole layer, not just its feature.
        fragment.removeMarker("m1")
        TestVenue.idleUntil { style.layers.none { it.id == LLLocusMapsFragment.LAYER_NAME_FOR_MARKERS } }
        assertTrue(style.layers.none { it.id == LLLocusMapsFragment.LAYER_NAME_FOR_MARKERS })
    }

    @Test
    fun aBadgeOnAPOIOfTheShownLevelIsOnItsFeatureUntilTheBadgesAreHidden() {
        val fragment = shownVenue()
        fragment.overrideMapBadge("iad-1002", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))
        val level = fragment.llViewModel.mapboxMap.style!!.sources.single { it.id == "llOrdinalSource" } as GeoJsonSource
        // Reads the POI's feature from the level source on every call, so each poll sees the
        // latest features.
        val badge = { level.featureCollection.features()!!.single { it.getStringProperty("id") == "iad-1002" }.getStringProperty("customBadge") }
        TestVenue.idleUntil { badge() != null }
        // The badge image is named from the POI id with the llcustom: prefix.
        assertEquals("llcustom:iad-1002", badge())

        // Hiding runs as an action with an in-progress flag, so the test waits until the flag has
        // cleared and the badge is gone.
        fragment.llViewModel.dispatchAction(LLAction.HideCustomBadgesStart)
        val hiding = { fragment.llState().isHideCustomBadgesInProgress.value }
        TestVenue.idleUntil { hiding() == false && badge() == null }
        assertEquals(false, hiding())
        assertEquals(null, badge())
    }

    @Test
    fun aPOIThatTheDynamicPOIEndpointClosesShowsAsClosed() {
        val fragment = shownVenue()
        // The closed flag comes with a request to the dynamic POI endpoint, so the test also
        // checks that the served requests included it; iad-1003 gets a queue time of 12.
        TestVenue.idleUntil { fragment.llState().poisByID!!.getValue("iad-1004").isTemporarilyClosed }
        assertTrue(TestVenue.server.received().any { it.uri.endsWith("/get-all-dynamic-pois/") })
        assertTrue(fragment.llState().poisByID!!.getValue("iad-1004").isTemporarilyClosed)
        assertEquals(12, fragment.llState().poisByID!!.getValue("iad-1003").queueTime)
    }

    @Test
    fun showSearchResultsOnAFreshlyOpenedMapOpensTheOneResult() {
        val fragment = shownVenue()
        // A single match selects its POI directly instead of only listing it.
        fragment.showSearchResults("coffee")
        TestVenue.idleUntil { fragment.llState().selectedPOI != null }
        assertEquals("iad-1002", fragment.llState().selectedPOI?.id)
    }

    @Test
    fun showSearchResultsWithTwoResultsOnTheShownLevelFitsTheCameraToThem() {
        val fragment = shownVenue()
        fragment.showSearchResults("security") // Security Checkpoint East and TSA PreCheck East, both on the shown level
        // Waits until no bounds fit is in progress and bounds are set, then checks that the bounds
        // are exactly the two results' positions.
        TestVenue.idleUntil { fragment.llState().fitPOIBoundsInProgress == 0 && fragment.llState().zoomBoundsLatLngs != null }
        val results = fragment.llState().searchResultPOIs!!
        assertEquals(setOf("iad-1003", "iad-1004"), results.map { it.id }.toSet())
        assertEquals(results.map { it.latLng }.toSet(), fragment.llState().zoomBoundsLatLngs!!.toSet())
    }
}
