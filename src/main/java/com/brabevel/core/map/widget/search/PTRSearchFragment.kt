/*
 * Runs a point-of-interest search inside a full-screen bottom-sheet dialog, and places a floating
 * search button in a host layout that opens the dialog. `display` creates the button or shows it
 * again, and a tap on it shows this same instance through a weakly held `FragmentManager`. Text
 * changes go to `doSearch`, which passes its work to `FragmentReadyTaskHandler`; `onStart` runs
 * any pending work. The search runs on a named executor, and adapter and progress updates are
 * posted back to the main thread. The venue id and search text are read from the saved state, or
 * else from the `newInstance` arguments.
 */
package com.brabevel.core.map.widget.search

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.util.NamedExecutor
import com.brabevel.core.util.runOnMainThread
import com.brabevel.core.util.runAsync
import com.brabevel.core.R
import com.brabevel.core.management.PoiManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.util.addTextWatcher
import com.brabevel.core.map.util.hideKeyboard
import com.brabevel.core.map.widget.FragmentReadyTaskHandler
import com.brabevel.core.map.widget.PTRFullScreenBottomSheetDialogFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.PositioningTypes
import java.lang.ref.WeakReference
import java.util.Collections

class PTRSearchFragment : PTRFullScreenBottomSheetDialogFragment<PTRSearchFragmentListener>, Advertiser<PTRSearchFragmentListener>, SearchResultRowEventListener {

    private var poiManager: PoiManager? = null

    /**
     * Restored from the bundle in `onActivityCreated`; if it is still null, the first search fills
     * it from the last valid calculated location and later searches reuse it.
     */
    internal var selectedVenue: Venue? = null

    private lateinit var searchEditText: EditText
    private lateinit var searchResultRecyclerView: RecyclerView
    private lateinit var loadingIndicatorProgressBar: ProgressBar

    private lateinit var searchButtonListener: PTRSearchButton.Listener
    internal var executor: NamedExecutor = NamedExecutor(PTRSearchFragment::class.java.toString(), 10)
    private val poiSearchResultAdapter: PoiSearchResultAdapter = PoiSearchResultAdapter(this)

    private var searchButton: PTRSearchButton? = null

    /**
     * Weakly held so the button listener does not keep the host's manager alive; once that manager
     * is collected, button taps do nothing.
     */
    private var parentFragmentManager: WeakReference<FragmentManager>? = null

    private val fragmentReadyTaskHandler = FragmentReadyTaskHandler(this)

    constructor(): super(R.layout.fragment_poi_search) {
    }

    init {
        // Shows this same fragment instance under `TAG`, so its executor, adapter and selected
        // venue carry over between openings.
        searchButtonListener = object : PTRSearchButton.Listener {
            override fun onButtonEvent(eventType: PTRSearchButton.EventType, view: PTRSearchButton) {
                parentFragmentManager?.get()?.let { fragmentManager ->
                    show(fragmentManager, TAG)
                }
            }
        }
    }

    private fun createSearchButton(context: Context, parentToAttachButton: ViewGroup, fragmentManager: FragmentManager) {
        // Stored before the destroyed-activity check, so the weak reference is set even when no
        // button gets created.
        parentFragmentManager = WeakReference(fragmentManager)

        // Returning here leaves `searchButton` null, so the next `display` call tries to create
        // the button again.
        if (context is Activity && (context as Activity).isDestroyed) {
            Plog.v("Activity is currently finishing. Can't use context to create ${PTRSearchButton::class.java}")
            return
        }

        val button = PTRSearchButton(context)
        searchButton = button
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        button.id = View.generateViewId()
        button.contentDescription = "searchButton"
        params.gravity = Gravity.TOP or Gravity.END

        val margin = context.resources.getDimensionPixelOffset(R.dimen.activity_vertical_margin)
        params.marginEnd = margin

        val topMargin = context.resources.getDimensionPixelOffset(R.dimen.huge_margin)
        params.topMargin = topMargin

        // Inserts the button as the third child; `addView` throws `IndexOutOfBoundsException` if
        // the parent has fewer than two children.
        parentToAttachButton.addView(button, 2, params)
        button.addListener(searchButtonListener)
    }

    private fun doSearch(searchQuery: String) {
        // Listeners and the progress bar are touched only once the handler lets the block run;
        // `onStart` flushes the blocks that waited.
        fragmentReadyTaskHandler.handle {
            advertise {
                it.onSearchInput(searchQuery)
            }

            loadingIndicatorProgressBar.visibility = View.VISIBLE

            // Venue lookup and `searchPois` run off the main thread, so every view change below is
            // posted back through `runOnMainThread`.
            executor.runAsync {
                if (selectedVenue == null) {
                    selectedVenue = Pointr.getPointr()?.positionManager?.lastValidCalculatedLocation?.venue
                }

                if (selectedVenue == null) {
                    Plog.w("Selected Venue is null. Can't perform the search")
                    executor.runOnMainThread { loadingIndicatorProgressBar.visibility = View.GONE }
                    return@runAsync
                }

                // A missing `poiManager` or a null result submits an empty list, so results from
                // an earlier query do not stay on screen.
                poiManager?.searchPois(selectedVenue!!, searchQuery)?.let { searchResult ->
                    executor.runOnMainThread {
                        poiSearchResultAdapter.submitList(searchResult.poiGroupList)
                    }
                } ?: run {
                    executor.runOnMainThread {
                        poiSearchResultAdapter.submitList(Collections.emptyList())
                    }
                }

                // Posted after the list update, so the progress bar hides once the new results are
                // queued.
                executor.runOnMainThread {
                    loadingIndicatorProgressBar.visibility = View.GONE
                }
            }
        }
    }

    internal fun hide() {
        searchButton?.hide()

        // The button is hidden in every case, but the dialog is dismissed only while it is
        // attached and visible.
        if (isAdded && isVisible ) {
            dismiss()
        }
    }

    fun display(context: Context, rootView: ViewGroup, parentFragmentManager: FragmentManager) {
        // A button that already exists is shown again only when it is `GONE`; the first call, or a
        // call after a failed creation, builds the button.
        searchButton?.let {
            if (it.visibility == View.GONE) {
                it.show()
            }
        } ?: run {
            createSearchButton(context, rootView, parentFragmentManager)
        }
    }

    /**
     * Searches without changing the edit text, so the field can differ from the query that
     * produced the shown results.
     */
    fun setSearchQuery(searchQuery: String) {
        doSearch(searchQuery)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Until this runs, `poiManager` is null and searches submit an empty list.
        poiManager = Pointr.getPointr()?.poiManager

        (savedInstanceState ?: arguments)?.let {
            // The saved state, else the arguments newInstance was given. An unknown venue id keeps
            // the venue already selected; the text re-triggers a search through the text watcher.
            Pointr.getPointr()?.venueFacilityManager?.getVenue(it.getInt(BUNDLE_VENUE_ID, PositioningTypes.INVALID_VENUE))?.let { venue -> selectedVenue = venue }
            // The view exists by now, and `setText` fires the text watcher, so a restored query is
            // searched again.
            it.getString(BUNDLE_SEARCH_TEXT)?.let { text -> searchEditText.setText(text) }
        }
    }

    override fun onCollapse() {
        // The keyboard is hidden before `dismiss` so it does not stay up once the sheet closes.
        hideKeyboard(searchEditText)
        dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()

        executor.shutdown()
        // The same instance is shown again by the search button: it searches on a new executor.
        executor = NamedExecutor(PTRSearchFragment::class.java.toString(), 10)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BUNDLE_SEARCH_TEXT, searchEditText.text.toString())
        // A missing venue is saved as `INVALID_VENUE`, which `onActivityCreated` treats as
        // unknown.
        outState.putInt(BUNDLE_VENUE_ID, selectedVenue?.internalIdentifier ?: PositioningTypes.INVALID_VENUE)

        super.onSaveInstanceState(outState)
    }

    override fun onSearchResultRowEvent(poi: PoiContainer, event: SearchResultRowEvent) {
        // The fragment passes itself to `onSearchRowEvent`, so listeners can act on it, for
        // example by calling `hide`.
        hideKeyboard(searchEditText)

        advertise {
            it.onSearchRowEvent(this, poi, event)
        }
    }

    override fun onStart() {
        super.onStart()

        // Runs the searches that `doSearch` queued before the fragment was started.
        fragmentReadyTaskHandler.runPendingOperations()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        searchEditText = view.findViewById(R.id.searchPoiEditText)
        searchResultRecyclerView = view.findViewById(R.id.searchResultRecyclerView)
        loadingIndicatorProgressBar = view.findViewById(R.id.loadingIndicatorProgressView)

        searchResultRecyclerView.adapter = poiSearchResultAdapter

        // Each text change, including programmatic `setText`, starts its own search.
        searchEditText.addTextWatcher {
            doSearch(it)
        }
    }

    companion object {
        const val TAG = "PTRPoiSearchViewFragment_TAG"
        private const val BUNDLE_VENUE_ID = "BUNDLE_VENUE_ID"
        private const val BUNDLE_SEARCH_TEXT = "BUNDLE_SEARCH_TEXT"

        @JvmStatic
        @JvmOverloads
        fun newInstance(venueId: Int? = null, currentSearchText: String? = null): PTRSearchFragment {
            val fragment = PTRSearchFragment()
            val args = Bundle()

            args.putInt(BUNDLE_VENUE_ID, venueId ?: PositioningTypes.INVALID_VENUE)
            args.putString(BUNDLE_SEARCH_TEXT, currentSearchText)

            fragment.arguments = args
            return fragment
        }
    }

}
