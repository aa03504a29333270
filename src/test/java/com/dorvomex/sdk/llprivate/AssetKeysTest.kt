/*
 * Checks the asset key helpers against the key list the venue server returns for the "iad" asset
 * version.
 */
package com.dorvomex.sdk.llprivate

import com.dorvomex.sdk.TestVenue
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AssetKeysTest {

    @Test
    fun keyFunctionsNameTheServedAssets() {
        TestVenue.configure()
        val venue = TestVenue.venueListEntry()
        // runBlocking lets the suspending download run inside a plain test.
        val served = runBlocking { downloadRawKeyList("iad", venue.assetVersion) }
        assertTrue(served.containsAll(listOf(keyVenueData("iad"), keyPOIs("iad"), keyNav("iad"))))
        // Filtering the served list has to keep every served key.
        assertEquals(served, filterKeyListForDesiredKeys("iad", served))
        // The URL for the POIs key is expected to equal the venue entry's pois file.
        assertEquals(venue.files.pois, assetKeyURL("iad", keyPOIs("iad"), venue.files))
    }
}
