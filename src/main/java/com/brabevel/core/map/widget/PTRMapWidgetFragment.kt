/*
 * Hosts a map widget that combines a child map fragment, an optional POI search fragment, an
 * optional route summary fragment, a facility/level selector and a loading status view, all built
 * from a parcelable configuration. Views are built in initView, which runs once Pointr is running
 * and location permission has been handled; until then a Pointr state listener or the permission
 * result triggers it. The loadAndSet overloads record the requested venue, facility or level and
 * pass it to MapWidgetDataLoadHandler. Its onSuccess, onError and onTimeOut callbacks then set the
 * map level and the loading view state. Work that needs a started fragment goes through
 * FragmentReadyTaskHandler, whose pending operations run from handleOnStart.
 */
package com.brabevel.core.map.widget

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.brabevel.core.util.NamedExecutor
import com.brabevel.core.util.PermissionUtils
import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.R
import com.brabevel.core.dataaccess.models.DataType
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.PermissionManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.PointrListener
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.ui.PTRFragment
import com.brabevel.core.map.widget.loading.LoadingState
import com.brabevel.core.map.widget.loading.LoadingStatusView
import com.brabevel.core.map.widget.location.LocationSupplier
import com.brabevel.core.map.widget.mapview.DefaultMapFragmentHandler
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener
import com.brabevel.core.map.widget.mapview.ScreenPresenter
import com.brabevel.core.map.widget.route.DefaultRouteSummaryFragmentHandler
import com.brabevel.core.map.widget.route.PTRRouteSummaryFragment
import com.brabevel.core.map.widget.route.PTRRouteSummaryFragmentListener
import com.brabevel.core.map.widget.route.RouteSummaryAction
import com.brabevel.core.map.widget.search.DefaultSearchFragmentHandler
import com.brabevel.core.map.widget.search.PTRSearchFragment
import com.brabevel.core.map.widget.search.PTRSearchFragmentListener
import com.brabevel.core.map.widget.search.SearchResultRowEvent
import com.brabevel.core.map.widget.selection.FacilityLevelSelectionController
import com.brabevel.core.map.widget.selection.FacilityLevelSelectionView
import com.brabevel.core.map.widget.selection.internal.addListener
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.venue.VenueFacilityManager

/**
 * Acts as the data load listener (onSuccess, onError, onTimeOut) and as the ScreenPresenter that
 * shows the route summary for a path session.
 */
open class PTRMapWidgetFragment : PTRFragment(R.layout.fragment_pointr_map_widget),
    MapWidgetDataLoadHandler.Listener, ScreenPresenter {

    // data manager of the current Pointr instance, used to prioritize map data
    private val dataManager: DataManager? = getPointr()?.dataManager

    // executor for asynchronous dispatches
    private val executor = NamedExecutor(PTRMapWidgetFragment::class.java.toString(), 10)

    // pending task handler to handle Fragment readiness
    private val fragmentReadyTaskHandler = FragmentReadyTaskHandler(this)

    // current selected data
    var currentVenue: Venue? = null
        private set
    /**
     * Written by the loadAndSet overloads and by handleMapViewSelectionChanged, so it holds the
     * last requested selection, which may still be loading rather than shown.
     */
    var currentFacility: Facility? = null
        private set
    /**
     * Only loadAndSet(Level) and map level changes write this; loading a facility or a venue
     * leaves the previous level here.
     */
    var currentLevel: Level? = null
        private set

    // general configuration for the widget itself
    private lateinit var widgetConfig: PTRMapWidgetConfiguration

    // main map view where map elements are drawn and user interactions processed
    var mapFragment: PTRMapFragment? = null
        /**
         * Set by prepareMapViewFragment and show, or by createAssignComponents on an instance that
         * is already attached.
         */
        private set
    // search fragment responsible for user's poi search operation
    var searchFragment: PTRSearchFragment? = null
        private set
    // route summary fragment responsible for route display and related controls operation
    var routeSummaryFragment: PTRRouteSummaryFragment? = null
        private set

    /**
     * When initView runs with these still null, default handlers bound to mapFragment are created;
     * a handler set through the setters is kept instead.
     */
    private var routeSummaryFragmentHandler: PTRRouteSummaryFragmentListener? = null
    private var searchFragmentHandler: PTRSearchFragmentListener? = null

    /**
     * Null when any required Pointr manager is missing; the loadAndSet calls then update state and
     * the loading view but request no data, because check is reached through a safe call.
     */
    private var mapWidgetDataLoadHandler: MapWidgetDataLoadHandler? = null

    // view for loading state and error messages
    private lateinit var loadingStatusView: LoadingStatusView
    // view for level & facility switches
    @VisibleForTesting
    internal var facilityLevelSelectionController: FacilityLevelSelectionController? = null

    // pointr listener to be notified about pointr state changes
    private lateinit var pointrListener: MapWidgetPointrListener

    /**
     * Optional permission manager to ask location permission if location is not granted already
     */
    var permissionManager: PermissionManager? = null

    /**
     * Reuses a map fragment that an earlier instance or a restore left in the child manager under
     * the fixed tag, so a recreated view gets the same map. A new one is configured from the saved
     * state, or from the arguments when there is none.
     */
    private fun getOrCreateMapFragment(fm: FragmentManager, savedInstanceState: Bundle?): PTRMapFragment {
        val mapFragment: PTRMapFragment?
        val fragmentTag = "TAG_PointrMapFragment"

        mapFragment = fm.findFragmentByTag(fragmentTag) as PTRMapFragment?
        return if (mapFragment != null) {
            mapFragment

        } else {
            val mapConfiguration = getMapFragmentConfig(savedInstanceState ?: arguments)
            PTRMapFragment.newInstance(mapConfiguration)
        }
    }

    /**
     * A map fragment that show already created is reused. Otherwise one is found or built, so the
     * field is non-null for the prepare steps that run after this one.
     */
    private fun prepareMapViewFragment(savedInstanceState: Bundle?) {
        val mapFragment =
            mapFragment ?: getOrCreateMapFragment(childFragmentManager, savedInstanceState)
        this.mapFragment = mapFragment

        // Only a fragment that is not attached yet is committed into R.id.container, so a reused
        // instance is not added a second time.
        if (!mapFragment.isAdded) {
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.container, mapFragment, "TAG_PointrMapFragment")
            transaction.commit()
        }

        // A handler set on the map fragment before this point wins over the default one.
        if (mapFragment.viewInteractionHandler == null) {
            mapFragment.viewInteractionHandler = DefaultMapFragmentHandler(this)

        } else {
            Plog.v("${PTRMapFragmentListener::class.java} as handler is already set. Won't set default handler")
        }
    }

    /**
     * Needs mapFragment to be non-null because the default handler is built on it, so it must run
     * after prepareMapViewFragment, which initView ensures. The fragment is not attached here;
     * presentRouteSummaryView shows it later.
     */
    private fun prepareRouteSummaryFragment() {
        if (!widgetConfig.isRouteSummaryEnabled) {
            Plog.v("RouteSummary component is not enabled. Won't create/update ${PTRRouteSummaryFragment::class.java}")
            return
        }

        val routeScreenFragment = routeSummaryFragment ?: getOrCreateRouteSummaryFragment(childFragmentManager)
        this.routeSummaryFragment = routeScreenFragment

        if (routeSummaryFragmentHandler == null) {
            routeSummaryFragmentHandler = DefaultRouteSummaryFragmentHandler(mapFragment!!)
        }
        else {
            Plog.v("${PTRRouteSummaryFragmentListener::class.java} as handler is previously set. Won't set default handler")
        }

        // The widget's own listener forwards events to whichever handler is current, so a handler
        // swapped in later through the setter takes effect without registering again.
        routeScreenFragment.addListener(routeSummaryFragmentListener)
    }

    /**
     * Like the route summary step, this depends on mapFragment being prepared first for the
     * default handler; the search fragment is displayed later by refreshViews.
     */
    private fun prepareSearchFragment() {
        if (!widgetConfig.isSearchEnabled) {
            Plog.v("Search component is not enabled. Won't create/update ${PTRSearchFragment::class.java}")
            return
        }

        val poiSearchFragment =
            searchFragment ?: getOrCreateSearchFragment(childFragmentManager)
        this.searchFragment = poiSearchFragment

        if (searchFragmentHandler == null) {
            searchFragmentHandler = DefaultSearchFragmentHandler(mapFragment!!)
        }
        else {
            Plog.v("${PTRSearchFragmentListener::class.java} as handler is previously set. Won't set default handler")
        }

        poiSearchFragment.addListener(searchFragmentListener)
    }

    /**
     * an Enum that reflects the current widget state
     */
    internal enum class WidgetState {
        /**
         * setState maps INIT and WAITING to a visible waiting view, DISPLAYED to a hidden view and
         * ERROR to a visible error view.
         */
        INIT, WAITING, DISPLAYED, ERROR
    }

    /**
     * a [PointrListener] implementation that listens [Pointr] state changes
     */
    inner class MapWidgetPointrListener(private val view: View, val savedInstanceState: Bundle?) : PointrListener {

        /**
         * The check runs inside view.post, on the view's message queue, so initView happens there
         * whatever thread the update came from. States other than RUNNING are only logged.
         */
        override fun onStateUpdated(state: Pointr.State) {
            Plog.d("Pointr State Updated. State = $state")
            view.post {
                if (state == Pointr.State.RUNNING) {
                    initView(savedInstanceState)
                }
            }
        }
    }

    /**
     * Only OK has a listener, so the runtime request for fine and coarse location is made only
     * when OK is pressed. Its result reaches onRequestPermissionsResult with
     * LOCATION_PERMISSION_RC.
     */
    private fun showLocationPermissionMessage() {
        val listener = DialogInterface.OnClickListener { _, _ ->
            this@PTRMapWidgetFragment.requestPermissions(
                arrayOf(
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"
                ),
                LOCATION_PERMISSION_RC
            )
        }

        // Throws if the fragment is no longer attached to a context when the message is due.
        context!!.let {
            AlertDialog.Builder(it)
                .setMessage(R.string.location_permission_rationale)
                .setPositiveButton(android.R.string.ok, listener)
                .show()
        }
    }

    /**
     * Order matters here. widgetConfig must be read first because the loading view and the
     * navigation check use it, and pointrListener must exist before it is registered. The listener
     * is added before the check, so a Pointr that reaches RUNNING later still triggers initView.
     * Saved state takes precedence over the original arguments, and a missing config falls back to
     * a default PTRMapWidgetConfiguration.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val argumentsBundle = savedInstanceState ?: arguments
        this.widgetConfig = AsyncDispatch.orDefault(
            argumentsBundle?.getParcelable<PTRMapWidgetConfiguration>(BUNDLE_WIDGET_CONFIGURATION)
        ) { PTRMapWidgetConfiguration() }
        permissionManager =
            PermissionManager(activity!!)
        pointrListener = MapWidgetPointrListener(view, savedInstanceState)
        mapWidgetDataLoadHandler = getMapWidgetDataLoadListener()
        // The widget registers itself so that load results arrive in onSuccess, onError and
        // onTimeOut.
        mapWidgetDataLoadHandler?.addListener(this)

        initLoadingStatusView(view)
        // The loading view starts in the waiting state until a later setState changes it.
        setState(WidgetState.INIT)
        getPointr()?.addListener(pointrListener)
        checkPointrStateAndHandleNavigation(savedInstanceState, true)
    }

    /**
     * used to create all Fragments required for [PTRMapWidgetFragment] to operate (if not done yet)
     */
    fun show(fragmentManager: FragmentManager, container: Int): PTRMapWidgetFragment {
        // Without Pointr nothing is added and this instance is returned as is. An OFF state is
        // only logged, and the widget is still added.
        if (getPointr() == null) {
            Plog.w("Pointr is null. Did you call Pointr.with() before!")
            return this
        } else if (getPointr()?.state == Pointr.State.OFF) {
            Plog.w("Pointr state is ${Pointr.State.OFF}. Did you start pointr before?")
        }

        // create Fragments if not exists
        val pointrMapWidgetFragment = fragmentManager.findFragmentByTag(TAG)

        // A widget already present under TAG is returned in place of this one, with its components
        // looked up or created in its own child manager.
        if (pointrMapWidgetFragment != null) {
            val widgetFragment = (pointrMapWidgetFragment as PTRMapWidgetFragment)
            createAssignComponents(widgetFragment, widgetFragment.childFragmentManager)
            return widgetFragment
        } else {
            // commit schedules the transaction, so onViewCreated on this instance runs later. The
            // component fields set below are therefore already there when initView prepares them.
            fragmentManager.beginTransaction().apply {
                add(container, this@PTRMapWidgetFragment, TAG)
                commit()
            }

            // These instances are not attached yet; prepareMapViewFragment attaches the map, and
            // the search and route fragments are attached by refreshViews and
            // presentRouteSummaryView.
            mapFragment = PTRMapFragment.newInstance(getMapFragmentConfig(arguments))
            searchFragment = PTRSearchFragment.newInstance()
            routeSummaryFragment = PTRRouteSummaryFragment.newInstance()
        }

        return this
    }

    /**
     * Keeps the selector, the current* fields and the search venue in line with levels the map
     * switches to by itself. It is registered on each initView call.
     */
    private fun addMapViewListenerToUpdateWidgetComponents() {
        mapFragment!!.addListener(object : PTRMapFragmentListener{
            override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
                handleMapViewSelectionChanged(level)
            }
        })
    }

    /**
     * If location permission is requested and missing, ask for it; if [Pointr] is not running yet, wait.
     * Else attach [PTRMapFragment] and [PTRSearchFragment] (which may have been added previously) to the view hierarchy
     */
    private fun checkPointrStateAndHandleNavigation(
        bundle: Bundle?,
        allowPermissionsRequest: Boolean
    ) {
        // Both the permission check and the RUNNING check apply only inside this branch. If the
        // permission request is turned off, initView runs whatever the Pointr state is; the
        // permission result calls this only once Pointr is running.
        if (widgetConfig.shouldRequestLocationPermission && allowPermissionsRequest) {
            // With the permission missing, the method stops after showing the rationale;
            // navigation resumes from onRequestPermissionsResult.
            if (!PermissionUtils.hasLocationPermission(requireContext())) {
                Plog.d("Location permission is not present, asking for permission")
                showLocationPermissionMessage()
                return
            }

            // Waiting here relies on the Pointr listener added in onViewCreated, which calls
            // initView once the state becomes RUNNING.
            if (getPointr()?.state != Pointr.State.RUNNING) {
                Plog.v("Pointr is not running yet. Current State = ${getPointr()?.state}")
                return
            }
        }

        initView(bundle)
    }

    /**
     * Uses this instance's helpers but assigns onto the given fragment. The null bundle means a
     * new map fragment is configured from this instance's arguments.
     */
    private fun createAssignComponents(fragment: PTRMapWidgetFragment, fm: FragmentManager) {
        fragment.mapFragment = getOrCreateMapFragment(fm, null)
        fragment.searchFragment = getOrCreateSearchFragment(fm)
        fragment.routeSummaryFragment = getOrCreateRouteSummaryFragment(fm)
    }

    /**
     * A null VenueFacilityManager leaves the controller null; the other steps use it through safe
     * calls, so the widget then simply runs without a selector.
     */
    private fun createFacilityLevelSelector() {
        if (getVenueFacilityManager() != null) {
            // The controller is built once per view. Level picks from it are passed to loadAndSet(Level).
            if (facilityLevelSelectionController == null) {
                val facilitySelectionView =
                    view!!.findViewById<FacilityLevelSelectionView>(R.id.facilityLevelSelectionView)
                facilityLevelSelectionController = FacilityLevelSelectionController(
                    facilitySelectionView, getPointr()?.venueFacilityManager!!
                ).also { controller -> controller.addListener { level -> loadAndSet(level) } }
            }

        } else {
            Plog.w("VenueFacilityManager is null, can't initialize ${FacilityLevelSelectionView::class.java}")
        }
    }

    /**
     * The message follows whichever parts are set. For example, venue V with facility F and no
     * level gives error_on_map_load_for_venue_facility filled with V's and F's identifiers. A
     * selection with a level also needs a facility, which is dereferenced with !!.
     */
    private fun getErrorTextForSelection(selection: DataStateSelection): String {
        if (selection.level == null && selection.facility == null) {
            return getString(R.string.error_on_map_load_for_venue, selection.venue.internalIdentifier)

        } else if (selection.level == null) {
            return getString(R.string.error_on_map_load_for_venue_facility,
                selection.venue.internalIdentifier, selection.facility!!.internalIdentifier)

        } else {
            return getString(R.string.error_on_map_load_for_venue_facility_level,
                selection.venue.internalIdentifier, selection.facility!!.internalIdentifier,
                selection.level!!.index)
        }
    }

    /**
     * extract the [PTRMapWidgetConfiguration.MapFragmentConfiguration] from the arguments bundle or null in case of non existence
     */
    private fun getMapFragmentConfig(bundle: Bundle?): PTRMapWidgetConfiguration.MapFragmentConfiguration? {
        // A bundle that has no widget configuration gives null as well, the same as a null bundle.
        bundle?.let {
            val config =
                it.getParcelable<PTRMapWidgetConfiguration>(BUNDLE_WIDGET_CONFIGURATION)
            if (config != null) {
                return config.mapFragmentConfiguration
            }
        }

        return null
    }

    /**
     * Managers are checked in a fixed order (data, map, poi, graph, wall), and only the first
     * missing one is logged. For example, if both MapManager and WallManager are absent, the
     * message names only MapManager.
     */
    private fun getMapWidgetDataLoadListener(): MapWidgetDataLoadHandler? {
        var messageBuilder: StringBuilder? = null

        if (dataManager == null) {
            messageBuilder = StringBuilder()
                .append("Can't instantiate ").append(MapWidgetDataLoadHandler::class.java)
                .append(". Can't access DataManager")

        } else if (getPointr()?.mapManager == null) {
            messageBuilder = StringBuilder()
                .append("Can't instantiate ").append(MapWidgetDataLoadHandler::class.java)
                .append(". Can't access MapManager")

        } else if (getPointr()?.poiManager == null) {
            messageBuilder = StringBuilder()
                .append("Can't instantiate ").append(MapWidgetDataLoadHandler::class.java)
                .append(". Can't access PoiManager")

        } else if (getPointr()?.graphManager == null) {
            messageBuilder = StringBuilder()
                .append("Can't instantiate ").append(MapWidgetDataLoadHandler::class.java)
                .append(". Can't access GraphManager")

        } else if (getPointr()?.wallManager == null) {
            messageBuilder = StringBuilder()
                .append("Can't instantiate ").append(MapWidgetDataLoadHandler::class.java)
                .append(". Can't access WallManager")

        } else {
            // Each getPointr() call reads the manager again, so all five are read just after the
            // null checks above.
            return MapWidgetDataLoadHandler(dataManager!!,
                getPointr()?.mapManager!!, getPointr()?.poiManager!!,
                getPointr()?.graphManager!!, getPointr()?.wallManager!!)
        }

        Plog.e(messageBuilder.toString())
        return null
    }

    /**
     * The tag is the same one presentRouteSummaryView shows the fragment under, so a shown route
     * summary is found again here. AsyncDispatch.orDefault is given the lookup result and a
     * factory for a new instance.
     */
    private fun getOrCreateRouteSummaryFragment(fm: FragmentManager): PTRRouteSummaryFragment {
        return AsyncDispatch.orDefault(
            fm.findFragmentByTag("RouteScreenFragment_TAG") as PTRRouteSummaryFragment?
        ) { PTRRouteSummaryFragment.newInstance() }
    }

    /**
     * Looks the search fragment up by its tag in the given manager, with a factory for a new
     * instance passed alongside.
     */
    private fun getOrCreateSearchFragment(fm: FragmentManager): PTRSearchFragment {
        return AsyncDispatch.orDefault(
            fm.findFragmentByTag("PTRPoiSearchViewFragment_TAG") as PTRSearchFragment?
        ) { PTRSearchFragment.newInstance() }
    }

    private fun getVenueFacilityManager(): VenueFacilityManager? = getPointr()?.venueFacilityManager

    /**
     * Only updates selection state and does not call the data load handler, since the map has
     * already changed level. The facility is taken from the level, and the venue is null when the
     * facility is null.
     */
    private fun handleMapViewSelectionChanged(newLevel: Level) {
        facilityLevelSelectionController?.setSelection(newLevel)
        currentFacility = newLevel.facility
        currentVenue = currentFacility?.venue
        currentLevel = newLevel
        searchFragment?.selectedVenue = currentVenue
    }

    /**
     * The view is enabled or disabled once, from the configuration; later setState calls only
     * show, hide or change its message.
     */
    private fun initLoadingStatusView(view: View) {
        loadingStatusView = view.findViewById(R.id.loadingStatusView)
        loadingStatusView.setComponentEnabled(widgetConfig.isLoadingViewEnabled)
    }

    @VisibleForTesting
    internal fun initView(bundle: Bundle?) {
        Plog.d("initializing the views")
        // The listener is removed first so later RUNNING updates do not run initView again.
        getPointr()?.removeListener(pointrListener)

        // The loading view is hidden only when no data check is running; otherwise the check's
        // callbacks decide the state.
        if (mapWidgetDataLoadHandler != null && !mapWidgetDataLoadHandler!!.isDataCheckActive) {
            setState(WidgetState.DISPLAYED)
        }

        // Order is required: the search and route steps need mapFragment for their default
        // handlers, and refreshViews needs the selector and the search fragment to exist.
        prepareMapViewFragment(bundle)
        prepareSearchFragment()
        prepareRouteSummaryFragment()
        createFacilityLevelSelector()
        refreshViews()
        addMapViewListenerToUpdateWidgetComponents()
    }

    /**
     * refresh the current visibility state of UI components based on configuration and current state.
     * Should be called whenever new Fragments are instantiated or visibility change is requested
     */
    private fun refreshViews() {
        // A detached fragment has no child manager to display into, so nothing is touched.
        if (!isAdded) {
            Plog.v("${PTRMapWidgetFragment::class.java} is not added. Won't perform refreshViews")
            return
        }

        if (widgetConfig.isFacilityLevelSelectorEnabled) {
            facilityLevelSelectionController?.show()

            // Restores the selector to a level chosen before the selector existed, for example
            // through loadAndSet(Level) called before initView.
            currentLevel?.let {
                facilityLevelSelectionController?.setSelection(it)
            }

        } else {
            facilityLevelSelectionController?.hide()
        }

        if (widgetConfig.isSearchEnabled) {
            // Search is displayed into the widget's root view, so it needs both the view and a
            // context.
            if (view != null && context != null) {
                searchFragment?.selectedVenue = currentVenue

                searchFragment?.let {
                    val rootView = view!! as ViewGroup
                    it.display(context!!, rootView, childFragmentManager)
                }

            } else {
                Plog.v("View is not added yet. Can't display search view")
            }

        } else {
            searchFragment?.hide()
        }
    }

    /**
     * updates the loading status view according to the given [state]
     */
    @VisibleForTesting
    internal fun setState(state: WidgetState, message: String? = null) {
        // State changes are queued on the executor, so isAdded is checked when the task runs, not
        // when it is queued. Once onDestroy shuts the executor down, no further updates are
        // queued.
        AsyncDispatch.post(executor) {
            if (!isAdded) {
                Plog.w("${PTRMapWidgetFragment::class.java} removed. Won't perform any updates!")
                return@post
            }

            // For example, setState(WAITING, "x") shows the waiting view with "x", while INIT
            // shows the same waiting state with no message.
            when (state) {
                WidgetState.INIT -> {
                    loadingStatusView.show()
                    loadingStatusView.setStateAndMessage(LoadingState.WAITING)
                }

                WidgetState.WAITING -> {
                    loadingStatusView.show()
                    loadingStatusView.setStateAndMessage(LoadingState.WAITING, message)
                }

                WidgetState.DISPLAYED -> {
                    loadingStatusView.hide()
                }

                WidgetState.ERROR -> {
                    loadingStatusView.show()
                    loadingStatusView.setStateAndMessage(LoadingState.ERROR, message)
                }
            }
        }
    }

    /**
     * Runs operations queued through fragmentReadyTaskHandler, so loads and handler changes
     * requested before start take effect once the fragment starts.
     */
    override fun handleOnStart() {
        super.handleOnStart()
        fragmentReadyTaskHandler.runPendingOperations()
    }

    /**
     * triggers map data loading for the given [Facility] and updates UI accordingly
     */
    @Synchronized
    fun loadAndSet(newFacility: Facility) {
        // The comparison uses equals, so a facility equal to the current one starts no load even
        // if the earlier load failed.
        if (currentFacility == newFacility) {
            Plog.i("MapView currently displays given facility[$newFacility].")
            return
        }

        // The venue is overwritten before the null check, so on this error currentVenue becomes
        // null while currentFacility keeps its old value.
        currentVenue = newFacility.venue
        if (currentVenue == null) {
            Plog.e("Can't access venue from facility. Map will not show")
            fragmentReadyTaskHandler.handle {
                setState(
                    WidgetState.ERROR,
                    getString(R.string.generic_map_load_error_message)
                )
            }

            return
        }

        currentFacility = newFacility
        val venueId = currentVenue!!.internalIdentifier
        val facilityId = newFacility.internalIdentifier

        // The identifiers are captured beforehand, so the deferred message shows the facility
        // requested here even if the fields change before it runs.
        fragmentReadyTaskHandler.handle {
            // show loading
            setState(
                WidgetState.WAITING, getString(
                    R.string.loading_data_text_venue_facility,
                    venueId, facilityId
                )
            )

            // start loading
            mapWidgetDataLoadHandler?.check(newFacility)
        }
    }

    /**
     * The three overloads synchronize on this fragment, so their updates to the current* fields do
     * not interleave.
     */
    @Synchronized
    fun loadAndSet(newLevel: Level) {
        if (currentLevel == newLevel) {
            Plog.i("MapView currently displays given level[$newLevel].")
            return
        }

        // The facility and venue are replaced before the checks, so when one of them is missing
        // the fields hold the partial values and currentLevel keeps its previous level.
        currentFacility = newLevel.facility
        if (currentFacility == null) {
            Plog.e("Level facility is null. Can't show map.")
            fragmentReadyTaskHandler.handle {
                setState(
                    WidgetState.ERROR,
                    getString(R.string.generic_map_load_error_message)
                )
            }

            return
        }

        currentVenue = currentFacility!!.venue
        if (currentVenue == null) {
            Plog.e("Can't access venue from facility. Map won't be able to show!")
            fragmentReadyTaskHandler.handle {
                setState(
                    WidgetState.ERROR,
                    getString(R.string.generic_map_load_error_message)
                )
            }

            return
        }

        this.currentLevel = newLevel

        // currentFacility and currentLevel are read when the task runs on the executor, not when
        // it is queued.
        AsyncDispatch.dispatch(executor) {
            dataManager?.prioritizeMap(
                currentFacility!!.internalIdentifier,
                currentLevel!!.index
            )
        }

        val venueId = currentVenue!!.internalIdentifier
        val facilityId = currentFacility!!.internalIdentifier

        fragmentReadyTaskHandler.handle {
            // show loading
            setState(
                WidgetState.WAITING,
                getString(
                    R.string.loading_data_text_venue_facility_level,
                    venueId,
                    facilityId,
                    newLevel.index
                )
            )

            // start loading
            mapWidgetDataLoadHandler?.check(newLevel)
        }
    }

    /**
     * triggers map data loading for the given [Venue] and updates UI accordingly
     * @param newVenue [Venue] to load map from
     */
    @Synchronized
    fun loadAndSet(newVenue: Venue) {
        // Only the venue changes; currentFacility and currentLevel keep their previous values, and
        // the handler's check is given the venue alone.
        if (currentVenue == newVenue) {
            Plog.i("Map currently displays given venue[$newVenue].")
            return
        }

        currentVenue = newVenue

        fragmentReadyTaskHandler.handle {
            // show loading
            setState(
                WidgetState.WAITING,
                getString(R.string.loading_data_text_venue, newVenue.internalIdentifier)
            )

            // start loading
            mapWidgetDataLoadHandler?.check(newVenue)
        }
    }

    /**
     * Drops listeners and the selector, which belong to this view, so the next view creation
     * builds a new controller. Only the default route handler's executor is cancelled here; a
     * handler set by the caller is left running.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        getPointr()?.removeListener(pointrListener)
        mapWidgetDataLoadHandler?.removeListener(this)
        searchFragment?.removeListener(searchFragmentListener)
        routeSummaryFragment?.removeListener(routeSummaryFragmentListener)
        facilityLevelSelectionController?.executor?.shutdown()
        facilityLevelSelectionController = null

        if (routeSummaryFragmentHandler is DefaultRouteSummaryFragmentHandler) {
            (routeSummaryFragmentHandler as DefaultRouteSummaryFragmentHandler).cancelExecutor()
        }
    }

    /**
     * Once this executor is shut down, setState can no longer queue updates, as its own comment
     * notes.
     */
    override fun onDestroy() {
        super.onDestroy()
        // The executors are shut down with the fragment, as the child fragments outlive a view.
        executor.shutdown()
        searchFragment?.executor?.shutdown()
        routeSummaryFragment?.executor?.shutdown()
        mapFragment?.executor?.shutdown()
    }

    /**
     * The message depends on the selection, not on the failed data types or the level.
     */
    override fun onError(
        selection: DataStateSelection,
        level: Level,
        failedDataTypes: MutableList<out DataType>
    ) {
        setState(WidgetState.ERROR, getErrorTextForSelection(selection))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // Only the request made by showLocationPermissionMessage is handled here; other codes go
        // to the superclass.
        if (requestCode == LOCATION_PERMISSION_RC) {
            // The permission is checked with false, so initView runs even if the permission was
            // refused. If Pointr is not yet running, the state listener runs initView later.
            if ((getPointr()?.state ?: Pointr.State.RUNNING) == Pointr.State.RUNNING) {
                // A null Pointr counts as RUNNING, so initView then runs at once.
                checkPointrStateAndHandleNavigation(null, false)
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }

        // The permission manager is notified for every request code, including ones the superclass
        // handled.
        permissionManager?.handlePermissionsResult(permissions)
    }

    /**
     * Saves the configuration that onViewCreated and getOrCreateMapFragment read back on
     * recreation, so a restored widget keeps its configuration.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUNDLE_WIDGET_CONFIGURATION, widgetConfig)
        super.onSaveInstanceState(outState)
    }

    /**
     * The map is given the loaded level before the loading view is hidden.
     */
    override fun onSuccess(level: Level) {
        mapFragment?.set(level)
        setState(WidgetState.DISPLAYED)
    }

    /**
     * A timeout keeps the widget waiting with a still-loading message; it does not count as an
     * error.
     */
    override fun onTimeOut(level: Level) {
        setState(
            WidgetState.WAITING,
            getString(R.string.still_loading_label)
        )
    }

    /**
     * The path session is given to the fragment before it is shown, and shown only when it is not
     * already attached. A null routeSummaryFragment does nothing, for example when route summary
     * is disabled and show was not used.
     */
    override fun presentRouteSummaryView(pathSession: PathSession) {
        // show route summary view
        val routeFragment = routeSummaryFragment
        routeFragment?.setPathSession(pathSession)

        if (routeFragment == null || !routeFragment.isAdded) {
            routeFragment?.show(childFragmentManager, "RouteScreenFragment_TAG")
        }
    }

    /**
     * Forwards to searchFragmentHandler at call time, so replacing the handler needs no new
     * registration; events are dropped while it is null.
     */
    private val searchFragmentListener = object : PTRSearchFragmentListener {
        override fun onSearchInput(searchQuery: String) {
            searchFragmentHandler?.onSearchInput(searchQuery)
        }

        override fun onSearchRowEvent(
            fragment: PTRSearchFragment,
            poiContainer: PoiContainer,
            event: SearchResultRowEvent
        ) {
            searchFragmentHandler?.onSearchRowEvent(
                fragment, poiContainer, event
            )
        }
    }

    /**
     * Forwards to routeSummaryFragmentHandler as it is at call time.
     */
    private val routeSummaryFragmentListener = object : PTRRouteSummaryFragmentListener {
        override fun onPathDisplayed(path: Path) {
            routeSummaryFragmentHandler?.onPathDisplayed(path)
        }

        override fun onRouteSummaryViewAction(
            action: RouteSummaryAction,
            routeSummaryFragment: PTRRouteSummaryFragment
        ) {
            routeSummaryFragmentHandler?.onRouteSummaryViewAction(action, routeSummaryFragment)
        }
    }

    /**
     * Deferred through fragmentReadyTaskHandler; because prepareRouteSummaryFragment keeps any
     * non-null handler, one set before initView replaces the default.
     */
    fun setRouteScreenFragmentHandler(routeSummaryFragmentHandler: PTRRouteSummaryFragmentListener) {
        Plog.v("Updating RouteScreenFragmentHandler handler")
        fragmentReadyTaskHandler.handle { this.routeSummaryFragmentHandler = routeSummaryFragmentHandler }
    }

    /**
     * Deferred like the route handler; a search handler set before initView keeps the default from
     * being created.
     */
    fun setSearchFragmentHander(searchFragmentHandler: PTRSearchFragmentListener) {
        Plog.v("Updating PoiSearchFragmentHander handler")
        fragmentReadyTaskHandler.handle { this.searchFragmentHandler = searchFragmentHandler }
    }

    /**
     * No effect if mapFragment is still null when the deferred operation runs.
     */
    fun setLocationSupplier(locationSupplier: LocationSupplier) {
        fragmentReadyTaskHandler.handle { mapFragment?.setLocationSupplier(locationSupplier) }
    }

    companion object {
        /**
         * Request code shared by the permission request and the check in
         * onRequestPermissionsResult.
         */
        private const val LOCATION_PERMISSION_RC = 1001
        /**
         * show looks the widget up under this tag to decide whether to reuse an existing instance.
         */
        const val TAG = "PTRMapWidgetFragment_TAG"
        private const val BUNDLE_WIDGET_CONFIGURATION = "BUNDLE_WIDGET_CONFIGURATION"

        /**
         * The configuration is stored in arguments under the same key onViewCreated,
         * getMapFragmentConfig and onSaveInstanceState use.
         */
        @JvmStatic
        fun newInstance(configuration: PTRMapWidgetConfiguration = PTRMapWidgetConfiguration()): PTRMapWidgetFragment {
            val fragment = PTRMapWidgetFragment()

            fragment.arguments = Bundle().apply {
                putParcelable(BUNDLE_WIDGET_CONFIGURATION, configuration)
            }

            return fragment
        }
    }
}
