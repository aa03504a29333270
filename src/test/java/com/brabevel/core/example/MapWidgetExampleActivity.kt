package com.brabevel.core.example

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.widget.PTRMapWidgetConfiguration
import com.brabevel.core.map.widget.PTRMapWidgetFragment

/**
 * Example host of the positioning SDK's map widget (the app does not use the widget): starts
 * Pointr and shows the widget in the whole window.
 */
class MapWidgetExampleActivity : AppCompatActivity() {
    lateinit var widget: PTRMapWidgetFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so the widget's views inflate with it.
        setTheme(com.minelio.custmobile.R.style.Theme_CustMobile)
        super.onCreate(savedInstanceState)
        // A generated ID gives the widget fragment a container to be shown into by ID.
        val container = FrameLayout(this).apply { id = View.generateViewId() }
        setContentView(container)
        // Pointr must be started before venues are read below. Each first() throws if there is no
        // venue, facility or level.
        val pointr = Pointr.with(applicationContext).also { it.start() }
        widget = PTRMapWidgetFragment.newInstance(PTRMapWidgetConfiguration()).show(supportFragmentManager, container.id)
        // the made-up venue's first level
        widget.loadAndSet(pointr.venueFacilityManager.venues.first().facilities.first().levels.first())
    }
}
