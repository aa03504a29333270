/*
 * Walks the launched app by synthetic touches under Robolectric, checking at each step that the
 * touched control has a size, lies within the display and is the view that actually receives the
 * touch. launch builds an activity from an intent and waits out the start overlay, and follow
 * relaunches whatever the current activity asked to start, since Robolectric records started
 * activities instead of opening them. view and text search the latest showing dialog before the
 * activity window, and touch sends a down and an up at the centre, using taker to see who received
 * the down. Each launch replaces the shared activity field.
 */
package com.minelio.custmobile

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.venueserver.VenueServer
import java.time.Duration

/**
 * The screens within three touches of the app's start, on a phone of 360 by 740 dp, followed by touch
 * as a user does: each control touched has a size, lies on the screen and takes the touch itself
 * (nothing covers it), and each touch opens what it should.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h740dp")
class ScreenWalkTest {
    private lateinit var server: VenueServer
    private lateinit var activity: Activity

    @After
    fun stop() = server.stop()

    @Test
    fun theScreensWithinThreeTouchesOfTheStartAreReachedByTouch() {
        ProcessStart.createProviders()
        server = ProcessStart.serveVenue()
        val app = RuntimeEnvironment.getApplication()
        // Fails here if the package declares no launcher activity.
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        follow() // the launch opens the map tab

        touch(view("button1")) // the location popup's OK
        touch(view("llDirectionsButtonImageView"))
        assertTrue(view("llOriginEditTextView").isShown)
        activity.onBackPressed()
        // Lets the back press settle before the next lookup.
        idle()
        touch(view("llLevelsButtonImageView"))
        touch(text("IAD Arrivals"))
        assertTrue(text("IAD Arrivals Baggage claim, Main Terminal").isShown)

        touch(view("llSearchEditText"))
        (view("llSearchEditText") as EditText).setText("Coffee")
        idle()
        touch(text("Dulles Coffee Bar"))
        assertTrue(view("llPOIViewBottomSheetLayout").isShown)
        touch(view("llPOIGetDirectionsButtonLayout"))
        assertEquals("Dulles Coffee Bar", (view("llDestinationDisplayOnlyTextView") as TextView).text.toString())

        touch(view("navigation_shops"))
        follow()
        touch(text("Capital Travel Goods"))
        assertTrue(view("detailsName").isShown)
        touch(view("locateButton"))
        follow()
        assertTrue(view("llPOIViewBottomSheetLayout").isShown)
    }

    private fun launch(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        // setup takes the activity through create, start and resume, so its views are laid out
        // before any lookup.
        activity = Robolectric.buildActivity(cls, intent).setup().get()
        val overlay = activity.findViewById<View>(R.id.initializationAnimationViewBackground)
        var seconds = 0
        // Idles at least once, and while the overlay is shown keeps idling for at most 20 rounds
        // of about a second each. A missing overlay ends the loop after the first round.
        do idle() while (overlay?.isShown == true && ++seconds < 20)
    }

    private fun follow() = launch(shadowOf(activity).nextStartedActivity!!)

    /** Real time for background loads, running what they post. */
    private fun idle() = repeat(10) {
        // Advances the paused main looper's clock and runs whatever became due, while the sleep
        // lets real background threads make progress; ten rounds come to about one second of each.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun windows(): List<View> = listOfNotNull(
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView, activity.window.decorView)

    private fun view(name: String): View {
        val res = activity.resources
        // getIdentifier returns 0 for an unknown name, so names such as button1 fall back to the
        // platform's ids used by alert dialogs.
        val id = res.getIdentifier(name, "id", activity.packageName).takeIf { it != 0 } ?: res.getIdentifier(name, "id", "android")
        // Hidden views with the same id are skipped, and a showing dialog wins over the activity
        // underneath.
        return windows().firstNotNullOfOrNull { it.findViewById<View>(id)?.takeIf(View::isShown) } ?: error("$name is not shown")
    }

    private fun text(text: String): View {
        // Depth-first search that prunes hidden subtrees and needs the whole text to match
        // exactly.
        fun find(view: View): View? = when {
            !view.isShown -> null
            view is TextView && view.text.toString() == text -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        return windows().firstNotNullOfOrNull(::find) ?: error("\"$text\" is not shown")
    }

    /** A touch at the control's centre, given to its window as the screen gives it. */
    private fun touch(control: View) {
        val root = control.rootView
        // Window coordinates, which are what the root expects in the events it is given.
        val place = IntArray(2).also(control::getLocationInWindow)
        val name = (control as? TextView)?.text?.let { "\"$it\"" } ?: control.resources.getResourceEntryName(control.id)
        assertTrue("$name is 0 px", control.width > 0 && control.height > 0)
        val screen = control.resources.displayMetrics
        val window = IntArray(2).also(root::getLocationOnScreen)
        val left = place[0] + window[0]
        val top = place[1] + window[1]
        // For example, on a screen 1080 px wide a control at left 1000 and 120 px wide ends at
        // 1120 and fails.
        assertTrue("$name is off the screen", left >= 0 && top >= 0 &&
            left + control.width <= screen.widthPixels && top + control.height <= screen.heightPixels)
        val x = place[0] + control.width / 2f
        val y = place[1] + control.height / 2f
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        val taker = taker(root)
        // Passes when the taker is the control or lies inside it, or when the taker is an ancestor
        // of the control other than the root, as when a parent layout handles the click. Any other
        // taker means something else covers the control.
        assertTrue("$name does not take the touch: ${taker.javaClass.simpleName} does",
            generateSequence(taker) { it.parent as? View }.contains(control) ||
                generateSequence(control) { it.parent as? View }.contains(taker) && taker !== root)
        // Same point 50 ms later, so the pair reads as a tap.
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    /** The view that took the last touch down: the end of the windows' chain of touch targets. */
    private fun taker(root: View): View {
        // Each target in the chain holds the child that took the down. The walk follows only the
        // first target and stops at a group with no target, meaning that the group handled the
        // touch itself.
        val target = ViewGroup::class.java.getDeclaredField("mFirstTouchTarget").apply { isAccessible = true }
        var view = root
        while (view is ViewGroup) {
            val next = target.get(view) ?: break
            view = next.javaClass.getDeclaredField("child").apply { isAccessible = true }.get(next) as View
        }
        return view
    }
}
