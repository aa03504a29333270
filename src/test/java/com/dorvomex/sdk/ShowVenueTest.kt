package com.dorvomex.sdk

import com.dorvomex.sdk.llpublic.LLDependencyInjector
import com.dorvomex.sdk.llpublic.LLOnGetVenueListCallback
import com.dorvomex.sdk.llpublic.LLOnProgressListener
import com.dorvomex.sdk.llpublic.LLOnFailureListener
import com.dorvomex.sdk.llpublic.LLVenueDatabase
import com.dorvomex.sdk.llpublic.LLVenueList
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ShowVenueTest {

    @Test
    fun showVenueDrawsTheStyleAndTheDefaultLevel() {
        TestVenue.configure()
        var venueList: LLVenueList? = null
        LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
            override fun successCallback(list: LLVenueList) { venueList = list }
            override fun failureCallback(throwable: Throwable) = throw throwable
        })
        val venue = venueList!!.getValue("iad")
        val progress = mutableListOf<Double>()
        val failures = mutableListOf<Throwable>()
        LLDependencyInjector.singleton.onFailureListener = LLOnFailureListener { failures.add(it) }
        LLDependencyInjector.singleton.onInitializationProgressListener = LLOnProgressListener { fraction, _ -> progress.add(fraction) }
        val fragment = TestVenue.hostFragment()

        fragment.showVenue("iad", venue.assetVersion, venue.files)
        TestVenue.idleUntil { progress.lastOrNull() == 1.0 || failures.isNotEmpty() }

        failures.firstOrNull()?.let { throw it }

        assertEquals(1.0, progress.last(), 0.0)
        val style = fragment.llViewModel.mapboxMap.style!!
        assertTrue(style.layers.any { it.id == "level" })
        val level = style.sources.single { it.id == "llOrdinalSource" } as GeoJsonSource
        assertTrue(level.featureCollection.features()!!.any { it.getStringProperty("id") == "iad-main-departures" })
    }
}
