/*
 * Shows the selected POI's other security lanes in a RecyclerView, under a header and three
 * stacked background images coloured from the theme. The section appears only when the POI reports
 * other security lanes. Each populateWidgets call attaches a new adapter, gives it this controller
 * and loads it with the selected POI's lanes. handleSelectDifferentPOI passes a chosen POI on to
 * the owning POIViewFragment. applyLLUITheme stores the theme in a lateinit field, so it must run
 * before anything reads llUITheme.
 */
package com.dorvomex.sdk.llprivate

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

class POIOtherSecurityLanesViewController(parentView : View, poiContentItemViewGroup : ViewGroup, private val poiViewFragment: POIViewFragment) : POIContentItemViewController(parentView, poiContentItemViewGroup)
{
    lateinit var llUITheme: LLUITheme

    private val llPOIOtherSecurityLanesBackgroundTopRim = parentView.findViewById<ImageView>(R.id.llPOIOtherSecurityLanesBackgroundTopRim)
    private val llPOIOtherSecurityLanesBackground = parentView.findViewById<ImageView>(R.id.llPOIOtherSecurityLanesBackground)
    private val llPOIOtherSecurityLanesBackgroundBottomRim = parentView.findViewById<ImageView>(R.id.llPOIOtherSecurityLanesBackgroundBottomRim)
    private val llPOIOtherSecurityLanesHeaderTextView = parentView.findViewById<TextView>(R.id.llPOIOtherSecurityLanesHeaderTextView)

    override fun shouldShow(venue: Venue, poi: POI): Boolean {
        return poi.hasOtherSecurityLanes()
    }

    override fun applyLLUITheme(llUITheme: LLUITheme) {
        this.llUITheme = llUITheme

        applyLLUIThemeToTextView(llUITheme.h5Medium, llUITheme.globalPrimaryText, llPOIOtherSecurityLanesHeaderTextView)
        // The top and bottom rims take the primary text colour, while the middle background takes
        // the primary colour.
        applyLLUIThemeToImageView(llUITheme.globalPrimaryText, llPOIOtherSecurityLanesBackgroundTopRim)
        applyLLUIThemeToImageView(llUITheme.globalPrimary, llPOIOtherSecurityLanesBackground)
        applyLLUIThemeToImageView(llUITheme.globalPrimaryText, llPOIOtherSecurityLanesBackgroundBottomRim)
    }

    override fun populateWidgets(llState: LLState) {
        // A selected POI is required; the !! throws if this runs with none selected.
        val selectedPOI = llState.selectedPOI!!

        val recyclerView = parentView.findViewById<RecyclerView>(R.id.llPOIOtherSecurityLanesRecyclerView)
        // Each populate gets a fresh adapter, so no rows from the previous POI remain; the cast on
        // the next line relies on the adapter just assigned.
        recyclerView.adapter = OtherSecurityLanesAdapter(this)
        (recyclerView.adapter as OtherSecurityLanesAdapter).updateDataItems(selectedPOI.otherSecurityLanes)
    }

    // Nothing to clear here, because the next populate replaces the adapter anyway.
    override fun depopulateWidgets(llState: LLState) {
    }

    fun handleSelectDifferentPOI(poi: POI) {
        poiViewFragment.handleSelectDifferentPOI(poi)
    }
}
