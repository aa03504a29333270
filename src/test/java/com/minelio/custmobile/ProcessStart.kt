/*
 * Makes a Robolectric test look like a freshly started app process. createProviders clears the
 * static instances of WorkManager, its constraint trackers and androidx.startup, then creates
 * every content provider the manifest declares. serveVenue starts a local server and stores its
 * URL in the app's settings. Tests call both before building activities and stop the returned
 * server when done.
 */
package com.minelio.custmobile

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import stubs.venueserver.VenueServer

/**
 * What Android does when the app's process starts and Robolectric leaves out: it creates the
 * content providers the manifest declares (androidx.startup's, which starts ProcessLifecycleOwner).
 */
object ProcessStart {
    fun createProviders() {
        // WorkManager's instance, its constraint trackers and androidx.startup's initializer are static
        // and outlive the application Robolectric makes per test
        WorkManagerImpl.setDelegate(null)
        // Without clearing these, the next initialisation would find the previous test's instance
        // instead of creating one for this application.
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
        Trackers::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        info.providers?.forEach {
            // Each provider is created with the manifest's authority. When the manifest declares
            // none, providers is null and nothing runs.
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java), it.authority)
        }
    }

    /** The venue server stand-in on this machine, with the app's setting pointed at it. */
    fun serveVenue(): VenueServer {
        // Port 0 lets the system choose a free port, which baseUrl then reports. commit writes
        // synchronously, so the app reads the new URL as soon as it starts.
        val server = VenueServer().start(0)
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences(app.getString(R.string.settings_preference), Context.MODE_PRIVATE)
            .edit().putString(app.getString(R.string.venue_server_url), server.baseUrl() + "/").commit()
        return server
    }
}
