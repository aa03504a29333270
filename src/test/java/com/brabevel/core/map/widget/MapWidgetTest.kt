package com.brabevel.core.map.widget

import android.Manifest
import android.os.Looper
import android.widget.TextView
import com.brabevel.core.R
import com.brabevel.core.example.MapWidgetExampleActivity
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.widget.mapview.PTRMapCanvas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MapWidgetTest {

    private fun startExample(): MapWidgetExampleActivity {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        return Robolectric.buildActivity(MapWidgetExampleActivity::class.java).setup().get().also { settle() }
    }

    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }

    private fun levelText(activity: MapWidgetExampleActivity) =
        activity.findViewById<TextView>(R.id.selectedLevelTextView).text.toString()

    @Test
    fun widgetLoadsTheLevelWithItsTilesAndPoiMarkers() {
        val activity = startExample()
        val canvas = activity.findViewById<PTRMapCanvas>(R.id.pointrMapView)

        assertEquals("Level: iad-main-arrivals", levelText(activity))
        assertTrue(canvas.tileCanvasViewGroup.drawnTiles.isNotEmpty())
        val markers = (0 until canvas.markerLayout.childCount).map { canvas.markerLayout.getChildAt(it) }
        assertTrue(markers.any { it is PoiView })
    }

    @Test
    fun choosingTheOtherLevelLoadsIt() {
        val activity = startExample()
        val departures = Pointr.getPointr()!!.venueFacilityManager.venues.first().facilities.first().levels[1]

        activity.widget.loadAndSet(departures)
        settle()

        assertEquals("Level: iad-main-departures", levelText(activity))
        assertEquals(departures, activity.widget.mapFragment!!.getCurrentLevel())
    }
}
