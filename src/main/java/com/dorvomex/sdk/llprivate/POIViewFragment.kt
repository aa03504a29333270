/*
 * Shows the selected POI in a hideable bottom sheet whose sections are each filled, themed and
 * cleared by one content item view controller. The fragment rarely acts on its own. The view
 * model's state carries "in progress" flags for theming, showing, hiding, populating and
 * half-expanding. Each observer does its view work when its flag turns true, then dispatches the
 * matching Finish action. Closing the sheet, getting directions and picking another POI become
 * dispatched actions. initUIObservers reads lateinit members and viewLifecycleOwner, so it must
 * run after onViewCreated has set them.
 */
package com.dorvomex.sdk.llprivate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dorvomex.sdk.R

/**
 * This fragment hosts the POI view bottom sheet: one content item view controller per section
 * (header, location, directions, extra buttons, images, description, other security lanes,
 * information, amenities, tags), each shown only when it has something to show for the POI.
 */
class POIViewFragment :
    Fragment(),
    LLUIObserver {

    /**
     * activityViewModels() gives the view model scoped to the host activity, so this fragment and
     * the activity's other fragments share one store and state.
     */
    val llViewModel: LLViewModel by activityViewModels()

    /**
     * Readable from outside, assigned only in initBottomSheet; reading it before onViewCreated
     * throws, as it is lateinit.
     */
    lateinit var poiBottomSheetBehavior: BottomSheetBehavior<View>
        private set

    private lateinit var llPOIViewScrollView: NestedScrollView
    /**
     * The order of this list is the order in which populate, theming and depopulating visit the
     * sections.
     */
    private lateinit var poiContentItemViewControllers: List<POIContentItemViewController>

    /**
     * Reads the latest state on each call instead of caching it; the !! throws if the state
     * LiveData has no value yet.
     */
    private fun llState(): LLState = llViewModel.llState.value!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.ll_poi_view_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LLFaultTolerantLambda {
            super.onViewCreated(view, savedInstanceState)
            // The scroll view and both lateinit members are set here, before any observer from
            // initUIObservers can read them.
            llPOIViewScrollView = view.findViewById(R.id.llPOIViewScrollView)
            initBottomSheet()
            initPOIContentItemViewControllers()
        }
    }

    private fun initBottomSheet() {
        // BottomSheetBehavior.from throws if this view's layout params carry no
        // BottomSheetBehavior, so the layout must attach one to it.
        poiBottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById(R.id.llPOIViewBottomSheetLayout))
        // Without hideable the sheet could never reach STATE_HIDDEN, and the close below would
        // never fire.
        poiBottomSheetBehavior.isHideable = true
        poiBottomSheetBehavior.addBottomSheetCallback(LLFaultTolerantBottomSheetCallback(
            { _: View, _: Float -> },
            { _: View, newState: Int ->
                // A sheet swiped or tapped away closes the POI view as a back tap would.
                if (newState == BottomSheetBehavior.STATE_HIDDEN && llState().isPOIViewDisplayed) {
                    // An empty list closes the view with no follow-up actions; the
                    // isPOIViewDisplayed check stops a second close when the state already says
                    // the view is gone.
                    dispatchHideActions(listOf())
                }
            }
        ))
    }

    private fun initPOIContentItemViewControllers() {
        val view = requireView()
        fun group(id: Int): ViewGroup = view.findViewById(id)
        // Controllers given this can call back into the fragment's public methods, and the
        // information controller gets the view model itself.
        poiContentItemViewControllers = listOf(
            POIHeaderViewController(view, group(R.id.llPOIHeaderLayout), this),
            POILocationDetailsViewController(view, group(R.id.llPOILocationDetailsLayout)),
            POIGetDirectionsButtonViewController(view, group(R.id.llPOIGetDirectionsButtonLayout), this),
            POIExtraButtonsViewController(view, group(R.id.llPOIExtraButtonsLayout), this),
            POIImagesViewController(view, group(R.id.llPOIImagesLayout)),
            POIDescriptionViewController(view, group(R.id.llPOIDescriptionLayout)),
            POIOtherSecurityLanesViewController(view, group(R.id.llPOIOtherSecurityLanesLayout), this),
            POIInformationViewController(view, group(R.id.llPOIInformationLayout), llViewModel),
            POIAmenitiesViewController(view, group(R.id.llPOIAmenitiesLayout)),
            POITagsViewController(view, group(R.id.llPOITagsLayout), this)
        )
    }

    /**
     * Closes the POI view, then runs the given actions.
     */
    fun dispatchHideActions(actions: List<LLAction>) {
        // The close actions and the caller's actions go out as one batch, built from the current
        // state by actionsForPOIViewFragmentClose.
        llViewModel.dispatchMultipleActions(actionsForPOIViewFragmentClose(llState(), actions))
    }

    fun expandPOIView() {
        poiBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    fun scrollToBottom() {
        expandPOIView()
        // Posted rather than run at once, so the scroll to the bottom runs on a later turn of the
        // UI thread, after the expand request above.
        llPOIViewScrollView.post(LLFaultTolerantRunnable { llPOIViewScrollView.fullScroll(View.FOCUS_DOWN) })
    }

    /**
     * Directions to the selected POI: the POI view closes and the navigation input opens with the
     * POI as destination.
     */
    fun handleGetDirectionsButtonsTapped() {
        // selectedPOI is passed as it stands, without a null check, to build the navigation input
        // actions.
        dispatchHideActions(actionsForShowingNavigationInput(llState(), llState().selectedPOI))
    }

    fun handleSelectDifferentPOI(poi: POI) {
        // Unlike directions, this does not go through dispatchHideActions; the selection actions
        // are built with the map's current camera position.
        llViewModel.dispatchMultipleActions(actionsForPOISelected(poi, llViewModel, llViewModel.mapboxMap.cameraPosition, "poiView"))
    }

    private fun populate() {
        // Both the venue and the selected POI must be set before a populate is requested, or these
        // !! throw.
        val venue = llState().venue!!
        val selectedPOI = llState().selectedPOI!!
        for (poiContentItemViewController in poiContentItemViewControllers) {
            // Each section decides for itself; one that shows is made visible before
            // populateWidgets fills it, and one that doesn't is hidden, so no stale section from
            // the previous POI stays on screen.
            if (poiContentItemViewController.shouldShow(venue, selectedPOI)) {
                poiContentItemViewController.show()
                poiContentItemViewController.populateWidgets(llState())
            } else {
                poiContentItemViewController.hide()
            }
        }
        // Returns to the top so a newly selected POI starts at its header rather than at the last
        // scroll position.
        llPOIViewScrollView.scrollTo(0, 0)
    }

    /**
     * Every observer acts only on true, then dispatches the Finish action, which presumably sets
     * its flag back; the observer ignores the false that follows.
     */
    override fun initUIObservers() {
        llState().isApplyLLUIThemeToPOIViewFragmentInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    // A theme must be in the state before this flag is raised, or the !! throws.
                    val llUITheme = llState().llUITheme!!
                    LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(llUITheme.globalBackground, llPOIViewScrollView)
                    poiContentItemViewControllers.forEach { it.applyLLUITheme(llUITheme) }

                    llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToPOIViewFragmentFinish)
                }
            })
        llState().isShowPOIViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    // Visibility is set on the whole fragment view; the sheet's own expanded or
                    // hidden state is left as it is.
                    requireView().visibility = View.VISIBLE // POIViewFragment

                    llViewModel.dispatchAction(LLAction.ShowPOIViewFinish)
                }
            })
        llState().isHidePOIViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    requireView().visibility = View.GONE // POIViewFragment
                    // depopulateWidgets goes to every controller, including sections populate had
                    // hidden.
                    poiContentItemViewControllers.forEach { it.depopulateWidgets(llState()) }

                    llViewModel.dispatchAction(LLAction.HidePOIViewFinish)
                }
            })
        llState().isPopulatePOIViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    populate()

                    llViewModel.dispatchAction(LLAction.PopulatePOIViewFinish)
                }
            })
        llState().isHalfExpandPOIViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInProgress: Boolean ->
                if (isInProgress) {
                    // Half-expanded is reached only through this flag; expandPOIView sets the
                    // fully expanded state directly.
                    poiBottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

                    llViewModel.dispatchAction(LLAction.HalfExpandPOIViewFinish)
                }
            })
    }
}
