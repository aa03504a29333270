/*
 * Checks that venue details for an id the server does not serve arrive through the failure
 * callback as NoSuchElementException.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.TestVenue
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LLVenueDatabaseTest {

    @Test
    fun unknownVenueFailsThroughTheCallback() {
        TestVenue.configure()
        var failure: Throwable? = null
        LLVenueDatabase().getVenueDetails("nowhere", object : LLOnGetVenueDetailsCallback {
            // Reaching the success callback fails the test.
            override fun successCallback(venue: LLVenue) = throw AssertionError("no such venue")
            override fun failureCallback(throwable: Throwable) { failure = throwable }
        })
        // Also false if failure is still null, so the callback has to run before getVenueDetails
        // returns.
        assertTrue(failure is NoSuchElementException)
    }
}
