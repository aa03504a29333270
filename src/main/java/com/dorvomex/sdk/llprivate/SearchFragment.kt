/*
 * Drives a map search bottom sheet from a shared view model: views are bound in onViewCreated, and
 * everything after that is steered by LiveData flags in the state. User input (typing, Enter, taps
 * on buttons, results and custom actions, dragging the sheet) becomes actions sent through
 * llViewModel. The observers registered in initUIObservers each wait for an "...InProgress" flag
 * to turn true, change the UI, then dispatch the matching Finish action. maybeToggleSearchContent
 * decides which of the four content panels is visible, and updateBottomSpacerSize resizes the
 * bottom spacer after a delay. The search field and the result lists are wired only when
 * isInitSearchViewInProgress fires, and Grab views only when isInitGrabFoodOrderingInProgress
 * fires.
 */
package com.dorvomex.sdk.llprivate

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.dorvomex.sdk.R

import kotlin.math.max
import com.dorvomex.sdk.llprivate.LLUIThemeLogicKt.*

internal class SearchFragment :
    Fragment(),
    LLUIObserver {

    private val TAG = "SearchFragment"
    // Every lateinit view below is assigned in initViewIDs; reading one before onViewCreated has
    // run throws UninitializedPropertyAccessException.
    private lateinit var llLevelsButtonMoreResultsIconImageView: ImageView

    private lateinit var llContentFloatingAboveSearchHeaderTopRim: View
    private lateinit var llMoreResultsOnOtherLevelsTooltip: View
    // Created in initFaders around llMoreResultsOnOtherLevelsTooltip, so initFaders must run after
    // initViewIDs has bound that view.
    private lateinit var moreResultsOnOtherLevelTooltipFader: Fader
    private lateinit var llLevelsButtonMoreResultsTooltipText: TextView
    private lateinit var llLevelsButtonMoreResultsTooltipIconImageView: ImageView
    private lateinit var llLevelsButtonMoreResultsTooltipMoreResultsIconImageView: ImageView

    private lateinit var llSearchBottomSheetCoordinator: CoordinatorLayout
    private lateinit var llBottomSheetHeaderTopRimBackgroundDropShadow: View
    private lateinit var llBottomSheetHeaderTopRimBackground: View
    private lateinit var llBottomSheetHeaderSelectorCloseControl: ImageView
    // Assigned in initBottomSheet; the observers and the header click listeners set its state, so
    // they depend on onViewCreated having finished.
    private lateinit var searchBottomSheetBehavior: BottomSheetBehavior<View>
    private lateinit var llSearchHeader: View
    private lateinit var llSearchHeaderBackground: View
    private lateinit var llSearchInputFieldBackground: ImageView
    private lateinit var llSearchHintTextView: TextView
    private lateinit var llSearchEditText: EditText
    private lateinit var llMapScreenClearTextButton: ImageView
    private lateinit var llDirectionsButtonImageView: ImageView
    private lateinit var llLevelsButtonBackgroundImageView: ImageView
    private lateinit var llLevelsButtonImageView: ImageView
    private lateinit var llSearchContent: View
    private lateinit var llCustomActionsRecyclerView: RecyclerView
    private lateinit var llSearchNoResultsFoundLayout: View
    private lateinit var llSearchRecyclerViewsLayout: View
    private lateinit var llRecentSearchesRecyclerView: RecyclerView
    private lateinit var llSearchSuggestionsRecyclerView: RecyclerView
    private lateinit var llSuggestedLocationsLabel: View
    // These four header parts are looked up inside llSuggestedLocationsLabel rather than the root
    // view, so the ids resolve within that section header only.
    private lateinit var llSuggestedLocationsLabel_llSearchResultSectionHeaderTopDivider: View
    private lateinit var llSuggestedLocationsLabel_llSearchResultSectionHeaderBackground: View
    private lateinit var llSuggestedLocationsLabel_llSearchResultSectionHeaderTextView: TextView
    private lateinit var llSuggestedLocationsLabel_llSearchResultSectionHeaderBottomDivider: View
    private lateinit var llSuggestedLocationsRecyclerView: RecyclerView
    private lateinit var llMapScreenSearchImageView: ImageView
    private lateinit var llSearchBottomSheetTopSpacer: View

    // Its laid-out height is one of the values subtracted in updateBottomSpacerSize.
    private lateinit var llSearchSubContent: View

    // Height is recomputed by updateBottomSpacerSize after each content change.
    private lateinit var llSearchBottomSheetBottomSpacer: View
    private lateinit var llSearchHeaderTopRim: View

    // Assigned only when isInitGrabFoodOrderingInProgress turns true; the two Grab observers call
    // it and would throw if that init had not happened first.
    private lateinit var grabController: GrabController

    // activityViewModels gives the view model scoped to the host activity, so its state and
    // actions are shared with the activity's other fragments.
    internal val llViewModel: LLViewModel by activityViewModels()

    private fun initSearchResultSectionHeaders() {
        // Only the suggested-locations section header exists in this layout, so this is the single
        // header given a title.
        llSuggestedLocationsLabel_llSearchResultSectionHeaderTextView.text = requireContext().getString(R.string.ll_search_suggested_locations)
    }

    private fun initClearButton() {
        // The click only dispatches the actions; the EditText is emptied later by the
        // isClearSearchInputFieldInProgress observer via clearSearchTextField.
        llMapScreenClearTextButton.setOnClickListener(LLFaultTolerantClickListener {
            val actions = actionsForClearingSearchInputField()
            llViewModel.dispatchMultipleActions(actions)
        })
    }

    // Moves nothing directly: it dispatches the maximize action and then refreshes panel
    // visibility for the field's current text and focus.
    private fun focusSearchField() {
        llViewModel.dispatchAction(LLAction.MaximizeSearchViewStart)
        maybeToggleSearchContent(false)
    }

    private fun defocusSearchFieldAndHalfExpandSearchView() {
        llViewModel.dispatchAction(LLAction.HalfExpandSearchViewStart)
        maybeToggleSearchContent(false)
    }

    // Unlike its two siblings this is not private, so code outside the fragment can collapse the
    // sheet.
    fun defocusSearchFieldAndMinimizeSearchView() {
        llViewModel.dispatchAction(LLAction.MinimizeSearchViewStart)
        maybeToggleSearchContent(false)
    }

    private fun initLevelsButton() {
        // One listener instance serves both images, so tapping the background or the icon has the
        // same effect.
        val showLevelSelectorOnClickListener = LLFaultTolerantClickListener {
            val actions = actionsForShowLevelSelector()
            llViewModel.dispatchMultipleActions(actions)
        }
        llLevelsButtonBackgroundImageView.setOnClickListener(showLevelSelectorOnClickListener)
        llLevelsButtonImageView.setOnClickListener(showLevelSelectorOnClickListener)
    }

    private fun initNavigationButton() {
        val showNavigationInputOnClickListener = LLFaultTolerantClickListener {
            // Passes the current state snapshot; the second argument is null here.
            val actions = actionsForShowingNavigationInput(llState(), null)
            llViewModel.dispatchMultipleActions(actions)
        }
        // Looked up again by id instead of using llDirectionsButtonImageView; both refer to the
        // same view id.
        val directionsButton: ImageView = requireView().findViewById(R.id.llDirectionsButtonImageView)
        directionsButton.setOnClickListener(showNavigationInputOnClickListener)
    }

    private fun initBottomSheet() {
        val searchBottomSheetLayout = requireView().findViewById<View>(R.id.llSearchBottomSheetLayout)
        // from() requires that the layout view's parent is a CoordinatorLayout whose layout params
        // carry a BottomSheetBehavior, otherwise it throws.
        searchBottomSheetBehavior = BottomSheetBehavior.from(searchBottomSheetLayout)

        // The first lambda is the slide callback and the second the state callback.
        searchBottomSheetBehavior.addBottomSheetCallback(LLFaultTolerantBottomSheetCallback(
            { _: View, slideOffset: Float ->
                if (slideOffset > 0.9) {
                    llContentFloatingAboveSearchHeaderTopRim.visibility = View.GONE

                } else {
                    llContentFloatingAboveSearchHeaderTopRim.visibility = View.VISIBLE
                }
                // Sent on every slide callback, which arrives many times during a single drag.
                llViewModel.dispatchAction(LLAction.MaybeLogMapImpressionAnalyticsEventStart)
            },
            { _: View, newState: Int ->
                when (newState) {
                    // Setting state programmatically (observers, header controller) also ends here
                    // once the sheet settles, so the view model learns the resting state from this
                    // callback.
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        llViewModel.dispatchAction(LLAction.SetSearchViewMaximized)
                    }
                    // Dragging, settling and hidden states fall through without dispatching
                    // anything.
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        // The outer branch admits only these two states, so the else below cannot
                        // be reached from here.
                        val action: LLAction = when (newState) {
                            BottomSheetBehavior.STATE_COLLAPSED -> LLAction.SetSearchViewMinimized
                            BottomSheetBehavior.STATE_HALF_EXPANDED -> LLAction.SetSearchViewHalfExpanded
                            else -> throw IllegalStateException("Unhandled bottom sheet newState")
                        }
                        llViewModel.dispatchAction(action)
                        // When the sheet comes to rest lower down, the keyboard is hidden and the
                        // panels re-evaluated, since the field may still hold focus.
                        hideKeyboard(llSearchEditText)
                        maybeToggleSearchContent(false)
                    }
                }
            }
        ))
        // Setting isFitToContents to false is what lets BottomSheetBehavior use
        // STATE_HALF_EXPANDED and this ratio; with fit-to-contents the half-expanded state is
        // skipped.
        searchBottomSheetBehavior.halfExpandedRatio = computeHalfExpandedRatio()
        searchBottomSheetBehavior.isFitToContents = false

        initBottomSheetHeaderViewController()
    }

    // Fraction of the parent height used for the half-expanded sheet: on a 1200 px tall parent,
    // 1200 × 5/12 = 500 px.
    private fun computeHalfExpandedRatio(): Float {
        return 5.0f / 12.0f
    }

    private fun initBottomSheetHeaderViewController() {
        // The first listener expands the sheet and the second collapses it; the controller
        // instance is not kept by this fragment.
        BottomSheetHeaderViewController(requireView(), LLFaultTolerantClickListener {
            searchBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        }, LLFaultTolerantClickListener {
            searchBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }, null)
    }

    private fun initSearchEditText() {
        // Fires on both gain and loss of focus, so the view model always receives the current
        // focus flag; only gaining focus also maximizes the sheet.
        llSearchEditText.setOnFocusChangeListener(LLFaultTolerantOnFocusChangeListener { _, hasFocus ->
            llViewModel.dispatchAction(LLAction.SetSearchInputFocused(hasFocus))
            if (hasFocus) {
                focusSearchField()
            }
        })

        // A tap on an already focused field raises no focus change, so the click handler
        // re-maximizes a sheet that was lowered while focus stayed in the field.
        llSearchEditText.setOnClickListener(LLFaultTolerantClickListener {
            if (llSearchEditText.hasFocus()) {
                focusSearchField()
            }
        })

        llSearchEditText.addTextChangedListener(searchTextWatcher)

        llSearchEditText.setOnKeyListener(LLFaultTolerantOnKeyListener { _, keyCode, keyEvent ->
            val llSearchResultsAdapter = llSearchSuggestionsRecyclerView.adapter!! as SearchResultsAdapter
            var consumedTheKeyEvent = false

            // Enter or D-pad center pressed down
            if ( (keyEvent != null) && (keyEvent.action == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) ) {
                val llSearchEditTextText = llSearchEditText.text
                // Blank text or an empty suggestion list leaves the key event unconsumed, so the
                // EditText's default handling of Enter still runs.
                if (! llSearchEditTextText.isBlank()) {
                    if (llSearchResultsAdapter.llFaultTolerantGetItemCount() != 0) {
                        val searchResults: Iterable<SearchResult> = llSearchResultsAdapter.dataItems
                        // Each item in the suggestions adapter is cast to SearchSuggestion, so
                        // that adapter must hold only suggestions when Enter is pressed.
                        val searchSuggestions: List<String> = searchResults.map { searchResult: SearchResult -> (searchResult as SearchSuggestion).searchSuggestion}
                        // Sends every visible suggestion together with the map camera position and
                        // locale; the null second argument and the "typing" trigger set this apart
                        // from the custom-action search.
                        val actions = searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(llViewModel, llState(), null, searchSuggestions, llViewModel.mapboxMap.cameraPosition, locale(requireContext()), "typing")
                        llViewModel.dispatchMultipleActions(actions)
                        consumedTheKeyEvent = true
                    }
                }
            }

            if (consumedTheKeyEvent) {
                // Only a consumed Enter lowers the sheet to half height so the results on the map
                // come into view.
                defocusSearchFieldAndHalfExpandSearchView()
            }
            consumedTheKeyEvent
        })

    }

    // All four adapters are set here, before initSearchEditText runs, because the key listener and
    // the state observers cast these adapters with !!.
    private fun initSearchResultsRecyclerViews() {
        initCustomActionRecyclerView()
        initRecentSearchesRecyclerView()
        initSearchSuggestionsRecyclerView()
        initSuggestedLocationsRecyclerView()
    }

    private fun initCustomActionRecyclerView() {
        llCustomActionsRecyclerView.layoutManager = LinearLayoutManager(requireView().context)
        // The adapter receives the view model plus a click listener that branches on each action's
        // behavior.
        llCustomActionsRecyclerView.adapter = CustomActionsAdapter(llViewModel, object : CustomActionsAdapter.OnCustomActionClickListener {
            override fun onCustomActionClick(customAction: CustomAction) {
                when(customAction.behavior) {
                    CustomActionBehavior.Grab -> llViewModel.dispatchAction(LLAction.ShowGrabForVenueStart)
                    CustomActionBehavior.Search -> {
                        // The sheet is half-expanded first, then the action's value serves both as
                        // the query and as the single suggestion searched for, tagged with the
                        // "customAction" trigger.
                        defocusSearchFieldAndHalfExpandSearchView()
                        val searchTrigger = "customAction"
                        val poisActions = searchForPOIsMatchingAutocompletionsAndReturnActionsForSearchSuggestionSelected(llViewModel, llState(), customAction.value, listOf(customAction.value), llViewModel.mapboxMap.cameraPosition, locale(requireContext()), searchTrigger)
                        llViewModel.dispatchMultipleActions(poisActions)
                    }
                }
            }
        })
    }

    private fun llState(): LLState {
        // Throws NullPointerException if the state LiveData has no value yet; every handler here
        // reads state through this method.
        return llViewModel.llState.value!!
    }

    private fun initRecentSearchesRecyclerView() {
        llRecentSearchesRecyclerView.layoutManager = LinearLayoutManager(requireView().context)
        // The recent searches, suggestions and suggested locations lists share one click listener,
        // so selecting from any of them takes the same path.
        llRecentSearchesRecyclerView.adapter = SearchResultsAdapter(llViewModel, searchResultPOIClickListener)
    }

    private fun initSearchSuggestionsRecyclerView() {
        llSearchSuggestionsRecyclerView.layoutManager = LinearLayoutManager(requireView().context)
        llSearchSuggestionsRecyclerView.adapter = SearchResultsAdapter(llViewModel, searchResultPOIClickListener)
    }

    private fun initSuggestedLocationsRecyclerView() {
        llSuggestedLocationsRecyclerView.layoutManager = LinearLayoutManager(requireView().context)
        llSuggestedLocationsRecyclerView.adapter = SearchResultsAdapter(llViewModel, searchResultPOIClickListener)
    }

    private fun initFaders() {
        moreResultsOnOtherLevelTooltipFader = Fader(llMoreResultsOnOtherLevelsTooltip)
    }

    // Initialized when the fragment is constructed, so it exists before the init methods pass it
    // to the adapters.
    private val searchResultPOIClickListener = object : SearchResultsAdapter.OnSearchResultClickListener {
        override fun onSearchResultClick(searchResult: SearchResult) {
            LLFaultTolerantLambda {
                // The whole selection flow is turned into a batch of actions from the current
                // state and the chosen result.
                llViewModel.dispatchMultipleActions(actionsForSearchResultSelected(llViewModel, llState(), searchResult))
            }
        }
    }

    // Registered in initSearchEditText; programmatic setText calls such as in clearSearchTextField
    // and the set-query observer also reach this watcher.
    private var searchTextWatcher = LLFaultTolerantTextWatcher(
        {
            // Runs before the blank check so the clear and directions buttons swap on every text
            // change, including when the text is emptied.
            toggleVisibilityOfClearButtonAndDirectionsButtonBecauseTheyOverlap()
            if ((it != null) && (!it.isBlank())) {
                llSearchHintTextView.visibility = View.GONE
                // Each non-blank change starts a new proximity search with the raw text, map
                // center, rendered ordinal and device locale.
                val proximitySearchQuery = ProximitySearchQuery(
                    it.toString(),
                    llViewModel.mapboxCenter,
                    llViewModel.renderedOrdinal,
                    true,
                    locale(requireContext())
                )
                llViewModel.dispatchAction(LLAction.ProximitySearchStart(proximitySearchQuery))

            } else {
                llSearchHintTextView.visibility = View.VISIBLE
                // With no text the panels fall back to custom actions or recent searches,
                // depending on focus.
                maybeToggleSearchContent(false)
            }
        },
        null,
        null
    )

    private fun updateBottomSpacerSize() {
        // Each call builds a new handler and posts its own run, so several quick calls queue
        // several recomputations 500 ms later, the last one winning.
        val llSearchBottomSheetBottomSpacerActionDelayHandler = Handler(Looper.getMainLooper(), null)
        llSearchBottomSheetBottomSpacerActionDelayHandler.postDelayed(LLFaultTolerantRunnable {
            // Heights are read after the delay because views report 0 until they have been laid
            // out.
            val applicationViewHeight = calculateApplicationViewHeight(requireView())
            val bottomSpacerLayoutParams = llSearchBottomSheetBottomSpacer.layoutParams
            val targetBottomSpacerHeightOnLargerThanMobileDevices = (applicationViewHeight * 0.45).toInt()
            val customActionsHeight = llSearchSubContent.height
            val searchHeaderHeight = llSearchHeaderBackground.height
            val searchHeaderTopRimHeight = llSearchHeaderTopRim.height
            // Example: app height 2000, sub-content 300, header 150, rim 20 gives 2000 − 470 =
            // 1530, above the 45% floor of 900, so 1530 is used; with sub-content 1500 the result
            // is 330 and the floor of 900 is used instead.
            val calculatedBottomSheetBottomSpacerHeight = applicationViewHeight - (customActionsHeight + searchHeaderHeight + searchHeaderTopRimHeight)
            bottomSpacerLayoutParams.height = max(targetBottomSpacerHeightOnLargerThanMobileDevices, calculatedBottomSheetBottomSpacerHeight)

            // Changing layoutParams.height alone does not resize the view; requestLayout makes the
            // new height take effect.
            llSearchBottomSheetBottomSpacer.requestLayout()
        }, 500)
    }

    private fun initGrabController() {
        // Deferred until the Grab init flag fires; see the grabController field.
        grabController = GrabController(llViewModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.ll_search_fragment, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters: views must be bound before the fader, header text, bottom sheet and
        // buttons can use them, while the search field and result lists are set up later by an
        // observer.
        LLFaultTolerantLambda {
            super.onViewCreated(view, savedInstanceState)

            initViewIDs()

            initFaders()

            initSearchResultSectionHeaders()

            initBottomSheet()

            initClearButton()

            initNavigationButton()

            initLevelsButton()
        }
    }

    private fun initViewIDs() {
        // Each lookup goes through requireView, so this can only run once onCreateView has
        // returned a view.
        llContentFloatingAboveSearchHeaderTopRim = requireView().findViewById(R.id.llContentFloatingAboveSearchHeaderTopRim)

        llMoreResultsOnOtherLevelsTooltip = requireView().findViewById(R.id.llMoreResultsOnOtherLevelsTooltip)
        llLevelsButtonMoreResultsTooltipText = requireView().findViewById(R.id.llLevelsButtonMoreResultsTooltipText)
        llLevelsButtonMoreResultsTooltipIconImageView = requireView().findViewById(R.id.llLevelsButtonMoreResultsTooltipIconImageView)
        llLevelsButtonMoreResultsTooltipMoreResultsIconImageView = requireView().findViewById(R.id.llLevelsButtonMoreResultsTooltipMoreResultsIconImageView)

        llSearchBottomSheetCoordinator = requireView().findViewById(R.id.llSearchBottomSheetCoordinator)
        llBottomSheetHeaderTopRimBackgroundDropShadow = requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackgroundDropShadow)
        llBottomSheetHeaderTopRimBackground = requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackground)
        llBottomSheetHeaderSelectorCloseControl = requireView().findViewById(R.id.llBottomSheetHeaderSelectorCloseControl)
        llSearchHeader = requireView().findViewById(R.id.llSearchHeader)
        llSearchHeaderBackground = requireView().findViewById(R.id.llSearchHeaderBackground)
        llSearchInputFieldBackground = requireView().findViewById(R.id.llSearchInputFieldBackground)
        llSearchHintTextView = requireView().findViewById(R.id.llSearchHintTextView)
        llSearchEditText = requireView().findViewById(R.id.llSearchEditText)
        llMapScreenClearTextButton = requireView().findViewById(R.id.llMapScreenClearTextButton)
        llDirectionsButtonImageView = requireView().findViewById(R.id.llDirectionsButtonImageView)
        llLevelsButtonBackgroundImageView = requireView().findViewById(R.id.llLevelsButtonBackgroundImageView)
        llLevelsButtonImageView = requireView().findViewById(R.id.llLevelsButtonImageView)
        llLevelsButtonMoreResultsIconImageView = requireView().findViewById(R.id.llLevelsButtonMoreResultsIconImageView)
        llSearchContent = requireView().findViewById(R.id.llSearchContent)
        llCustomActionsRecyclerView = requireView().findViewById(R.id.llCustomActionsRecyclerView)
        llSearchNoResultsFoundLayout = requireView().findViewById(R.id.llSearchNoResultsFoundLayout)
        llSearchRecyclerViewsLayout = requireView().findViewById(R.id.llSearchRecyclerViewsLayout)
        llRecentSearchesRecyclerView = requireView().findViewById(R.id.llRecentSearchesRecyclerView)
        llSearchSuggestionsRecyclerView = requireView().findViewById(R.id.llSearchSuggestionsRecyclerView)
        llSuggestedLocationsLabel = requireView().findViewById(R.id.llSuggestedLocationsLabel)
        llSuggestedLocationsLabel_llSearchResultSectionHeaderTopDivider = llSuggestedLocationsLabel.findViewById(R.id.llSearchResultSectionHeaderTopDivider)
        llSuggestedLocationsLabel_llSearchResultSectionHeaderBackground = llSuggestedLocationsLabel.findViewById(R.id.llSearchResultSectionHeaderBackground)
        llSuggestedLocationsLabel_llSearchResultSectionHeaderTextView = llSuggestedLocationsLabel.findViewById(R.id.llSearchResultSectionHeaderTextView)
        llSuggestedLocationsLabel_llSearchResultSectionHeaderBottomDivider = llSuggestedLocationsLabel.findViewById(R.id.llSearchResultSectionHeaderBottomDivider)
        llSuggestedLocationsRecyclerView = requireView().findViewById(R.id.llSuggestedLocationsRecyclerView)
        llMapScreenSearchImageView = requireView().findViewById(R.id.llMapScreenSearchImageView)
        llSearchBottomSheetTopSpacer = requireView().findViewById(R.id.llSearchBottomSheetTopSpacer)
        llSearchBottomSheetBottomSpacer = requireView().findViewById(R.id.llSearchBottomSheetBottomSpacer)
        llSearchSubContent = requireView().findViewById(R.id.llSearchSubContent)
        llSearchHeaderTopRim = requireView().findViewById(R.id.llSearchHeaderTopRim)
    }

    private fun initializePeekHeightAfterChildHeightsKnown() {
        // Wait briefly so the header height is known before using it as peek height
        val llSearchSubContentLayoutDelayHandler = Handler(Looper.getMainLooper(), null)
        llSearchSubContentLayoutDelayHandler.postDelayed(LLFaultTolerantRunnable {
            searchBottomSheetBehavior.apply {
                // The header's measured height becomes the collapsed height, so a collapsed sheet
                // shows just the search header.
                peekHeight = llSearchHeader.height

                requireView().invalidate()

                // Done after the peek height is set, so the sheet opens half-expanded and, once
                // settled, reports SetSearchViewHalfExpanded through the state callback.
                state = BottomSheetBehavior.STATE_HALF_EXPANDED
            }
        }, 50)
    }

    private fun populate() {
        // Called each time the search view is shown, so the hint and peek height are refreshed on
        // every show.
        populateSearchTextViewHint()
        initializePeekHeightAfterChildHeightsKnown()
    }

    private fun populateSearchTextViewHint() {
        // The hint text is derived from the current state, so it can differ between shows.
        llSearchHintTextView.text = searchTextViewHint(llState())
    }

    override fun initUIObservers() {
        // Every observer below acts only when its flag becomes true and ignores false; a flag that
        // is already true when observing starts is delivered right away. All of them are bound to
        // viewLifecycleOwner and stop with the view.
        llState().isInitSearchViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInitSearchViewInProgress: Boolean ->
                if (isInitSearchViewInProgress) {
                    // The recycler views are set up before the edit text because the key listener
                    // casts the suggestions adapter.
                    initSearchResultsRecyclerViews()

                    initSearchEditText()

                    llViewModel.dispatchAction(LLAction.InitSearchViewFinish)
                }
            })

        llState().isInitGrabFoodOrderingInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isInitGrabFoodOrderingInProgress: Boolean ->
                if (isInitGrabFoodOrderingInProgress) {
                    initGrabController()
                }
            })

        llState().isApplyLLUIThemeToSearchFragmentInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isApplyLLUIThemeToSearchFragmentInProgress: Boolean ->
                if (isApplyLLUIThemeToSearchFragmentInProgress) {
                    // Theming happens here, after views are bound, and the Finish action follows
                    // only once every view has been styled.
                    applyLLUITheme()

                    llViewModel.dispatchAction(LLAction.ApplyLLUIThemeToSearchFragmentFinish)
                }
            })

        llState().isShowSearchViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isShowSearchViewInProgress: Boolean ->
                if (isShowSearchViewInProgress) {
                    // populate schedules the peek height and half-expand 50 ms later, so the view
                    // is visible before the sheet settles.
                    populate()

                    requireView().visibility = View.VISIBLE // SearchFragment

                    llViewModel.dispatchAction(LLAction.ShowSearchViewFinish)
                }
            })
        llState().isHideSearchViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isHideSearchViewInProgress: Boolean ->
                if (isHideSearchViewInProgress) {
                    requireView().visibility = View.GONE // SearchFragment

                    llViewModel.dispatchAction(LLAction.HideSearchViewFinish)
                }
            })
        llState().isMaximizeSearchViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isMaximizeSearchViewInProgress: Boolean ->
                if (isMaximizeSearchViewInProgress) {
                    // Setting the state animates the sheet; when it settles the state callback
                    // dispatches SetSearchViewMaximized.
                    searchBottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                    llViewModel.dispatchAction(LLAction.MaximizeSearchViewFinish)
                }
            })
        llState().isHalfExpandSearchViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isHalfExpandSearchViewInProgress: Boolean ->
                if (isHalfExpandSearchViewInProgress) {
                    searchBottomSheetBehavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED

                    llViewModel.dispatchAction(LLAction.HalfExpandSearchViewFinish)
                }
            })
        llState().isMinimizeSearchViewInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isMinimizeSearchViewInProgress: Boolean ->
                if (isMinimizeSearchViewInProgress) {
                    searchBottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

                    llViewModel.dispatchAction(LLAction.MinimizeSearchViewFinish)
                }
            })
        // Both updates call maybeToggleSearchContent; the second one, from
        // updateSuggestedLocationsAdapterData, decides the final panels, for example showing the
        // no-results layout when the field has text and both lists are empty.
        llState().isShowSearchResultsInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isShowSearchResultsInProgress: Boolean ->
                if (isShowSearchResultsInProgress) {
                    updateSearchSuggestionsAdapterData()
                    updateSuggestedLocationsAdapterData()

                    llViewModel.dispatchAction(LLAction.ShowSearchResultsFinish)
                }
            })
        llState().isDisableLevelsSelectorButtonInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isDisableLevelsSelectorButtonInProgress: Boolean ->
                if (isDisableLevelsSelectorButtonInProgress) {
                    // Both images are disabled because both carry the level selector click
                    // listener.
                    llLevelsButtonImageView.isEnabled = false
                    llLevelsButtonBackgroundImageView.isEnabled = false

                    llViewModel.dispatchAction(LLAction.DisableLevelsSelectorButtonFinish)
                }
            })
        llState().isEnableLevelsSelectorButtonInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isEnableLevelsSelectorButtonInProgress: Boolean ->
                if (isEnableLevelsSelectorButtonInProgress) {
                    llLevelsButtonImageView.isEnabled = true
                    llLevelsButtonBackgroundImageView.isEnabled = true

                    llViewModel.dispatchAction(LLAction.EnableLevelsSelectorButtonFinish)
                }
            })
        llState().isShowMoreResultsIndicatorInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isShowMoreResultsIndicatorInProgress: Boolean ->
                if (isShowMoreResultsIndicatorInProgress) {
                    llLevelsButtonMoreResultsIconImageView.visibility = View.VISIBLE

                    llViewModel.dispatchAction(LLAction.ShowMoreResultsIndicatorFinish)
                }
            })
        llState().isHideMoreResultsIndicatorInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isHideMoreResultsIndicatorInProgress: Boolean ->
                if (isHideMoreResultsIndicatorInProgress) {
                    llLevelsButtonMoreResultsIconImageView.visibility = View.GONE

                    llViewModel.dispatchAction(LLAction.HideMoreResultsIndicatorFinish)
                }
            })
        llState().isSetQueryInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isSetQueryInProgress: Boolean ->
                if (isSetQueryInProgress) {
                    // setText fires searchTextWatcher, so a non-blank query also starts a
                    // proximity search and swaps the buttons.
                    llSearchEditText.setText(llState().query)

                    llViewModel.dispatchAction(LLAction.SetQueryFinish)
                }
            })
        llState().isShowMoreResultsTooltipInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isShowMoreResultsTooltipInProgress: Boolean ->
                if (isShowMoreResultsTooltipInProgress) {
                    moreResultsOnOtherLevelTooltipFader.show()

                    val moreResultsOnOtherLevelTooltipTimeoutHandler = Handler(Looper.getMainLooper(), null)
                    // Each show posts its own 5000 ms timer that is never cancelled, so showing
                    // again within 5 s leaves the earlier timer pending as well.
                    moreResultsOnOtherLevelTooltipTimeoutHandler.postDelayed(LLFaultTolerantRunnable {
                        llViewModel.dispatchAction(LLAction.HideMoreResultsTooltipStart)
                    }, 5000)

                    // Finish is dispatched right after show(), not when the timer fires.
                    llViewModel.dispatchAction(LLAction.ShowMoreResultsTooltipFinish)
                }
            })
        llState().isHideMoreResultsTooltipInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isHideMoreResultsTooltipInProgress: Boolean ->
                if (isHideMoreResultsTooltipInProgress) {
                    moreResultsOnOtherLevelTooltipFader.hide()

                    llViewModel.dispatchAction(LLAction.HideMoreResultsTooltipFinish)
                }
            })
        llState().isSetCustomActionsInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isSetCustomActionsInProgress: Boolean ->
                if (isSetCustomActionsInProgress) {
                    val llCustomActionsAdapter = llCustomActionsRecyclerView.adapter!! as CustomActionsAdapter
                    // Requires customActions to be non-null whenever this flag is raised.
                    llCustomActionsAdapter.updateDataItems(llState().customActions!!)

                    llViewModel.dispatchAction(LLAction.SetCustomActionsFinish)
                }
            })
        llState().isShowGrabForVenueInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isShowGrabForVenueInProgress: Boolean ->
                if (isShowGrabForVenueInProgress) {
                    grabController.showGrab()

                    llViewModel.dispatchAction(LLAction.ShowGrabForVenueFinish)
                }
            })
        llState().isShowGrabForSelectedPOIInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isShowGrabForSelectedPOIInProgress: Boolean ->
                if (isShowGrabForSelectedPOIInProgress) {
                    // Requires both a selected POI in state and an earlier Grab init that assigned
                    // grabController.
                    grabController.showGrabForPOI(llState().selectedPOI!!)

                    llViewModel.dispatchAction(LLAction.ShowGrabForSelectedPOIFinish)
                }
            })
        llState().isClearSearchInputFieldInProgress.observe(
            viewLifecycleOwner,
            LLFaultTolerantObserver { isClearSearchInputFieldInProgress: Boolean ->
                if (isClearSearchInputFieldInProgress) {
                    clearSearchTextField()
                    // After clearing, the panels switch back to custom actions or recent searches
                    // based on focus.
                    maybeToggleSearchContent(false)

                    llViewModel.dispatchAction(LLAction.ClearSearchInputFieldFinish)
                }
            })
    }

    private fun clearSearchTextField() {
        // The empty setText fires searchTextWatcher, whose blank branch also shows the hint and
        // refreshes the panels.
        llSearchEditText.setText("")
        llSearchHintTextView.visibility = View.VISIBLE
    }

    // The two buttons share one spot, so exactly one is visible: directions when the text is empty
    // or blank, clear otherwise.
    private fun toggleVisibilityOfClearButtonAndDirectionsButtonBecauseTheyOverlap() {
        val editTextContents = llSearchEditText.text
        if ((editTextContents == null) || editTextContents.isBlank()) {
            llDirectionsButtonImageView.visibility = View.VISIBLE
            llMapScreenClearTextButton.visibility = View.GONE
        } else {
            llDirectionsButtonImageView.visibility = View.GONE
            llMapScreenClearTextButton.visibility = View.VISIBLE
        }
    }

    // Picks at most one panel: empty text without focus shows custom actions; empty text with
    // focus shows recent searches if there are any; typed text shows the no-results layout when
    // the argument is true and the results groups when it is false.
    private fun maybeToggleSearchContent(isTransitioningFromTruthyToFalseToTriggerSearch: Boolean) {
        val editTextContents = llSearchEditText.text

        // All start as GONE, so any case not chosen below hides its panel.
        var llCustomActionsRecyclerViewVisibility = View.GONE
        var llRecentSearchesRecyclerViewVisibility = View.GONE
        var llSearchRecyclerViewsLayoutVisibility = View.GONE
        var llSearchNoResultsFoundLayoutVisibility = View.GONE

        if ((editTextContents == null) || editTextContents.isBlank()) {
            // Search field is empty
            if (! llSearchEditText.hasFocus()) {
                llCustomActionsRecyclerViewVisibility = View.VISIBLE
            } else {
                llRecentSearchesRecyclerViewVisibility =
                    if (llState().recentSearches.isEmpty())
                        View.GONE    // Hide recent since there are no searches yet
                    else
                        View.VISIBLE // Show recent since there is at least one search
            }
        } else {
            // User has typed text
            if (isTransitioningFromTruthyToFalseToTriggerSearch) {
                // No search results for the typed text
                llSearchNoResultsFoundLayoutVisibility = View.VISIBLE
            } else {
                // Show the search results groups
                llSearchRecyclerViewsLayoutVisibility = View.VISIBLE
            }
        }

        llCustomActionsRecyclerView.visibility = llCustomActionsRecyclerViewVisibility
        llRecentSearchesRecyclerView.visibility = llRecentSearchesRecyclerViewVisibility
        llSearchRecyclerViewsLayout.visibility = llSearchRecyclerViewsLayoutVisibility
        llSearchNoResultsFoundLayout.visibility = llSearchNoResultsFoundLayoutVisibility

        // Custom actions are refreshed whenever that panel becomes visible, so it reflects the
        // latest adapter data.
        if (llCustomActionsRecyclerViewVisibility == View.VISIBLE) {
            val llCustomActionsAdapter =
                llCustomActionsRecyclerView.adapter as CustomActionsAdapter
            llCustomActionsAdapter.notifyDataSetChanged()
        }

        // Both branches end in a spacer recompute, because updateRecentSearchesAdapterData also
        // calls updateBottomSpacerSize.
        if (llRecentSearchesRecyclerViewVisibility == View.VISIBLE) {
            updateRecentSearchesAdapterData()
        } else {
            updateBottomSpacerSize()
        }
    }

    private fun updateRecentSearchesAdapterData() {
        val searchSidekicks = llState().recentSearches
        // Recent searches have no section header, so null is passed for it.
        updateSearchResultAdapterData(llRecentSearchesRecyclerView, null, searchSidekicks)
    }

    private fun updateSearchSuggestionsAdapterData() {
        // Run first so that, once text is present, the results groups container is visible before
        // its list is filled.
        maybeToggleSearchContent(false)

        // Requires searchSuggestions to be non-null when the show-results flag fires.
        val searchSidekicks: List<SearchSuggestion> = llState().searchSuggestions!!
        updateSearchResultAdapterData(llSearchSuggestionsRecyclerView, null, searchSidekicks)
    }

    private fun updateSuggestedLocationsAdapterData() {
        val searchSuggestions: List<SearchSuggestion> = llState().searchSuggestions!!
        val suggestedLocations: List<SearchResultPOI> = llState().suggestedLocations!!

        // True only when both lists are empty, e.g. 0 suggestions and 0 locations gives the
        // no-results layout, while 2 suggestions and 0 locations keep the results groups.
        maybeToggleSearchContent(searchSuggestions.isEmpty() && suggestedLocations.isEmpty())

        updateSearchResultAdapterData(llSuggestedLocationsRecyclerView, llSuggestedLocationsLabel, suggestedLocations)
    }

    private fun updateSearchResultAdapterData(
        llSearchResultsRecyclerView: RecyclerView,
        sectionHeaderView: View?,
        searchResults: List<SearchResult>
    ) {
        // The !! cast assumes the init methods gave this RecyclerView a SearchResultsAdapter.
        val llRecyclerViewAdapter = llSearchResultsRecyclerView.adapter!! as SearchResultsAdapter

        // An empty list hides both the list and its optional header, so no empty section header is
        // shown.
        val visibility = if (searchResults.isEmpty()) View.GONE else View.VISIBLE
        llSearchResultsRecyclerView.visibility = visibility
        sectionHeaderView?.visibility = visibility

        llRecyclerViewAdapter.updateDataItems(searchResults)

        // The list height may have changed, so the spacer is recomputed after the data swap.
        updateBottomSpacerSize()
    }

    /**
     * using LLUITheme defined in app model
     */
    private fun applyLLUITheme() {
        // Requires both the state value and its llUITheme to be non-null, and the views to be
        // bound by initViewIDs.
        val llUITheme = (llViewModel.llState.value!!).llUITheme!!

        applyLLUIThemeToBottomSheetTopRim(llUITheme, llBottomSheetHeaderTopRimBackgroundDropShadow, llBottomSheetHeaderTopRimBackground, llBottomSheetHeaderSelectorCloseControl)

        applyLLUIThemeToViewBackgroundColor(llUITheme.globalBackground, llSearchHeaderBackground)
        applyLLUIThemeToViewBackgroundColor(llUITheme.globalPrimaryText, llSearchBottomSheetTopSpacer)
        applyLLUIThemeToViewBackgroundColor(llUITheme.globalBackground, llSearchContent)

        applyLLUIThemeToImageView(llUITheme.globalPrimaryText, llSearchInputFieldBackground)
        applyLLUIThemeToImageView(llUITheme.globalSecondaryText, llMapScreenSearchImageView)
        applyLLUIThemeToTextView(llUITheme.h2Regular, llUITheme.globalPrimaryText, llSearchHintTextView)
        applyLLUIThemeToTextView(llUITheme.h2Regular, llUITheme.globalPrimaryText, llSearchEditText)
        // Selector calls take two colors, whereas the single-color calls apply one color to the
        // view.
        applyLLUIThemeSelectorToImageView(llUITheme.globalSecondaryText, llUITheme.globalPrimaryText, llMapScreenClearTextButton)

        applyLLUIThemeSelectorToImageView(llUITheme.globalSecondaryText, llUITheme.globalPrimaryText, llDirectionsButtonImageView)

        applyLLUIThemeToImageView(llUITheme.globalPrimaryText, llLevelsButtonBackgroundImageView)
        applyLLUIThemeSelectorToImageView(llUITheme.globalSecondaryText, llUITheme.globalPrimaryText, llLevelsButtonImageView)

        // The levels button indicator uses the same theme color as the tooltip's more-results icon
        // below, so the two match.
        applyLLUIThemeToImageView(llUITheme.mapNavSearchResults, llLevelsButtonMoreResultsIconImageView)

        // Style the section headers
        applyLLUIThemeToSearchResultSectionHeader(
            llUITheme,
            llSuggestedLocationsLabel_llSearchResultSectionHeaderTopDivider,
            llSuggestedLocationsLabel_llSearchResultSectionHeaderBackground,
            llSuggestedLocationsLabel_llSearchResultSectionHeaderTextView,
            llSuggestedLocationsLabel_llSearchResultSectionHeaderBottomDivider
        )

        applyLLUIThemeToViewBackgroundColor(llUITheme.globalBackground, llSearchNoResultsFoundLayout)
        // Both spacers take the primary text color as their background.
        applyLLUIThemeToViewBackgroundColor(llUITheme.globalPrimaryText, llSearchBottomSheetBottomSpacer)

        applyLLUIThemeToImageView(llUITheme.globalSecondaryText, llLevelsButtonMoreResultsTooltipIconImageView)
        applyLLUIThemeToImageView(llUITheme.mapNavSearchResults, llLevelsButtonMoreResultsTooltipMoreResultsIconImageView)
        applyLLUIThemeToTextView(llUITheme.h5Regular, llUITheme.globalSecondaryText, llLevelsButtonMoreResultsTooltipText)
        // The tooltip gets a color filter on its background instead of a plain background color.
        applyLLUIThemeToViewBackgroundColorFilter(llUITheme.globalBackground, llMoreResultsOnOtherLevelsTooltip)
    }
}
