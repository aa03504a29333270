/*
 * Starts the map widget example activity under Robolectric and prints the visible part of its
 * screen as an indented view tree. The test first grants location permissions, then builds the
 * activity and lets about three seconds of main-looper and real time pass. After that it walks the
 * content view recursively and prints one line per visible view.
 */
package com.brabevel.core.example

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the map widget example under Robolectric (no test: the README runs it with
 * -Dtest=MapWidgetStart) and prints the visible views of its screen.
 */
@RunWith(RobolectricTestRunner::class)
class MapWidgetStart {

    @Test
    fun start() {
        // The permissions are granted before the activity is built, so they are already held when
        // its onCreate starts Pointr.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // setup() takes the activity through create, start and resume, so onCreate has started
        // Pointr and shown the widget by the time it returns.
        val activity = Robolectric.buildActivity(MapWidgetExampleActivity::class.java).setup().get()
        // Each of the 30 passes moves the main looper's clock on by 100 ms and also sleeps 100 ms
        // of real time, so background threads get about 3 s too.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        println("Screen: ${activity.javaClass.name}")
        printView(activity.findViewById(android.R.id.content), 1)
    }

    /**
     * Prints one line per view, indented two spaces per level of depth, followed by all of its
     * visible descendants.
     */
    private fun printView(view: View, depth: Int) {
        // A view that is not VISIBLE is skipped along with all of its children.
        if (view.visibility != View.VISIBLE) return
        // A view with an id that has no resource entry makes getResourceEntryName throw, so that
        // view prints with no name.
        val id = if (view.id == View.NO_ID) "" else try {
            " #" + view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) { "" }
        // Only a TextView with non-empty text gets its text appended, in quotes.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), depth + 1)
    }
}
