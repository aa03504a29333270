/*
 * Starts the app the way the launcher would, then keeps replacing the current activity with the
 * next one it started until none is left. It can then give the positioning component a position,
 * and it prints and saves the last screen. launch builds each activity and waits for it with idle,
 * which runs the shared main looper in 100 ms steps while real time also passes. So the order is:
 * providers and venue server, launch and follow, optional position, then print and screenshot.
 */
package com.minelio.custmobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.internal.PositionManagerImpl
import com.brabevel.core.positioning.model.CalculatedLocation
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment
import com.minelio.custmobile.ui.maps.MapsActivity
import org.junit.Test
import stubs.venueserver.VenueServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The program's start under Robolectric (no test: it asserts nothing; the README runs it with
 * -Dtest=AppStart). It launches the manifest's launcher activity as Android does, with the tab
 * named by -Dtab as TAB_SELECTED, follows the activities it starts, prints the screen in front and
 * saves it as target/screen-<Activity>.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        ProcessStart.createProviders()
        // the venue server stand-in on this machine, and the app's setting pointed at it
        val server = ProcessStart.serveVenue()
        println("Venue server stand-in at ${server.baseUrl()}")
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val tab = System.getProperty("tab").orEmpty()
        // getIdentifier returns 0 when no id resource has that name, so a misspelt -Dtab still
        // sends TAB_SELECTED, with the value 0.
        if (tab.isNotEmpty()) intent.putExtra("TAB_SELECTED", app.resources.getIdentifier(tab, "id", app.packageName))
        var activity = launch(intent)
        while (true) {
            // Each pass takes the next intent the current activity started. The loop stops when
            // there is none, when the intent names no component, or when that class cannot be
            // loaded.
            val next = shadowOf(activity).nextStartedActivity ?: break
            val name = next.component?.className ?: break
            val cls = try { Class.forName(name) } catch (e: ClassNotFoundException) {
                println("${activity.javaClass.simpleName} started $name, which is not in this build yet")
                break
            }
            // setClassName(Context, String) rebuilds the component with the application's package,
            // keeping the class name that was just loaded.
            activity = launch(next.setClassName(app, cls.name))
        }
        // -Dlocation=x,y: a position across the positioning stand-in's arrivals level (0..1 each)
        System.getProperty("location")?.takeIf { it.isNotEmpty() }?.let { location ->
            val (x, y) = location.split(",").map { it.trim().toFloat() }
            val pointr = Pointr.getPointr()!!
            // Takes the first level of the first facility of the first venue. first() throws
            // NoSuchElementException if any of these lists is empty.
            val level = pointr.venueFacilityManager.venues.first().facilities.first().levels.first()
            println("Position given to the positioning stand-in: $x,$y on ${level.title}")
            (pointr.positionManager as PositionManagerImpl)
                .injectLocation(CalculatedLocation(x, y).copy(null, null, null, null, null, level.facility, level))
            // One second of looper and wall time, so the injected position can reach the map
            // before its current location is read below.
            idle(10)
            (activity as? MapsActivity)?.let { maps ->
                val map = maps.supportFragmentManager.findFragmentById(R.id.llLocusMapsFragment) as LLLocusMapsFragment
                println("Map's current location: ${map.llViewModel.llState.value?.currentLocation?.latLng}")
            }
        }
        println("Screen: ${activity.javaClass.name}")
        printView(activity.findViewById(android.R.id.content), 1)
        // isShowing skips a latest dialog that was already closed, so only a dialog still on
        // screen is printed.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let {
            println("Dialog:")
            printView(it.window!!.decorView, 1)
        }
        screenshot(activity)
    }

    private fun launch(intent: Intent): Activity {
        println("Starting ${intent.component?.className}" + (intent.extras?.let { " with $it" } ?: ""))
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup() runs create, start, postCreate, resume and visible, so the view tree exists
        // before the overlay is looked up.
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        // real time for background loads, running what they post: 3 s, or until the map screen's
        // loading overlay is gone (20 s at most)
        idle(30)
        val overlay = activity.findViewById<View>(R.id.initializationAnimationViewBackground)
        var waited = 0
        // On a screen without the overlay, overlay is null and null is not VISIBLE, so launch
        // returns after the first 3 s. Otherwise 170 more tenths bring the total to 200.
        while (overlay?.visibility == View.VISIBLE && waited++ < 170) idle(1)
        return activity
    }

    /**
     * Each tenth moves the paused main looper's clock by 100 ms, running what falls due, and also
     * sleeps 100 ms. The sleep gives work on other threads time to finish and post back; idle(10)
     * is thus one second of both.
     */
    private fun idle(tenthsOfASecond: Int) = repeat(tenthsOfASecond) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    /**
     * Prints one line per visible view, indented two spaces per level, with its id name, its text
     * if it is a non-empty TextView, and a selected mark. A hidden view returns at once, so none
     * of its children are printed.
     */
    private fun printView(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // getResourceEntryName throws for ids that are not resource ids, such as generated ones;
        // those views print with no name.
        val id = if (view.id == View.NO_ID) "" else try {
            " #" + view.resources.getResourceEntryName(view.id)
        } catch (e: Exception) { "" }
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        // Selecting a ViewGroup also selects its children, so only the topmost selected view of
        // such a chain is marked.
        val selected = if (view.isSelected && (view.parent as? View)?.isSelected != true) " (selected)" else ""
        println("  ".repeat(depth) + view.javaClass.simpleName + id + text + selected)
        if (view is ViewGroup) for (i in 0 until view.childCount) printView(view.getChildAt(i), depth + 1)
    }

    private fun screenshot(activity: Activity) {
        val root = activity.window.decorView
        // -Dstart.out changes the folder. A relative folder resolves against the working
        // directory, and canonicalFile makes the printed path absolute.
        val file = File(System.getProperty("start.out", "target"), "screen-${activity.javaClass.simpleName}.png").canonicalFile
        try {
            // createBitmap throws for a zero width or height, such as a window that was never laid
            // out. The catch below prints a message instead, as it does for drawing failures.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: $file")
        } catch (e: Throwable) {
            println("No screenshot (Robolectric's native graphics do not run here: $e); the text above is the screen")
        }
    }
}
