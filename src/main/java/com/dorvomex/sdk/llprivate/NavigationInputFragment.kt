/*
 * Drives a navigation input screen where the user picks an origin and a destination, browses
 * recent searches and suggested locations, and asks for directions. Shared state is read from the
 * activity-scoped LLViewModel's llState, and every change goes out as an LLAction; the
 * fragment-scoped NavigationInputViewModel only remembers which field, origin or destination, is
 * being filled. onViewCreated hides the root view and binds views and listeners, and
 * initUIObservers then subscribes to llState's in-progress flags through viewLifecycleOwner. Most
 * observers react to a flag turning true by updating views and then dispatching the matching
 * Finish action. The screen stays hidden until a show flag runs populate, which syncs both fields,
 * picks the field to focus and decides about directions.
 */
package com.dorvomex.sdk.llprivate

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvomex.sdk.R
import kotlin.math.max
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

class NavigationInputFragment: Fragment(), LLUIObserver {
    private val logTag = "NavInputFrag"

    // Scoped to the host activity, so this instance and its llState are shared with anything else
    // in that activity that uses LLViewModel; reads here go through llState().
    internal val llViewModel: LLViewModel by activityViewModels()
    // Scoped to this fragment; only locationFieldToPopulate is used here, and it is set by the
    // focus listeners and by maybeFocusAnEditText.
    internal val navigationInputViewModel: NavigationInputViewModel by viewModels()

    // Every lateinit view is assigned in initViewIDs during onViewCreated; touching one earlier
    // throws UninitializedPropertyAccessException.
    private lateinit var llNavigationInputFragmentContainerLayout: ConstraintLayout
    private lateinit var llSearchDirectionsBackground: View
    private lateinit var llNavigationInputFieldsBackground: View
    private lateinit var llNavigationInputFieldSeparator: View
    private lateinit var llOriginLabel: TextView
    private lateinit var llSwapOriginAndDestinationBackground: View
    private lateinit var llSwapOriginAndDestinationButton: ImageView
    private lateinit var llDestinationLabel: TextView
    private lateinit var llDirectionsSummaryButton: Button
    // Each location slot has an editable EditText and a display-only TextView; the show and hide
    // helpers below always leave one of each pair visible and the other gone.
    internal lateinit var llOriginEditTextView: EditText
    internal lateinit var llDestinationEditTextView: EditText
    private lateinit var llOriginDisplayOnlyTextView: TextView
    private lateinit var llDestinationDisplayOnlyTextView: TextView
    private lateinit var llNavigationInputNoResultsFound: View

    // Container for the current-location shortcut, toggled by showRelevantToMe and
    // hideRelevantToMe.
    private lateinit var llNavigationRelevantToMe: ViewGroup
    private lateinit var llRelevantToMeLabel: View
    private lateinit var llRelevantToMeLabel_llSearchResultSectionHeaderTopDivider: View
    private lateinit var llRelevantToMeLabel_llSearchResultSectionHeaderBackground: View
    private lateinit var llRelevantToMeLabel_llSearchResultSectionHeaderTextView: TextView
    private lateinit var llRelevantToMeLabel_llSearchResultSectionHeaderBottomDivider: View
    private lateinit var llNavigationRelevantToMeCurrentLocation: View
    private lateinit var llSearchSuggestionTextView: TextView
    private lateinit var llNavigationRecentSearchesRecyclerView: RecyclerView
    private lateinit var llNavigationSuggestedLocationsRecyclerView: RecyclerView

    private lateinit var llLoadingDirectionsAnimationView: ImageView
    private lateinit var llLoadingDirectionsAnimationViewBackground: View
    // Taken from the background of llLoadingDirectionsAnimationView once the animation resource is
    // set, and stopped in onDestroyView.
    private lateinit var loadingDirectionsAnimationDrawable: AnimationDrawable

    // Its height is recomputed by updateBottomSpacerSize from the heights of the visible lists.
    private lateinit var llNavigationBottomSpacer: View

    // Needs requireView() to be non-null and must run before any other init step, because each
    // later step uses these views; the four header views are looked up inside llRelevantToMeLabel,
    // so their section-header ids resolve within that header rather than the whole layout.
    private fun initViewIDs() {
        llNavigationInputFragmentContainerLayout = requireView().findViewById(R.id.llNavigationInputFragmentContainerLayout)
        llSearchDirectionsBackground = requireView().findViewById(R.id.llSearchDirectionsBackground)
        llNavigationInputFieldsBackground = requireView().findViewById(R.id.llNavigationInputFieldsBackground)
        llNavigationInputFieldSeparator = requireView().findViewById(R.id.llNavigationInputFieldSeparator)
        llOriginLabel = requireView().findViewById(R.id.llOriginLabel)
        llDestinationLabel = requireView().findViewById(R.id.llDestinationLabel)
        llSwapOriginAndDestinationBackground = requireView().findViewById(R.id.llSwapOriginAndDestinationBackground)
        llSwapOriginAndDestinationButton = requireView().findViewById(R.id.llSwapOriginAndDestinationButton)
        llDirectionsSummaryButton = requireView().findViewById(R.id.llDirectionsSummaryButton)
        llOriginEditTextView = requireView().findViewById(R.id.llOriginEditTextView)
        llDestinationEditTextView = requireView().findViewById(R.id.llDestinationEditTextView)
        llOriginDisplayOnlyTextView = requireView().findViewById(R.id.llOriginDisplayOnlyTextView)
        llDestinationDisplayOnlyTextView = requireView().findViewById(R.id.llDestinationDisplayOnlyTextView)
        llNavigationInputNoResultsFound = requireView().findViewById(R.id.llNavigationInputNoResultsFound)
        llNavigationRelevantToMe = requireView().findViewById(R.id.llNavigationRelevantToMe)
        llRelevantToMeLabel = requireView().findViewById(R.id.llRelevantToMeLabel)
        llRelevantToMeLabel_llSearchResultSectionHeaderTopDivider = llRelevantToMeLabel.findViewById(R.id.llSearchResultSectionHeaderTopDivider)
        llRelevantToMeLabel_llSearchResultSectionHeaderBackground = llRelevantToMeLabel.findViewById(R.id.llSearchResultSectionHeaderBackground)
        llRelevantToMeLabel_llSearchResultSectionHeaderTextView = llRelevantToMeLabel.findViewById(R.id.llSearchResultSectionHeaderTextView)
        llRelevantToMeLabel_llSearchResultSectionHeaderBottomDivider = llRelevantToMeLabel.findViewById(R.id.llSearchResultSectionHeaderBottomDivider)
        llNavigationRelevantToMeCurrentLocation = requireView().findViewById(R.id.llNavigationRelevantToMeCurrentLocation)
        llSearchSuggestionTextView = requireView().findViewById(R.id.llSearchSuggestionTextView)
        llNavigationRecentSearchesRecyclerView = requireView().findViewById(R.id.llNavigationRecentSearchesRecyclerView)
        llNavigationSuggestedLocationsRecyclerView = requireView().findViewById(R.id.llNavigationSuggestedLocationsRecyclerView)
        llLoadingDirectionsAnimationView = requireView().findViewById(R.id.llLoadingDirectionsAnimationView)
        llLoadingDirectionsAnimationViewBackground = requireView().findViewById(R.id.llLoadingDirectionsAnimationViewBackground)
        llNavigationBottomSpacer = requireView().findViewById(R.id.llNavigationBottomSpacer)
    }

    private fun initSearchResultSectionHeaders() {
        // The section-header layout gets its relevant-to-me title here; its colors come later from
        // applyLLUITheme.
        llRelevantToMeLabel_llSearchResultSectionHeaderTextView.text = requireContext().getString(R.string.ll_relevant_to_me)
    }

    // Shared by both result lists, so a tap in recent searches and a tap in suggested locations
    // both go through NavigationInputSearchResultClick with this fragment passed in.
    private val searchResultPOIClickListener = object : SearchResultsAdapter.OnSearchResultClickListener {
        override fun onSearchResultClick(searchResult: SearchResult) {
            LLFaultTolerantLambda { NavigationInputSearchResultClick(searchResult, this@NavigationInputFragment).invoke() }
        }
    }

    private fun initTextInputs() {
        // Each watcher is built with its own field passed to NavigationInputEditTextLambda, so one
        // handler type can tell origin edits from destination edits.
        llOriginEditTextView.addTextChangedListener(LLFaultTolerantTextWatcher(NavigationInputEditTextLambda(llOriginEditTextView, this), null, null))
        llDestinationEditTextView.addTextChangedListener(LLFaultTolerantTextWatcher(NavigationInputEditTextLambda(llDestinationEditTextView, this), null, null))

        // Keeps locationFieldToPopulate in step with the field the user last touched.
        llOriginEditTextView.onFocusChangeListener = createEditTextFocusChangeListener(llOriginEditTextView)
        llDestinationEditTextView.onFocusChangeListener = createEditTextFocusChangeListener(llDestinationEditTextView)

        // Tapping a display-only field clears that location and switches back to editing
        llOriginDisplayOnlyTextView.setOnClickListener(LLFaultTolerantClickListener {
            hideDisplayOnlyTextViewAndShowEditText(llOriginEditTextView, llOriginDisplayOnlyTextView)
            // The location is cleared in the shared state after the view switch, and the side
            // effects then pick a field to focus, hide suggestions and re-evaluate the directions
            // button.
            llViewModel.dispatchAction(LLAction.SetOriginStart(null))
            performSideEffectsAfterUpdatingOriginOrDestination()
        })

        llDestinationDisplayOnlyTextView.setOnClickListener(LLFaultTolerantClickListener {
            hideDisplayOnlyTextViewAndShowEditText(llDestinationEditTextView, llDestinationDisplayOnlyTextView)
            llViewModel.dispatchAction(LLAction.SetDestinationStart(null))
            performSideEffectsAfterUpdatingOriginOrDestination()
        })
    }

    private fun initSwapButton() {
        llSwapOriginAndDestinationButton.setOnClickListener(
            LLFaultTolerantClickListener{
                // Only dispatches; the field views are refreshed when
                // isSwapOriginAndDestinationInProgress turns true.
                llViewModel.dispatchAction(LLAction.SwapOriginAndDestinationStart)
            }
        )
    }

    private fun initRelevantToMe() {
        llNavigationRelevantToMeCurrentLocation.setOnClickListener {
            // A tap is ignored while there is no current location to set as the origin.
            llState().currentLocation?.let { llViewModel.dispatchAction(LLAction.SetOriginStart(it)) }
        }
    }

    private fun showRelevantToMe() {
        llNavigationRelevantToMe.visibility = View.VISIBLE

        // Falls back to an empty string when there is no current location, so text from an earlier
        // location is not left showing.
        llSearchSuggestionTextView.text =
            llState().currentLocation?.fullName() ?: ""
    }

    private fun hideRelevantToMe() {
        llNavigationRelevantToMe.visibility = View.GONE
    }

    private fun initSearchResultsRecyclerViews() {
        initRecentSearchesRecyclerView()
        initSuggestedLocationsRecyclerView()
    }

    private fun initRecentSearchesRecyclerView() {
        llNavigationRecentSearchesRecyclerView.layoutManager = LinearLayoutManager(requireView().context)
        // Each list gets its own adapter instance, but both share llViewModel and the click
        // listener; data arrives later through updateDataItems.
        llNavigationRecentSearchesRecyclerView.adapter = SearchResultsAdapter(llViewModel, searchResultPOIClickListener)
    }

    private fun initSuggestedLocationsRecyclerView() {
        llNavigationSuggestedLocationsRecyclerView.layoutManager = LinearLayoutManager(requireView().context)
        llNavigationSuggestedLocationsRecyclerView.adapter = SearchResultsAdapter(llViewModel, searchResultPOIClickListener)
    }

    private fun initShowDirectionsSummaryButton() {
        llDirectionsSummaryButton.setOnClickListener(LLFaultTolerantClickListener {
            calculateNavPath()

            // Hidden after dispatching, so it cannot be tapped again until
            // maybeCalculateNavPathAndShowDirectionsSummaryButton or a back tap shows it.
            llDirectionsSummaryButton.visibility = View.GONE
        })
    }

    private fun initNavigationLoadingAnimation() {
        // The cast below needs ll_navigation_loading_animation to resolve to an AnimationDrawable;
        // any other drawable throws ClassCastException.
        llLoadingDirectionsAnimationView.setBackgroundResource(R.drawable.ll_navigation_loading_animation)
        loadingDirectionsAnimationDrawable = llLoadingDirectionsAnimationView.background as AnimationDrawable
        // start() marks the animation as running, and setVisible(false, false) then keeps it from
        // advancing; showNavigationLoadingAnimation later calls setVisible(true, true), which
        // restarts it.
        loadingDirectionsAnimationDrawable.start()
        loadingDirectionsAnimationDrawable.setVisible(false, false)
    }

    // Shows the overlay and its backdrop, and the restart flag makes each appearance begin at the
    // first frame.
    private fun showNavigationLoadingAnimation() {
        llLoadingDirectionsAnimationViewBackground.visibility = View.VISIBLE
        llLoadingDirectionsAnimationView.visibility = View.VISIBLE
        loadingDirectionsAnimationDrawable.setVisible(true, true)
    }

    // Reverse of showNavigationLoadingAnimation; setVisible(false, false) stops frame scheduling
    // while the views are gone.
    private fun hideNavigationLoadingAnimation() {
        llLoadingDirectionsAnimationViewBackground.visibility = View.GONE
        llLoadingDirectionsAnimationView.visibility = View.GONE
        loadingDirectionsAnimationDrawable.setVisible(false, false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layoutId = R.layout.ll_navigation_input_fragment
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops the drawable started in initNavigationLoadingAnimation once the views are torn
        // down.
        loadingDirectionsAnimationDrawable.stop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        LLFaultTolerantLambda {
            super.onViewCreated(view, savedInstanceState)

            // The screen stays hidden until populate runs in answer to one of the show flags.
            view.visibility = View.GONE

            // initViewIDs comes first because every later step uses the views it assigns; the
            // recycler views also need adapters before any update*AdapterData call casts them.
            initViewIDs()
            initSearchResultSectionHeaders()
            initTextInputs()
            initSwapButton()
            initRelevantToMe()
            initSearchResultsRecyclerViews()
            initShowDirectionsSummaryButton()
            initNavigationLoadingAnimation()
        }
    }

    // Chooses the next field to fill: origin when it is unset, otherwise destination when that is
    // unset, and when both are set it only hides the keyboard. For example, with an origin but no
    // destination, locationFieldToPopulate becomes Destination and the destination field is
    // cleared and focused.
    private fun maybeFocusAnEditText() {
        if (llState().origin == null) {
            navigationInputViewModel.locationFieldToPopulate = LocationFieldToPopulate.Origin.INSTANCE
            hideDisplayOnlyTextViewAndShowEditText(llOriginEditTextView, llOriginDisplayOnlyTextView)
        }
        else if (llState().destination == null) {
            navigationInputViewModel.locationFieldToPopulate = LocationFieldToPopulate.Destination.INSTANCE
            hideDisplayOnlyTextViewAndShowEditText(llDestinationEditTextView, llDestinationDisplayOnlyTextView)
        }
        else {
            hideKeyboard(llOriginEditTextView)
        }
    }

    // Shows the chosen location's full name in place of the editable field.
    private fun showDisplayOnlyTextViewAndHideEditText(editText: EditText, displayOnlyTextView: TextView, lLLocation: LLLocation) {
        displayOnlyTextView.text = lLLocation.fullName()
        editText.visibility = View.GONE
        displayOnlyTextView.visibility = View.VISIBLE
    }

    private fun hideDisplayOnlyTextViewAndShowEditText(editText: EditText, displayOnlyTextView: TextView) {
        // Clearing first means an emptied slot always starts blank, which is also the state in
        // which editTextIsVisibleFocusedAndBlank lets recent searches appear.
        editText.text.clear()
        editText.visibility = View.VISIBLE
        showKeyboardAndRequestFocus(editText)

        displayOnlyTextView.visibility = View.GONE
    }

    internal fun maybeShowRecentSearches() {
        // The adapter data is refreshed on every call, even when the list ends up hidden, so the
        // item count read below is current.
        updateRecentSearchesAdapterData()

        // Recent searches show only while one field is visible, focused and blank and the filtered
        // list has items; every other case hides them.
        if (editTextIsVisibleFocusedAndBlank(llOriginEditTextView) || editTextIsVisibleFocusedAndBlank(llDestinationEditTextView)) {
            val numRecentSearches = (llNavigationRecentSearchesRecyclerView.adapter!! as SearchResultsAdapter).llFaultTolerantGetItemCount()
            llNavigationRecentSearchesRecyclerView.visibility = if (numRecentSearches != 0) View.VISIBLE else View.GONE
        }
        else {
            llNavigationRecentSearchesRecyclerView.visibility = View.GONE
        }
    }

    private fun editTextIsVisibleFocusedAndBlank(editText: EditText): Boolean {
        // A null text counts as blank, and isBlank also treats whitespace-only input, such as
        // three spaces, as blank.
        return editText.visibility == View.VISIBLE &&
               editText.hasFocus() &&
               editText.text?.isBlank() ?: true
    }

    // The listener runs on gaining and on losing focus and ignores both arguments, so the field it
    // was made for becomes locationFieldToPopulate either way; for example, the origin field
    // losing focus still sets Origin. Only the two fields are passed in from initTextInputs, so
    // the throw is reached only if this is wired to some other EditText.
    private fun createEditTextFocusChangeListener(expectedEditText: EditText): LLFaultTolerantOnFocusChangeListener {
        val lambda = { _: View?, _: Boolean ->
            navigationInputViewModel.locationFieldToPopulate =
                when (expectedEditText) {
                    llOriginEditTextView      -> LocationFieldToPopulate.Origin.INSTANCE
                    llDestinationEditTextView -> LocationFieldToPopulate.Destination.INSTANCE
                    else -> throw IllegalArgumentException("Expected origin or destination for edit text")
                }

            maybeShowRecentSearches()
        }
        return LLFaultTolerantOnFocusChangeListener(lambda)
    }

    // The field the view model says is being filled.
    private fun NavigationInputViewModel.llFocusedNavigationInputTextViewOrThrow(): EditText =
        when (locationFieldToPopulate) {
            LocationFieldToPopulate.Origin.INSTANCE -> llOriginEditTextView
            LocationFieldToPopulate.Destination.INSTANCE -> llDestinationEditTextView
            else -> throw IllegalStateException("No location field to populate")
        }

    private fun createEditTextWatcherFor(expectedEditText: EditText): LLFaultTolerantTextWatcher {
        val onTextChanged = { _: CharSequence?, _:Int, _ :Int, _: Int ->
            if (expectedEditText == navigationInputViewModel.llFocusedNavigationInputTextViewOrThrow()) {
                val s = expectedEditText.text.toString()
                //we only want to perform this side-effect if the EditText change was caused by user, not by programmatic setText().
                //if s is not empty and no search results were found then display "No results found",
                //and vice versa.
                if (s.isNotEmpty()) {
                    Log.v(logTag, "onTextChanged putting LLSearchInputChangedStart on action bus for: $s")

                    updateNoResultsFound(false)

                    llViewModel.dispatchAction(LLAction.LLSearchInputChangedStart(s))
                }
                else {
                    maybeShowRecentSearches()
                    hideSuggestedLocationsRecyclerView()
                    updateNoResultsFound(false)
                }
            }

            Unit
        }
        return LLFaultTolerantTextWatcher(onTextChanged, null, null)
    }

    internal fun hideSuggestedLocationsRecyclerView() {
        llNavigationSuggestedLocationsRecyclerView.visibility = View.GONE
    }

    // Requires both llState's value and suggestedLocationsForNavigation to be non-null, or the !!
    // throws NullPointerException; an empty list hides the suggestions and shows the no-results
    // view, and a non-empty one does the reverse.
    private fun updateSuggestedLocationsAdapterData() {
        val suggestedLocationsForNavigation = llViewModel.llState.value!!.suggestedLocationsForNavigation!!
        val adapter = llNavigationSuggestedLocationsRecyclerView.adapter!! as SearchResultsAdapter
        adapter.updateDataItems(suggestedLocationsForNavigation)
        llNavigationSuggestedLocationsRecyclerView.visibility = if (suggestedLocationsForNavigation.isNotEmpty()) {View.VISIBLE} else {View.GONE}
        updateNoResultsFound(suggestedLocationsForNavigation.isEmpty())

        // The list's height may have just changed, so the spacer is recomputed.
        updateBottomSpacerSize()
    }

    internal fun updateNoResultsFound(isVisible: Boolean) {
        llNavigationInputNoResultsFound.visibility = if (isVisible) {View.VISIBLE} else {View.GONE}
    }

    private fun updateRecentSearchesAdapterData() {
        // Recent searches pass through filterOutSearchSuggestionsFromRecentSearches before
        // reaching the adapter; visibility is left to maybeShowRecentSearches.
        val filteredRecentSearches = filterOutSearchSuggestionsFromRecentSearches(llState().recentSearches)
        val adapter = llNavigationRecentSearchesRecyclerView.adapter!! as SearchResultsAdapter
        adapter.updateDataItems(filteredRecentSearches)

        updateBottomSpacerSize()
    }

    private fun updateOriginVisibility() {
        // A set origin is shown read-only; a null origin clears the editable field, shows it and
        // calls showKeyboardAndRequestFocus on it.
        llState().origin?.let { origin ->
            showDisplayOnlyTextViewAndHideEditText(llOriginEditTextView, llOriginDisplayOnlyTextView, origin)
        } ?: run {
            hideDisplayOnlyTextViewAndShowEditText(llOriginEditTextView, llOriginDisplayOnlyTextView)
        }
    }

    private fun updateDestinationVisibility() {
        // Same rule as updateOriginVisibility, applied to the destination pair.
        llState().destination?.let { destination ->
            showDisplayOnlyTextViewAndHideEditText(llDestinationEditTextView, llDestinationDisplayOnlyTextView, destination)
        } ?: run {
            hideDisplayOnlyTextViewAndShowEditText(llDestinationEditTextView, llDestinationDisplayOnlyTextView)
        }
    }

    // Throws NullPointerException if the LiveData has no value yet, so every caller assumes
    // llState has been set before the views react.
    private fun llState() = llViewModel.llState.value!!

    // Shared tail after any origin or destination change. It chooses the next field, drops stale
    // suggestions and the no-results view, then decides about directions; maybeFocusAnEditText
    // reads llState, so it follows whatever origin and destination the state holds at this moment.
    internal fun performSideEffectsAfterUpdatingOriginOrDestination() {
        maybeFocusAnEditText()
        hideSuggestedLocationsRecyclerView()
        updateNoResultsFound(false)
        maybeCalculateNavPathAndShowDirectionsSummaryButton()
    }

    private fun maybeCalculateNavPathAndShowDirectionsSummaryButton() {
        // When isReadyToShowDirectionsSummaryButton holds, automaticallyGetDirections chooses
        // between starting the calculation right away, which leaves the button's visibility
        // unchanged, and showing the button for the user to tap; otherwise the button is hidden.
        if (isReadyToShowDirectionsSummaryButton(llState())) {
            if (llState().automaticallyGetDirections) {
                calculateNavPath()
            } else {
                llDirectionsSummaryButton.visibility = View.VISIBLE
            }
        }
        else {
            llDirectionsSummaryButton.visibility = View.GONE
        }
    }

    private fun calculateNavPath() {
        // Dehighlighting is listed before the path calculation, and the calculation flag this
        // starts is one of the two that drive the loading overlay.
        llViewModel.dispatchMultipleActions(listOf(LLAction.DehighlightPOIsStart, LLAction.CalculateNavPathForNavigationSecurityLaneSelectionStart))
    }

    private fun updateBottomSpacerSize() {
        // The measurement runs on the main looper half a second later, so it reads heights after
        // the visibility and data changes made by the caller have had time to lay out.
        val mainHandler = Handler(Looper.getMainLooper(), null)
        mainHandler.postDelayed(
            LLFaultTolerantRunnable {
                val layoutParams = llNavigationBottomSpacer.layoutParams
                val uILayoutHeight = llNavigationInputFragmentContainerLayout.height
                // The spacer never drops below 45% of the container. For example, a 2000 px
                // container with a visible 600 px recent list, hidden suggestions and a 300 px
                // background gives 2000 - 600 - 300 = 1100, above the 900 px floor, so 1100 is
                // used; lists totalling 1500 px give 200, and the 900 floor wins.
                val fortyFivePercentUILayoutHeight = (0.45 * uILayoutHeight).toInt()

                // Only visible result lists take up height above the spacer
                var recentSearchesHeight = 0
                if (llNavigationRecentSearchesRecyclerView.isVisible) {
                    recentSearchesHeight = llNavigationRecentSearchesRecyclerView.height
                }

                var suggestedLocationsRecyclerViewHeight = 0
                if (llNavigationSuggestedLocationsRecyclerView.isVisible) {
                    suggestedLocationsRecyclerViewHeight = llNavigationSuggestedLocationsRecyclerView.height
                }
                val remainingHeight = uILayoutHeight - (recentSearchesHeight + suggestedLocationsRecyclerViewHeight)
                val remainingHeightMinusFragmentBottomBackgroundHeight =
                    remainingHeight - llSearchDirectionsBackground.height

                val newHeight = max(fortyFivePercentUILayoutHeight, remainingHeightMinusFragmentBottomBackgroundHeight)

                layoutParams.height = newHeight

                // Setting layoutParams.height alone does not re-measure the view, so a layout pass
                // is requested.
                llNavigationBottomSpacer.requestLayout()
            },
            500  // value in milliseconds
        )
    }

    // Uses viewLifecycleOwner and llState(), so it may only be called after onViewCreated, with
    // llState already set. Each observer except the loading one ignores false and answers true
    // with UI work followed by its Finish action.
    override fun initUIObservers() {
        llState().isApplyLLUIThemeToNavigationInputFragmentInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isApplyLLUIThemeToNavigationInputFragmentInProgress ->
                if (isApplyLLUIThemeToNavigationInputFragmentInProgress) {
                    applyLLUITheme()
                    llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToNavigationInputFragmentFinish)
                }
            }
        )

        llState().isShowNavigationInputInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isShowNavigationInputInProgress ->
                if (isShowNavigationInputInProgress) {
                    // The three show flags run the same populate and differ in the Finish action
                    // they dispatch; the back-tap one also forces the button visible.
                    populate()
                    llViewModel.dispatchAction(LLAction.ShowNavigationInputFinish)
                }
            }
        )

        llState().isShowNavigationInputFromPOIViewInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isShowNavigationInputFromPOIViewInProgress ->
                if (isShowNavigationInputFromPOIViewInProgress) {
                    populate()
                    llViewModel.dispatchAction(LLAction.ShowNavigationInputFromPOIViewFinish)
                }
            }
        )

        llState().isShowNavigationInputFromBackTapInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isShowNavigationInputFromBackTapInProgress ->
                if (isShowNavigationInputFromBackTapInProgress) {
                    populate()
                    // Runs after populate, so the button is visible whatever
                    // maybeCalculateNavPathAndShowDirectionsSummaryButton decided inside it.
                    llDirectionsSummaryButton.visibility = View.VISIBLE
                    llViewModel.dispatchAction(LLAction.ShowNavigationInputFromBackTapFinish)
                }
            }
        )

        llState().isHideNavigationInputInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isHideNavigationInputInProgress ->
                if (isHideNavigationInputInProgress) {
                    // Only the root view is hidden; field contents and list data stay as they are
                    // for the next populate.
                    requireView().visibility = View.GONE

                    llViewModel.dispatchAction(LLAction.HideNavigationInputFinish)
                }
            }
        )

        llState().isSetOriginInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isSetOriginInProgress ->
                if (isSetOriginInProgress) {
                    // The origin views are updated only while isNavigationInputDisplayed is true,
                    // but SetOriginFinish is dispatched in either case; the destination observer
                    // below has no such check.
                    if (llState().isNavigationInputDisplayed) {
                        updateOriginVisibility()
                    }
                    llViewModel.dispatchAction(LLAction.SetOriginFinish)
                }
            }
        )

        llState().isSetDestinationInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isSetDestinationInProgress ->
                if (isSetDestinationInProgress) {
                    updateDestinationVisibility()
                    llViewModel.dispatchAction(LLAction.SetDestinationFinish)
                }
            }
        )

        llState().isSwapOriginAndDestinationInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isSwapOriginAndDestinationInProgress ->
                if (isSwapOriginAndDestinationInProgress) {
                    // Both pairs are refreshed from the swapped state before the shared side
                    // effects pick a field and re-evaluate directions.
                    updateOriginVisibility()
                    updateDestinationVisibility()
                    performSideEffectsAfterUpdatingOriginOrDestination()
                    llViewModel.dispatchAction(LLAction.SwapOriginAndDestinationFinish)
                }
            }
        )

        llState().isShowSearchResultsForNavigationInputInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isShowSearchResultsForNavigationInputInProgress ->
                if (isShowSearchResultsForNavigationInputInProgress) {
                    updateSuggestedLocationsAdapterData()

                    llViewModel.dispatchAction(LLAction.ShowSearchResultsForNavigationInputFinish)
                }
            }
        )

        // One observer serves both path-calculation flags and acts on true and on false, so the
        // overlay follows whichever flag emitted last; for example, if one calculation reports
        // false while the other is still true, the overlay is hidden.
        val showOrHideNavigationLoadingAnimation = LLFaultTolerantObserver { toBeShown: Boolean ->
            if (toBeShown) {
                showNavigationLoadingAnimation()
            }
            else {
                hideNavigationLoadingAnimation()
            }
        }

        llState().isCalculateNavPathForNavigationSecurityLaneSelectionInProgress.observe(
            viewLifecycleOwner, showOrHideNavigationLoadingAnimation
        )

        llState().isCalculateNavPathForRouteGuidanceForShowDirectionsAPIInProgress.observe(
            viewLifecycleOwner, showOrHideNavigationLoadingAnimation
        )

        llState().isShowRelevantToMeInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isShowRelevantToMeInProgress ->
                if (isShowRelevantToMeInProgress) {
                    showRelevantToMe()

                    llViewModel.dispatchAction(LLAction.ShowRelevantToMeFinish)
                }
            }
        )

        llState().isHideRelevantToMeInProgress.observe(
            viewLifecycleOwner, LLFaultTolerantObserver { isHideRelevantToMeInProgress ->
                if (isHideRelevantToMeInProgress) {
                    hideRelevantToMe()

                    llViewModel.dispatchAction(LLAction.HideRelevantToMeFinish)
                }
            }
        )
    }

    private fun populate() {
        // The field pairs are synced from llState first, so the later focus and directions
        // decisions act on current views; then the root is shown and the spacer is measured after
        // updateBottomSpacerSize's delay.
        updateOriginVisibility()
        updateDestinationVisibility()
        performSideEffectsAfterUpdatingOriginOrDestination()

        requireView().visibility = View.VISIBLE

        updateBottomSpacerSize()
    }

    private fun applyLLUITheme() {
        // Throws NullPointerException when no llUITheme is set; it is reached only from the theme
        // flag's observer.
        val theme = (llViewModel.llState.value)!!.llUITheme!!

        // Each theme value goes to the views listed with it; globalBackground is used for the
        // root, the loading backdrop and the no-results view.
        applyLLUIThemeToViewBackgroundColor(theme.globalBackground, requireView())
        applyLLUIThemeToViewBackgroundColor(theme.widgetBackground, llSearchDirectionsBackground)
        applyLLUIThemeToViewBackgroundColorFilter(theme.widgetBackground, llNavigationInputFieldSeparator)
        applyLLUIThemeToViewBackgroundColorFilter(theme.widgetBackground, llSwapOriginAndDestinationBackground)
        applyLLUIThemeToViewBackgroundColorFilter(theme.widgetText, llNavigationInputFieldsBackground)
        applyLLUIThemeToViewBackgroundColor(theme.globalPrimaryText, llNavigationBottomSpacer)

        applyLLUIThemeToImageView(theme.widgetIcons, llSwapOriginAndDestinationButton)

        applyLLUIThemeToTextView(theme.h3Regular, theme.widgetText, llOriginLabel)
        applyLLUIThemeToTextView(theme.h3Regular, theme.widgetText, llDestinationLabel)
        applyLLUIThemeToTextView(theme.h2Regular, theme.globalPrimaryText, llOriginDisplayOnlyTextView)
        applyLLUIThemeToTextView(theme.h2Regular, theme.globalPrimaryText, llOriginEditTextView)
        applyLLUIThemeToTextView(theme.h2Regular, theme.globalPrimaryText, llDestinationDisplayOnlyTextView)
        applyLLUIThemeToTextView(theme.h2Regular, theme.globalPrimaryText, llDestinationEditTextView)
        applyLLUIThemeToSearchResultSectionHeader(
            theme,
            llRelevantToMeLabel_llSearchResultSectionHeaderTopDivider,
            llRelevantToMeLabel_llSearchResultSectionHeaderBackground,
            llRelevantToMeLabel_llSearchResultSectionHeaderTextView,
            llRelevantToMeLabel_llSearchResultSectionHeaderBottomDivider
        )

        applyLLUIThemeToNavigationGetDirectionsButton(theme, llDirectionsSummaryButton, true)

        applyLLUIThemeToViewBackgroundColor(theme.globalBackground, llLoadingDirectionsAnimationViewBackground)

        applyLLUIThemeToViewBackgroundColor(theme.globalBackground, llNavigationInputNoResultsFound)
    }
}
