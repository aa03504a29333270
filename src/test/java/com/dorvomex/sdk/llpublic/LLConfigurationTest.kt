/*
 * Fetches the venue list from its own venue server so that the SDK cache gets files on disk. It
 * then checks that purgeDiskCache removes every file from that cache.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.llCacheDirForDorvoMex
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.dorvomex.sdk.TestVenue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.venueserver.VenueServer

@RunWith(RobolectricTestRunner::class)
class LLConfigurationTest {

    @Test
    fun purgeDiskCacheEmptiesTheVenueCache() {
        // Port 0 lets the server take any free port. baseUrl() then reports the actual one.
        val server = VenueServer().start(0)
        // The finally block stops the server and resets the configuration even if an assertion
        // fails.
        try {
            val application = RuntimeEnvironment.getApplication()
            TestVenue.startWorkManager()
            LLConfiguration.singleton = LLConfiguration().apply {
                venueServerBaseURL = server.baseUrl()
                applicationContext = application
            }
            LLConfiguration.singleton.accountID = "acct1"
            // The venue list is fetched only for the cache files it writes. A failure is thrown
            // out of the callback.
            LLVenueDatabase().getVenueList(object : LLOnGetVenueListCallback {
                override fun successCallback(list: LLVenueList) {}
                override fun failureCallback(throwable: Throwable) = throw throwable
            })
            // The cache has to hold at least one file first, otherwise the check after the purge
            // would prove nothing.
            assertTrue(llCacheDirForDorvoMex().walk().any { it.isFile })

            LLConfiguration.singleton.purgeDiskCache()

            assertFalse(llCacheDirForDorvoMex().walk().any { it.isFile })
        } finally {
            server.stop()
            // A fresh configuration, so later tests do not point at the stopped server.
            LLConfiguration.singleton = LLConfiguration()
        }
    }
}
