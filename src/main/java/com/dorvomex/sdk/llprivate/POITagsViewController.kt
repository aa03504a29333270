/*
 * Builds one clickable, themed TextView per display tag of the selected POI and lays the views out
 * with a ConstraintLayout Flow helper. Each populate clears the group and adds the Flow back. It
 * then sorts the tags with a locale Collator, gives each new view a generated id and adds it to
 * the group. The collected ids are set on the Flow once at the end. Tapping a tag runs a search
 * for that tag around the map's current camera position and sends the resulting hide actions
 * through the fragment. applyLLUITheme must run before populateWidgets, since tag styling reads
 * the lateinit theme.
 */
package com.dorvomex.sdk.llprivate

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow

import com.dorvomex.sdk.R

import java.text.Collator
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

class POITagsViewController(parentView : View, poiContentItemViewGroup : ViewGroup, private val poiViewFragment: POIViewFragment) : POIContentItemViewController(parentView, poiContentItemViewGroup)
{
    private lateinit var llUITheme: LLUITheme

    private val llPOIViewTagFlow = parentView.findViewById<Flow>(R.id.llPOIViewTagFlow)

    override fun shouldShow(venue: Venue, poi: POI): Boolean {
        return poi.displayTags.isNotEmpty()
    }

    override fun applyLLUITheme(llUITheme: LLUITheme) {
        this.llUITheme = llUITheme
    }

    override fun populateWidgets(llState: LLState) {
        val selectedPOI = llState.selectedPOI!!

        removeExistingTextViewsButNotFlow()

        val referencedIds = mutableListOf<Int>()

        // The Collator orders tags by the rules of the context's locale rather than by raw
        // character codes.
        for (tagLabel in selectedPOI.displayTags.sortedWith(Collator.getInstance(locale(parentView.context)))) {
            val tagTextView = TextView(poiContentItemViewGroup.context)

            // Flow tracks its children by id, and a TextView built in code has none, so each one
            // needs a unique id before it goes into referencedIds.
            overwriteResourceIdOfTemplateWithNewUniqueId(tagTextView)

            tagTextView.text = tagLabel

            tagTextView.setOnClickListener(
                LLFaultTolerantClickListener { _ ->
                    val hideActions = searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(
                        poiViewFragment.llViewModel,
                        poiViewFragment.llViewModel.llState.value!!,
                        tagLabel,
                        listOf(tagLabel),
                        poiViewFragment.llViewModel.mapboxMap.cameraPosition,
                        locale(poiContentItemViewGroup.context),
                        "tag"
                    )
                    poiViewFragment.dispatchHideActions(hideActions)
                }
            )

            // Horizontal padding is twice the vertical, so if the 4dp value comes out as 8px, the
            // sides get 16px and the top and bottom 8px.
            val horizontalAndVerticalPadding = dipToPx(poiContentItemViewGroup.context, 4.0f)
            tagTextView.setPadding(horizontalAndVerticalPadding * 2, horizontalAndVerticalPadding, horizontalAndVerticalPadding * 2, horizontalAndVerticalPadding)
            applyLLUIThemeToTextView(llUITheme.h3Regular, llUITheme.globalPrimaryButton, tagTextView)
            applyLLUIThemeToRoundedViewWithBorder(llUITheme.globalBackground, llUITheme.globalPrimaryButton, llUITheme.globalPrimaryButton, 1.0f, tagTextView)
            poiContentItemViewGroup.addView(tagTextView)

            referencedIds.add(tagTextView.id)
        }

        // This is assigned once, after every tag view has been added, so the Flow receives the
        // complete list.
        llPOIViewTagFlow.referencedIds = referencedIds.toIntArray()
    }

    private fun removeExistingTextViewsButNotFlow() {
        // This also drops the tag views left from earlier populates, so tags never pile up across
        // POIs.
        poiContentItemViewGroup.removeAllViews()

        // removeAllViews also removed the flow, so add it back in.
        poiContentItemViewGroup.addView(llPOIViewTagFlow)
    }

    private fun overwriteResourceIdOfTemplateWithNewUniqueId(tagTextView: View) {
        tagTextView.id = View.generateViewId()
    }

    override fun depopulateWidgets(llState: LLState) {
        // Unlike removeExistingTextViewsButNotFlow, this leaves the Flow out too; the next
        // populate adds it back.
        poiContentItemViewGroup.removeAllViews()
    }
}
