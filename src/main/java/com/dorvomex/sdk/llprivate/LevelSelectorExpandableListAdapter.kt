/*
 * Backs an expandable list in which each group is a building of the current venue and each child
 * is one of that building's levels. The venue is read fresh from stateAccessor on every call, so
 * the rows always reflect the latest state. Each row reuses the view Android passes in or inflates
 * a new one, then is themed from llUITheme, which setLLUITheme must supply before any row is
 * built. Level rows mark the level matching the view model's selected level. Both row kinds show a
 * search-result badge derived from calculateResultCountByLevel over the state's searchResultPOIs.
 */
package com.dorvomex.sdk.llprivate

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

internal class LevelSelectorExpandableListAdapter(private val context: Context, private val llViewModel: LLViewModel, private val stateAccessor: () -> LLState) : LLFaultTolerantExpandableListAdapter() {

    // Stays uninitialised until setLLUITheme runs; building any row before that throws
    // UninitializedPropertyAccessException.
    private lateinit var llUITheme: LLUITheme

    // Positions index straight into the venue's lists, so a missing venue (the !! check) or a
    // stale position throws here.
    override fun llFaultTolerantGetChild(groupPosition: Int, childPosition: Int): Any = stateAccessor.invoke().venue!!.buildings[groupPosition].levels[childPosition]
    // Ids are just positions within the current lists, which is why llFaultTolerantHasStableIds
    // reports false.
    override fun llFaultTolerantGetChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()
    override fun llFaultTolerantIsChildSelectable(groupPosition: Int, childPosition: Int) = true

    override fun llFaultTolerantGetChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, _convertView: View?, parent: ViewGroup): View {

        val level = getChild(groupPosition, childPosition) as Level

        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A recycled row may still show another level's text, colours and badge, so every view
        // below is rewritten on each call.
        val convertView = _convertView ?: inflater.inflate(R.layout.ll_level_selector_level_row, null)

        val textViewLevelTitleTextView = convertView.findViewById<View>(R.id.llLevelTitleTextView) as TextView
        textViewLevelTitleTextView.apply {

            applyLLUIThemeToTextView(
                llUITheme.h2Bold,
                llUITheme.globalPrimaryText,
                this
            )

            text = level.name
        }

        val textViewDescriptionTextView = convertView.findViewById<View>(R.id.llDescriptionTextView) as TextView
        textViewDescriptionTextView.apply {

            applyLLUIThemeToTextView(
                llUITheme.h3Regular,
                llUITheme.globalSecondaryText,
                this
            )

            text = level.details
        }

        // Writes the level id into the row alongside the name and details.
        val searchableLevelId: TextView = convertView.findViewById(R.id.llHiddenLevelIDTextView) as TextView
        searchableLevelId.apply {
            text = level.id
        }

        val levelSelectionIndicatorImageView = convertView.findViewById<ImageView>(R.id.llLevelSelectionIndicatorImageView)
        levelSelectionIndicatorImageView.apply {
            applyLLUIThemeToImageView(
                llUITheme.globalPrimary,
                this
            )
        }

        // Selection picks both the indicator visibility and the tint handed to the row background
        // selector: a selected level uses globalPrimary, any other uses globalPrimaryText.
        val textColor: Int
        if (levelIsSelected(groupPosition, childPosition)) {
            levelSelectionIndicatorImageView.visibility = View.VISIBLE
            textColor = llUITheme.globalPrimary
        }
        else {
            levelSelectionIndicatorImageView.visibility = View.GONE
            textColor = llUITheme.globalPrimaryText
        }

        convertView.apply {
            applyLLUIThemeSelectorToExpandableListViewRowViewBackground(
                textColor,
                0.1f,
                llUITheme.globalPrimary,
                0.1f,
                this
            )
        }

        val resultCountTextView = convertView.findViewById<TextView>(R.id.llResultCountTextView)
        applyLLUIThemeToTextView(
            llUITheme.h3Medium,
            llUITheme.mapNavSearchResultsText,
            resultCountTextView
        )
        applyLLUIThemeToViewBackgroundColorFilter(
            llUITheme.mapNavSearchResults,
            resultCountTextView
        )

        // The per-level counts are recomputed for every row, and a null map hides the badge.
        val resultCountByLevel = calculateResultCountByLevel(stateAccessor.invoke().searchResultPOIs)

        if (resultCountByLevel != null && resultCountByLevel.containsKey(level)) {
            resultCountByLevel[level]?.let {
                // Formats the count as a plain integer, so a level with 3 results shows "3".
                val formattedStringMaybe = String.format("%d", it)
                resultCountTextView.text = formattedStringMaybe
                resultCountTextView.visibility = View.VISIBLE
            }
        } else {
            resultCountTextView.visibility = View.GONE
        }

        return convertView
    }

    private fun levelIsSelected(groupPosition: Int, childPosition: Int): Boolean {
        // The selected level comes from llViewModel.llState, while the venue comes from
        // stateAccessor, so both sources must describe the same venue for the equality checks
        // below to match. The !! throws if the LiveData has no value yet.
        llViewModel.llState.value!!.selectedLevel?.let { selectedLevel ->
            val buildings = stateAccessor.invoke().venue!!.buildings
            val building = buildings[groupPosition]
            val level = buildings[groupPosition].levels[childPosition]
            // Both the building and the level must be equal, so a same-named level in another
            // building is not marked.
            return building == selectedLevel.building && level == selectedLevel
        }
        return false
    }

    override fun llFaultTolerantGetChildrenCount(groupPosition: Int): Int = stateAccessor.invoke().venue!!.buildings[groupPosition].levels.size
    override fun llFaultTolerantGetGroup(groupPosition: Int): Any = stateAccessor.invoke().venue!!.buildings[groupPosition]
    override fun llFaultTolerantGetGroupCount(): Int = stateAccessor.invoke().venue!!.buildings.size
    override fun llFaultTolerantGetGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun llFaultTolerantGetGroupView(groupPosition: Int, isExpanded: Boolean, _convertView: View?, parent: ViewGroup): View {

        val building = getGroup(groupPosition) as Building
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val convertView = _convertView ?: inflater.inflate(R.layout.ll_level_selector_building_row, null)

        convertView.apply {
            applyLLUIThemeSelectorToExpandableListViewRowViewBackground(
                llUITheme.globalBackground,
                1.0f,
                llUITheme.globalPrimary,
                0.05f,
                this
            )
        }

        val textViewBuildingName = convertView.findViewById<View>(R.id.llBuildingName) as TextView
        textViewBuildingName.apply {

            applyLLUIThemeToTextView(
                llUITheme.h2Bold,
                llUITheme.globalPrimaryText,
                this
            )

            text = building.name
        }

        val resultCountTextView = convertView.findViewById<TextView>(R.id.llResultCountForBuildingTextView)
        applyLLUIThemeToTextView(
            llUITheme.h3Medium,
            llUITheme.mapNavSearchResultsText,
            resultCountTextView
        )
        applyLLUIThemeToViewBackgroundColorFilter(
            llUITheme.mapNavSearchResults,
            resultCountTextView
        )

        val buildingLevels = building.levels

        // Sums the counts over this building's levels; levels absent from the map add nothing. For
        // example, counts of 2 and 3 plus one absent level give a badge of 5, and a total of 0
        // hides it.
        var buildingResultCount = 0
        val resultCountByLevel = calculateResultCountByLevel(stateAccessor.invoke().searchResultPOIs)
        for (buildingLevel in buildingLevels) {
            if (resultCountByLevel != null && resultCountByLevel.containsKey(buildingLevel)) {
                buildingResultCount += resultCountByLevel[buildingLevel] ?: 0
            }
        }
        if (buildingResultCount != 0) {
            val formattedStringMaybe = String.format("%d", buildingResultCount)
            resultCountTextView.text = formattedStringMaybe
            resultCountTextView.visibility = View.VISIBLE
        } else {
            resultCountTextView.visibility = View.GONE
        }

        return convertView
    }

    // Reported as false because ids are positions, which change whenever the venue's lists do.
    override fun llFaultTolerantHasStableIds() = false

    // Must be called before the list first asks for a row, because both row builders read
    // llUITheme.
    fun setLLUITheme(llUITheme: LLUITheme) {
        this.llUITheme = llUITheme
    }
}
