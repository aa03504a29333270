/*
 * Drives the levels selector from the shared view model's state flags. Views and the adapter are
 * bound in onViewCreated, so the observers set up in initUIObservers must fire only after that.
 * Each observer acts only when its flag is true, does its UI work and then dispatches the matching
 * Finish action. The initialize step attaches the adapter to the list, and the show step's group
 * expansion works on that list. Closing the sheet and choosing a level both lead to the hide
 * actions.
 */
package com.dorvomex.sdk.llprivate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

/**
 * This fragment hosts the levels selector sheet: the venue's buildings, each expanding to its
 * levels. Choosing a level hides the sheet and changes the rendered level.
 */
internal class LevelsSelectorFragment :
    Fragment(),
    LLUIObserver {

    // Scoped to the activity, so this fragment dispatches into the same state that the activity's
    // other fragments observe.
    internal val llViewModel: LLViewModel by activityViewModels()

    private lateinit var llLevelSheetLayout: View
    private lateinit var llLevelsExpandableListView: ExpandableListView
    private lateinit var llBottomSheetHeaderTopRimBackgroundDropShadow: View
    private lateinit var llBottomSheetHeaderTopRimBackground: View
    private lateinit var llBottomSheetHeaderSelectorCloseControl: ImageView
    private lateinit var levelSelectorExpandableListAdapter: LevelSelectorExpandableListAdapter

    // The non-null assertion throws if the state LiveData holds no value yet.
    private fun llState(): LLState = llViewModel.llState.value!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.ll_levels_selector_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LLFaultTolerantLambda {
            super.onViewCreated(view, savedInstanceState)
            llLevelSheetLayout = view.findViewById(R.id.llLevelSheetLayout)
            llLevelsExpandableListView = view.findViewById(R.id.llLevelsExpandableListView)
            llBottomSheetHeaderTopRimBackgroundDropShadow = view.findViewById(R.id.llBottomSheetHeaderTopRimBackgroundDropShadow)
            llBottomSheetHeaderTopRimBackground = view.findViewById(R.id.llBottomSheetHeaderTopRimBackground)
            llBottomSheetHeaderSelectorCloseControl = view.findViewById(R.id.llBottomSheetHeaderSelectorCloseControl)
            // The adapter gets a lambda rather than a state object, so it reads the current state
            // each time it asks.
            levelSelectorExpandableListAdapter = LevelSelectorExpandableListAdapter(requireContext(), llViewModel) { llState() }
            llBottomSheetHeaderSelectorCloseControl.setOnClickListener(LLFaultTolerantClickListener {
                // Closing only hides the sheet and leaves the rendered level as it is.
                llViewModel.dispatchMultipleActions(actionsForHideLevelSelector())
            })
        }
    }

    private fun initLevelsList() {
        llLevelsExpandableListView.setAdapter(levelSelectorExpandableListAdapter)
        llLevelsExpandableListView.setOnChildClickListener { _, _, groupPosition, childPosition, _ ->
            LLFaultTolerantLambda {
                // getChild returns Any, so the cast expects the adapter's children to be Level
                // objects.
                val level = levelSelectorExpandableListAdapter.getChild(groupPosition, childPosition) as Level
                // The camera is read before dispatching, and both its target and the whole
                // position go to the level-change action builder.
                val cameraPosition = llViewModel.mapboxMap.cameraPosition
                // The hide actions come first in the list, followed by the level-change actions,
                // and all go out in one batch.
                llViewModel.dispatchMultipleActions(
                    actionsForHideLevelSelector() +
                        actionsForChangingLevelAndZoomingToSearchResultsOrBuildingCenter(llState(), level, cameraPosition.target, cameraPosition, true, false)
                )
            }
            // Returning true tells ExpandableListView that the child click was handled here.
            true
        }
    }

    /**
     * The building of the selected level is expanded, so its levels show without a tap.
     */
    private fun expandBuildingOfSelectedLevel() {
        // The non-null assertion throws when no venue is loaded. The loop index is used as the
        // group position, so a building is expanded at its index in venue.buildings.
        val buildings = llState().venue!!.buildings
        buildings.forEachIndexed { groupPosition, building ->
            if (building == llState().selectedLevel?.building) {
                llLevelsExpandableListView.expandGroup(groupPosition)
            }
        }
    }

    override fun initUIObservers() {
        // A false value is ignored, so clearing the flag after the Finish triggers no work.
        llState().isLevelsSelectorInitializeInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    initLevelsList()

                    llViewModel.dispatchAction(LLAction.LevelsSelectorInitializeFinish)
                }
            })
        llState().isApplyLLUIThemeToLevelsSelectorFragmentInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    // Throws if the state holds no theme when the apply flag is set.
                    val llUITheme = llState().llUITheme!!
                    levelSelectorExpandableListAdapter.setLLUITheme(llUITheme)
                    applyLLUIThemeToBottomSheetTopRim(llUITheme, llBottomSheetHeaderTopRimBackgroundDropShadow, llBottomSheetHeaderTopRimBackground, llBottomSheetHeaderSelectorCloseControl)
                    applyLLUIThemeToViewBackgroundColor(llUITheme.globalBackground, llLevelsExpandableListView)

                    llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToLevelsSelectorFragmentFinish)
                }
            })
        llState().isShowLevelsSelectorInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    // The list data is refreshed first so that the expansion below works on the
                    // current buildings and levels.
                    levelSelectorExpandableListAdapter.notifyDataSetChanged()
                    expandBuildingOfSelectedLevel()
                    // requireView throws if the fragment's view no longer exists.
                    requireView().visibility = View.VISIBLE // LevelsSelectorFragment

                    llViewModel.dispatchAction(LLAction.ShowLevelsSelectorFinish)
                }
            })
        llState().isHideLevelsSelectorInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    requireView().visibility = View.GONE // LevelsSelectorFragment

                    llViewModel.dispatchAction(LLAction.HideLevelsSelectorFinish)
                }
            })
        // Only the list is refreshed here, since the map work of the level change is handled
        // outside this fragment.
        llState().isChangeLevelInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    // The selection mark and the result counts follow the new level.
                    levelSelectorExpandableListAdapter.notifyDataSetChanged()

                    llViewModel.dispatchAction(LLAction.ChangeLevelFinish)
                }
            })
    }
}
