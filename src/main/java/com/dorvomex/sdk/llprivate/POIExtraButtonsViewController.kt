/*
 * Builds up to four candidate action buttons for the selected POI (grab ordering, shop link, menu
 * link, and an optional button defined by a host handler) and shows them in either one wide slot
 * or two or three side-by-side slots. shouldShow and populateWidgets test the same four
 * conditions, with the last delegated to the handler from llPublicDI. applyLLUITheme must run
 * before populateWidgets, because configureButton reads the stored theme, and reading an unset
 * lateinit property throws. Each button's click dispatches an LLAction to the fragment's view
 * model.
 */
package com.dorvomex.sdk.llprivate

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llpublic.LLPOI
import com.dorvomex.sdk.llpublic.LLVenue
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

internal class POIExtraButtonsViewController(parentView: View, poiContentItemViewGroup: ViewGroup, private val poiViewFragment: POIViewFragment) : POIContentItemViewController(parentView, poiContentItemViewGroup) {


    // The singular slot is used only when exactly one button exists; the three "Of3" slots hold
    // two or three buttons in list order.
    private val llPOIExtraButtonSingularLayout : ViewGroup = parentView.findViewById(R.id.llPOIExtraButtonSingularLayout)
    private val llPOIExtraButtonMultiple1Of3Layout : ViewGroup = parentView.findViewById(R.id.llPOIExtraButtonMultiple1Of3Layout)
    private val llPOIExtraButtonMultiple2Of3Layout : ViewGroup = parentView.findViewById(R.id.llPOIExtraButtonMultiple2Of3Layout)
    private val llPOIExtraButtonMultiple3Of3Layout : ViewGroup = parentView.findViewById(R.id.llPOIExtraButtonMultiple3Of3Layout)

    // Set by applyLLUITheme and read by configureButton during every populateWidgets call.
    private lateinit var llUITheme:LLUITheme

    // All four slots get the secondary button theme whether or not they end up visible, so later
    // visibility changes need no re-theming.
    override fun applyLLUITheme(llUITheme: LLUITheme) {
        this.llUITheme = llUITheme
        val llButtonTheme = llUITheme.globalSecondaryButton
        val llButtonHoverTheme = llUITheme.globalSecondaryButtonHover
        applyLLUIThemeToRoundedView(llButtonTheme, llButtonHoverTheme, llPOIExtraButtonSingularLayout)
        applyLLUIThemeToRoundedView(llButtonTheme, llButtonHoverTheme, llPOIExtraButtonMultiple1Of3Layout)
        applyLLUIThemeToRoundedView(llButtonTheme, llButtonHoverTheme, llPOIExtraButtonMultiple2Of3Layout)
        applyLLUIThemeToRoundedView(llButtonTheme, llButtonHoverTheme, llPOIExtraButtonMultiple3Of3Layout)
    }
    // These conditions mirror the ones in populateWidgets, so a true result here means at least
    // one button will be built.
    override fun shouldShow(venue: Venue, poi: POI): Boolean {
        return poi.isGrabLocation || poi.shopURL() != null || poi.menuURL() != null || doShowExtraButtonForPOI(venue, poi)
    }

    // With no handler registered, this returns false and the host-defined button is skipped in
    // both shouldShow and populateWidgets.
    private fun doShowExtraButtonForPOI(venue: Venue, poi: POI): Boolean {
        val poiExtraButtonHandler = llPublicDI().poiExtraButtonHandler ?: return false
        return poiExtraButtonHandler.doShowExtraButtonForPOI(LLVenue(venue), LLPOI(poi))
    }

    override fun populateWidgets(llState: LLState) {
        // Both values are force-unwrapped, so populateWidgets throws NullPointerException if the
        // state lacks a venue or a selected POI.
        val venue = llState.venue!!
        val selectedPOI = llState.selectedPOI!!

        // Buttons are added in a fixed order (grab, shop, menu, extra), and each button's index
        // picks its slot below.
        val extraButtonDefinitions = mutableListOf<ExtraButtonDefinition>()

        val resources = llConfig().requireApplicationContext().resources

        if(selectedPOI.isGrabLocation) {
            val label = resources.getString(R.string.ll_grab_button_label)
            val icon = resources.getDrawable(R.drawable.ll_poi_icon_grabordering, null)
            val clickListener = LLFaultTolerantClickListener { _ ->
                poiViewFragment.llViewModel.dispatchAction(LLAction.ShowGrabForSelectedPOIStart)
            }
            extraButtonDefinitions.add(ExtraButtonDefinition(label, icon, clickListener))
        }

        val shopUrl = selectedPOI.shopURL()

        if(shopUrl != null) {
            val label = resources.getString(R.string.ll_shop_button_label)
            val icon = resources.getDrawable(R.drawable.ll_places_icon_shop, null)
            val clickListener = LLFaultTolerantClickListener { _ ->
                poiViewFragment.llViewModel.dispatchAction(LLAction.TapExternalActionShopStart(shopUrl))
            }
            extraButtonDefinitions.add(ExtraButtonDefinition(label, icon, clickListener))
        }

        val menuUrl = selectedPOI.menuURL()

        if(menuUrl != null) {
            val label = resources.getString(R.string.ll_menu_button_label)
            val icon = resources.getDrawable(R.drawable.ll_poi_icon_menu, null)
            val clickListener = LLFaultTolerantClickListener { _ ->
                poiViewFragment.llViewModel.dispatchAction(LLAction.TapExternalActionMenuStart(menuUrl))
            }
            extraButtonDefinitions.add(ExtraButtonDefinition(label, icon, clickListener))
        }

        if (doShowExtraButtonForPOI(venue, selectedPOI)) {
            val llVenue = LLVenue(venue)
            val llPOI = LLPOI(selectedPOI)
            // If the handler is missing, the label falls back to an empty string and the icon
            // falls back to the menu icon. The same label string is also carried in the dispatched
            // action.
            val label = llPublicDI().poiExtraButtonHandler?.getExtraButtonLabelForPOI(llVenue, llPOI) ?: ""
            val icon = llPublicDI().poiExtraButtonHandler?.getExtraButtonIconForPOI(llVenue, llPOI) ?: resources.getDrawable(R.drawable.ll_poi_icon_menu, null)
            val clickListener = LLFaultTolerantClickListener { _ ->
                poiViewFragment.llViewModel.dispatchAction(LLAction.TapExternalActionExtraButtonStart(label))
            }
            extraButtonDefinitions.add(ExtraButtonDefinition(label, icon, clickListener))
        }

        // At most four definitions can be built. Trimming removes from the front, so when all four
        // are present the grab button is dropped and shop, menu and extra fill slots 1 to 3.
        if(extraButtonDefinitions.size > 3) {
            llLogFailure(IllegalArgumentException("Expected 0-3 extra buttons but got |${extraButtonDefinitions}.count()| so will trim to 3"))
            while(extraButtonDefinitions.size > 3) {
                extraButtonDefinitions.removeAt(0)
            }
        }

        // The when is used only for its side effects. For example, with two buttons the third slot
        // is hidden and the singular slot stays gone. After trimming, only the sizes 0 to 3 can
        // occur.
        return when(extraButtonDefinitions.size) {
            3 -> {
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE)
                configureButton(llPOIExtraButtonMultiple1Of3Layout, extraButtonDefinitions[0])
                configureButton(llPOIExtraButtonMultiple2Of3Layout, extraButtonDefinitions[1])
                configureButton(llPOIExtraButtonMultiple3Of3Layout, extraButtonDefinitions[2])
            }
            2 -> {
                setButtonVisibility(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE)
                configureButton(llPOIExtraButtonMultiple1Of3Layout, extraButtonDefinitions[0])
                configureButton(llPOIExtraButtonMultiple2Of3Layout, extraButtonDefinitions[1])
            }
            1 -> {
                setButtonVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE)
                configureButton(llPOIExtraButtonSingularLayout, extraButtonDefinitions[0])
            }
            0 -> {
                setButtonVisibility(View.GONE, View.GONE, View.GONE, View.GONE)
            }
            else -> {
                throw IllegalStateException("Expected 0-3 extra buttons but got |${extraButtonDefinitions}.count()|")
            }
        }
    }

    override fun depopulateWidgets(llState: LLState) {
    }

    // Holds everything configureButton needs for one slot: the text, the icon and the click
    // action.
    internal data class ExtraButtonDefinition(val label : String, val icon: Drawable, val clickListener:View.OnClickListener) {
    }

    private fun setButtonVisibility(singularVisibility:Int, multiple1Visibility:Int, multiple2Visibility:Int, multiple3Visibility:Int) {
        llPOIExtraButtonSingularLayout.visibility = singularVisibility
        llPOIExtraButtonMultiple1Of3Layout.visibility = multiple1Visibility
        llPOIExtraButtonMultiple2Of3Layout.visibility = multiple2Visibility
        llPOIExtraButtonMultiple3Of3Layout.visibility = multiple3Visibility
    }

    // The theme is reapplied each time a button is configured. The same listener is attached to
    // the container, the image and the text, so a tap on any part of the button triggers the
    // action.
    private fun configureButton(extraButtonLayout:ViewGroup, extraButtonDefinition: ExtraButtonDefinition) {
        val buttonImageView : ImageView = extraButtonLayout.findViewById(R.id.llPOIExtraButtonImageView)
        val label : TextView = extraButtonLayout.findViewById(R.id.llPOIExtraButtonTextView)

        applyLLUIThemeToImageView(llUITheme.globalSecondaryButtonText, buttonImageView)
        applyLLUIThemeToTextView(llUITheme.h2Medium, llUITheme.globalSecondaryButtonText, label)

        label.text = extraButtonDefinition.label
        buttonImageView.setImageDrawable(extraButtonDefinition.icon)
        extraButtonLayout.setOnClickListener(extraButtonDefinition.clickListener)
        buttonImageView.setOnClickListener(extraButtonDefinition.clickListener)
        label.setOnClickListener(extraButtonDefinition.clickListener)
    }
}
