package com.minelio.custmobile

import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import com.brabevel.core.management.Pointr
import com.dorvomex.sdk.llpublic.LLConfiguration
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * The launcher: hosts the bottom navigation and the app's navigation graph. The extra
 * "TAB_SELECTED" (a menu item id, as MapsActivity sends it) selects that tab.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Configures the SDKs before setContentView, which creates the layout's fragments.
        startSdks()
        setContentView(R.layout.activity_main)

        val navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
        val navView: BottomNavigationView = findViewById(R.id.nav_view)
        val titleText: TextView = findViewById(R.id.textview_in_center)

        // Marked before the listener is set. The launch opens the map; TAB_SELECTED (sent by the
        // map screen) selects another tab, and the shops tab is the graph's start.
        val tab = intent.getIntExtra("TAB_SELECTED", R.id.navigation_maps)
        navView.selectedItemId = tab
        titleText.text = navView.menu.findItem(tab).title
        // The map tab navigates away and finishes, so this screen does not remain behind the map.
        if (tab == R.id.navigation_maps) { navController.navigate(R.id.navigation_maps); finish() }

        // A tab the graph holds opens its destination (the map tab opens MapsActivity in place of this screen).
        navView.setOnItemSelectedListener {
            titleText.text = it.title
            // Skips navigating to the current destination, so no duplicate entry is stacked.
            if (navController.currentDestination?.id != it.itemId) navController.navigate(it.itemId)
            if (it.itemId == R.id.navigation_maps) finish()
            // Returning true shows the item as selected.
            true
        }
    }

    /**
     * The venue-map SDK: the app's account, its context and the venue server from
     * the setting "venue_server_url" (when set). The positioning SDK is created here and started
     * by the map screen.
     */
    private fun startSdks() {
        val server = getSharedPreferences(getString(R.string.settings_preference), MODE_PRIVATE)
            .getString(getString(R.string.venue_server_url), null)
        LLConfiguration.singleton.apply {
            // Without the setting, the configuration's existing server stays.
            server?.let { venueServerBaseURL = it }
            applicationContext = this@MainActivity.applicationContext
            accountID = getString(R.string.venue_map_account_id)
        }
        // Only creates the positioning SDK here.
        Pointr.with(applicationContext)
    }
}
