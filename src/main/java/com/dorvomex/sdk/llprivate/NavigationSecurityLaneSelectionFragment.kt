/*
 * Runs the security lane step of navigation. When the show flag is set, the fragment builds one
 * check box per lane subtype and seeds the selection from the state or from the subtypes marked
 * default. While boxes are toggled, this fragment's own view model holds the working selection.
 * Continue merges that selection into the state's selected queue subtypes, hides the fragment and
 * starts the path calculation. Observers answer the theme, show and hide flags, and each
 * dispatches its Finish.
 */
package com.dorvomex.sdk.llprivate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

/**
 * Security lane selection, shown when a route passes a security checkpoint: one check box per
 * subtype of the venue's security lane queue type; continuing stores the chosen subtypes and
 * calculates the paths for the directions summary through those lanes.
 */
class NavigationSecurityLaneSelectionFragment : Fragment(), LLUIObserver {

    internal val llViewModel: LLViewModel by activityViewModels()
    // Scoped to this fragment, not the activity, so the working selection is not shared with other
    // fragments.
    private val navigationSecurityLaneSelectionViewModel: NavigationSecurityLaneSelectionViewModel by viewModels()

    private lateinit var llSecurityLaneSelectionTitleTextView: TextView
    private lateinit var llSecurityLaneSelectionLanes: LinearLayout
    private lateinit var llSecurityLaneSelectionContinueButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.ll_navigation_security_lane_selection_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LLFaultTolerantLambda {
            super.onViewCreated(view, savedInstanceState)
            // Hidden until the show action fires.
            view.visibility = View.GONE
            llSecurityLaneSelectionTitleTextView = view.findViewById(R.id.llSecurityLaneSelectionTitleTextView)
            llSecurityLaneSelectionLanes = view.findViewById(R.id.llSecurityLaneSelectionLanes)
            llSecurityLaneSelectionContinueButton = view.findViewById(R.id.llSecurityLaneSelectionContinueButton)
            llSecurityLaneSelectionContinueButton.setOnClickListener(LLFaultTolerantClickListener { proceedWithSelectedLanes() })
        }
    }

    private fun llState() = llViewModel.llState.value!!

    // The non-null assertion throws if the venue is missing or has no security lane queue type.
    private fun securityQueueType(): QueueType = queueTypeTypeSecurityLane(llState().venue!!.queueTypes)!!

    private fun populate() {
        val queueType = securityQueueType()
        // A stored selection for this queue type wins. Otherwise only the subtypes marked default
        // start checked. For example, with subtypes A (default), B and C and nothing stored, the
        // selection is [A].
        navigationSecurityLaneSelectionViewModel.queueSubtypesSelected =
            llState().selectedQueueSubtypes[queueType] ?: queueType.queueSubtypes.filter { it.default }
        // Clearing first keeps repeated shows from stacking duplicate check boxes.
        llSecurityLaneSelectionLanes.removeAllViews()
        queueType.queueSubtypes.forEach { queueSubtype ->
            val checkBox = CheckBox(requireContext())
            checkBox.text = queueSubtype.displayText
            // The checked state is set before the listener is attached, so seeding it does not
            // change the selection.
            checkBox.isChecked = queueSubtype in navigationSecurityLaneSelectionViewModel.queueSubtypesSelected
            QueueSubtype.getDrawableIdIfAvailable(queueSubtype)?.let { checkBox.setCompoundDrawablesRelativeWithIntrinsicBounds(it, 0, 0, 0) }
            checkBox.setOnCheckedChangeListener { _, isChecked ->
                val selected = navigationSecurityLaneSelectionViewModel.queueSubtypesSelected
                // Lists are replaced rather than changed in place. For example, starting from [A],
                // checking B gives [A, B], and then unchecking A gives [B].
                navigationSecurityLaneSelectionViewModel.queueSubtypesSelected = if (isChecked) selected + queueSubtype else selected - queueSubtype
            }
            llSecurityLaneSelectionLanes.addView(checkBox)
        }
        // The POI list falls back to empty when the state has no POIs, so selectableSecurityLanes
        // is never null here.
        llPublicDI().securityLanes.securityLanesIsDisplayed = true
        llPublicDI().securityLanes.selectableSecurityLanes = llState().pois.orEmpty().filter { it.isSecurityCheckpoint }
        requireView().visibility = View.VISIBLE
    }

    private fun proceedWithSelectedLanes() {
        // Adding the pair replaces only this queue type's entry and keeps the selections of other
        // queue types. For example, {Security: [A], Other: [X]} becomes {Security: [B], Other:
        // [X]}.
        val selectedQueueSubtypes = llState().selectedQueueSubtypes + (securityQueueType() to navigationSecurityLaneSelectionViewModel.queueSubtypesSelected)
        // The new subtypes go out in the same batch as the hide and the path calculation start,
        // listed ahead of both.
        llViewModel.dispatchMultipleActions(listOf(
            LLAction.SetSelectedQueueSubtypes(selectedQueueSubtypes),
            LLAction.HideNavigationSecurityLaneSelectionStart,
            LLAction.CalculateNavPathForDirectionsSummaryStart
        ))
    }

    private fun applyLLUITheme() {
        val theme = llState().llUITheme!!
        applyLLUIThemeToViewBackgroundColor(theme.globalBackground, requireView())
        applyLLUIThemeToTextView(theme.h1Medium, theme.globalPrimaryText, llSecurityLaneSelectionTitleTextView)
        applyLLUIThemeToNavigationGetDirectionsButton(theme, llSecurityLaneSelectionContinueButton, true)
    }

    override fun initUIObservers() {
        llState().isApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { inProgress ->
                if (inProgress) {
                    applyLLUITheme()
                    llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToNavigationSecurityLaneSelectionFragmentFinish)
                }
            }
        )
        llState().isShowNavigationSecurityLaneSelectionInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { inProgress ->
                if (inProgress) {
                    populate()
                    llViewModel.dispatchAction(LLAction.ShowNavigationSecurityLaneSelectionFinish)
                }
            }
        )
        llState().isHideNavigationSecurityLaneSelectionInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { inProgress ->
                if (inProgress) {
                    requireView().visibility = View.GONE
                    // Undoes the displayed flag that populate sets.
                    llPublicDI().securityLanes.securityLanesIsDisplayed = false
                    llViewModel.dispatchAction(LLAction.HideNavigationSecurityLaneSelectionFinish)
                }
            }
        )
    }
}
