/*
 * Checks MainActivity's start. With no extras, the test reads the bottom navigation menu's ids and
 * titles in order and the activity it starts. With a TAB_SELECTED extra, it reads which item is
 * selected. Each test calls ProcessStart.createProviders before building the activity, as AppStart
 * does.
 */
package com.minelio.custmobile

import android.content.Intent
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startsWithTheMapAndShopsTabsAndOpensTheMap() {
        ProcessStart.createProviders()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val menu = activity.findViewById<BottomNavigationView>(R.id.nav_view).menu
        // The order is checked too: map first, shops second, and no other items.
        assertEquals(listOf(R.id.navigation_maps, R.id.navigation_shops), (0 until menu.size()).map { menu.getItem(it).itemId })
        assertEquals(listOf("Map", "Shops"), (0 until menu.size()).map { menu.getItem(it).title.toString() })
        // the launch opens the map screen
        assertEquals("com.minelio.custmobile.ui.maps.MapsActivity", shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun tabSelectedSelectsThatTab() {
        ProcessStart.createProviders()
        // The extra holds a menu item id, the same kind of value AppStart derives from -Dtab.
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java).putExtra("TAB_SELECTED", R.id.navigation_shops)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        assertEquals(R.id.navigation_shops, activity.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId)
    }
}
