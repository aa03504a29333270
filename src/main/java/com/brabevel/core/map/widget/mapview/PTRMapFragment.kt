package com.brabevel.core.map.widget.mapview

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.qozix.tileview.widgets.ZoomPanLayout
import com.brabevel.core.R
import com.brabevel.core.augmentedreality.ARController
import com.brabevel.core.augmentedreality.ARControllerState
import com.brabevel.core.augmentedreality.ARHelper
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.DataManager
import com.brabevel.core.management.MapManager
import com.brabevel.core.management.PoiManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.PTRFragment
import com.brabevel.core.map.util.toast
import com.brabevel.core.map.widget.FragmentReadyTaskHandler
import com.brabevel.core.map.widget.PTRMapWidgetConfiguration.MapFragmentConfiguration
import com.brabevel.core.map.widget.drawable.DefaultMapDrawableEventHandler
import com.brabevel.core.map.widget.drawable.DefaultMapDrawableViewSupplier
import com.brabevel.core.map.widget.drawable.MapDrawableEventHandler
import com.brabevel.core.map.widget.drawable.MapDrawableHandler
import com.brabevel.core.map.widget.drawable.MapDrawableViewSupplier
import com.brabevel.core.map.widget.location.DefaultLocationSupplier
import com.brabevel.core.map.widget.location.LocationSupplier
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeButton
import com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler
import com.brabevel.core.map.widget.poi.PoiDetailView
import com.brabevel.core.map.widget.poi.PoiDetailViewEvent
import com.brabevel.core.map.widget.poi.PoiDetailViewListener
import com.brabevel.core.map.widget.route.RouteHeaderView
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.PathManager
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.poi.models.PoiContainer
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.positioning.model.PositioningTypes
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.venue.VenueFacilityManager
import com.brabevel.core.util.NamedExecutor
import com.brabevel.core.util.PermissionUtils
import com.brabevel.core.util.notifyListeners
import com.brabevel.core.util.postTask
import com.brabevel.core.util.runTask

class PTRMapFragment :
    PTRFragment(R.layout.fragment_pointr_map),
    ARController.Listener,
    ConfigurationManager.Listener,
    PoiManager.Listener,
    Advertiser<PTRMapFragmentListener>,
    MapCanvasInteractionListener,
    PoiDetailViewListener {

    private lateinit var mapFragmentConfig: MapFragmentConfiguration

    private val ptrAdvertiserImpl: PTRAdvertiserImpl<PTRMapFragmentListener> =
        PTRAdvertiserImpl()

    private val fragmentReadyTaskHandler: FragmentReadyTaskHandler =
        FragmentReadyTaskHandler(this)

    private var debugTools: DebugTools? = null
    internal val executor: NamedExecutor = NamedExecutor(PTRMapFragment::class.java.toString(),
        10
    )
    private val mapSelectionChangeListener = { selection: Level ->
        onSelectionChange(selection)
    }

    internal lateinit var mapCanvas: PTRMapCanvas
    internal var selectedMapDrawable: MapDrawable? = null
    private var isAREnabled = true
    private var isARModuleAvailable = false
    private var isARSupported: Boolean = false

    private var locationToScrollOnMapUpdate: Location? = null

    internal var mapDrawableHandler: MapDrawableHandler? = null
    internal var poiViewClashResolver: PoiViewClashResolver? = null
    internal var mapDrawableSupplier: MapDrawableSupplier? = null
    internal var mapLocationUpdateHandler: MapLocationUpdateHandler? = null

    internal var mapDataHandler: MapDataHandler? = null
    internal var mapPathHandler: MapPathHandler? = null
    internal var mapTrackingModeCoordinator: MapTrackingModeCoordinator? = null
    internal var viewInteractionHandler: PTRMapFragmentListener? = null

    private var isMapTrackingModeButtonSet = false
    internal var mapTrackingModeHandler: PTRMapTrackingModeHandler? = null

    private val arController: ARController?
        get() = pointr?.arController

    private val configurationManager: ConfigurationManager?
        get() = pointr?.configurationManager

    private val mapManager: MapManager?
        get() = pointr?.mapManager

    private val poiManager: PoiManager?
        get() = pointr?.poiManager

    private val dataManager: DataManager?
        get() = pointr?.dataManager

    private val pathManager: PathManager?
        get() = pointr?.pathManager

    private val venueFacilityManager: VenueFacilityManager?
        get() = pointr?.venueFacilityManager

    internal lateinit var rootCoordinatorLayout: CoordinatorLayout
    internal lateinit var routeHeaderView: RouteHeaderView
    internal lateinit var poiDetailView: PoiDetailView
    internal lateinit var mapTrackingModeButton: PTRMapTrackingModeButton


    // ---------------------------------------------------
    // Public Methods
    // ---------------------------------------------------

    /**
     * Get current selected facility
     * **/
    fun getCurrentFacility(): Facility? {
        // These calls are routed through fragmentReadyTaskHandler, which can defer work until the
        // fragment is ready and then runs it in handleOnStart.
        return fragmentReadyTaskHandler.handle {
            return@handle mapDataHandler?.facility
        }
    }

    /**
     * Get current selected level
     * **/
    fun getCurrentLevel(): Level? {
        return fragmentReadyTaskHandler.handle {
            return@handle mapDataHandler?.level
        }
    }

    /**
     * Retrieves current [com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode] value.
     * **/
    fun getCurrentMapTrackingMode(): MapTrackingMode? {
        return fragmentReadyTaskHandler.handle {
            return@handle mapTrackingModeCoordinator?.mapTrackingMode
        }
    }

    /**
     * Gets [PTRMapCanvas] if rendering is on
     * **/
    fun getMapCanvas(): PTRMapCanvas? {
        // The lateinit view fields are set in onViewCreated, so returning null when there is no
        // view avoids reading them before they are initialized.
        if (view != null) {
            return mapCanvas
        }
        return null
    }

    /**
     * Retrieves currently registered [com.brabevel.core.map.widget.maptrackingmode.PTRMapTrackingModeHandler]
     * **/
    fun getMapTrackingModeHandler(): PTRMapTrackingModeHandler? {
        return mapTrackingModeHandler
    }

    /**
     * Registers [mapTrackingModeHandler] and reconfigures the map tracking mode button with it
     * **/
    fun setMapTrackingModeHandler(mapTrackingModeHandler: PTRMapTrackingModeHandler) {
        val oldHandler = this.mapTrackingModeHandler
        this.mapTrackingModeHandler = mapTrackingModeHandler
        fragmentReadyTaskHandler.handle {
            oldHandler?.let { mapTrackingModeButton.removeListener(it) }
        }
        configureMapTrackingModeHandler()
    }

    /**
     * Retrieves the button used to change the map tracking mode
     * **/
    fun getMapTrackingModeButton(): PTRMapTrackingModeButton {
        return mapTrackingModeButton
    }

    /**
     * Replaces the button used to change the map tracking mode
     * **/
    fun setMapTrackingModeButton(mapTrackingModeButton: PTRMapTrackingModeButton) {
        // This flag stops initMapTrackingModeChangeView from replacing the caller's button with
        // the one in the layout.
        isMapTrackingModeButtonSet = true
        this.mapTrackingModeButton = mapTrackingModeButton
        configureMapTrackingModeHandler()
    }

    /**
     * Gets [PoiDetailView] if rendering is on
     * **/
    fun getPoiDetailView(): PoiDetailView? {
        if (view != null) {
            return poiDetailView
        }
        return null
    }

    fun getRouteHeaderView(): RouteHeaderView? {
        if (view != null) {
            return routeHeaderView
        }
        return null
    }

    fun getCurrentVenue(): Venue? {
        return fragmentReadyTaskHandler.handle {
            return@handle mapDataHandler?.venue
        }
    }

    /**
     * Returns current path session. Returns null if there isn't any.
     *
     * @return - Current [PathSession] or null if there isn't any
     * */
    fun getCurrentPathSession(): PathSession? {
        return mapPathHandler?.currentPathSession
    }

    /**
     * Returns current location supplier.
     * @return - Current [LocationSupplier] or null if there isn't any
     * */
    fun getLocationSupplier(): LocationSupplier? {
        return mapLocationUpdateHandler?.locationSupplier
    }

    /**
     * Remove currently actie path session
     * **/
    @JvmName("removeCurrentPathSession")
    fun removeCurrentPathSession() {
        fragmentReadyTaskHandler.handle {
            mapTrackingModeHandler?.handlePathFindingStopped()
            mapPathHandler?.apply { removeCurrentPathSession() }
            routeHeaderView.hide()
        }
    }

    /**
     * Sets [pathSession] to be visualized on the map. The session is cached
     * with the underlying [MapPathHandler].
     * **/
    fun setCurrentPathSession(
        pathSession: PathSession
    ) {
        fragmentReadyTaskHandler.handle {
            mapPathHandler?.apply {
                setPathSession(pathSession)
            }
        }
    }

    /**
     * Enable user interaction such as scroll and zoom events on map canvas
     * **/
    fun enableUserInteraction() {
        fragmentReadyTaskHandler.handle {
            mapCanvas.isUserInteractionDisabled = false
        }
    }

    /**
     * Disable user inetraction to scroll and zoom events on map canvas
     * **/
    fun disableUserInteraction() {
        fragmentReadyTaskHandler.handle {
            mapCanvas.isUserInteractionDisabled = true
        }
    }

    fun enableZoom() {
        // NOOP
    }

    fun disableZoom() {
        // NOOP
    }

    fun setInteractionHandler(mapViewFragmentInteractionHandler: PTRMapFragmentListener) {
        Plog.v("Setting default interaction handler for ${PTRMapFragment::class.java}")
        fragmentReadyTaskHandler.handle {
            viewInteractionHandler = mapViewFragmentInteractionHandler
        }
    }

    /**
     * Registers a PTRMapFragmentListener for current fragment instance. Executer
     * by call backs will be delegated to listeners
     *
     * @param listener listener that will be called when events happen
     * **/
    override fun addListener(listener: PTRMapFragmentListener) {
        // Listener changes are applied on the executor, the same one used for posted map tasks.
        executor.runTask {
            ptrAdvertiserImpl.addListener(listener)
        }
    }

    /**
     * Removes a PTRMapFragmentListener for current fragment instance. If listener is not
     * registered, the call will be noop
     *
     * @param listener listener to remove from subscription
     * **/
    override fun removeListener(listener: PTRMapFragmentListener) {
        executor.runTask {
            ptrAdvertiserImpl.removeListener(listener)
        }
    }

    /**
     * Sets facility to be visualized on the map.
     * **/
    fun set(facility: Facility) {
        fragmentReadyTaskHandler.handle {
            // Only the facility's first level is shown. An empty level list logs a warning and
            // leaves the selection unchanged.
            val firstLevel = facility.levels

            if (firstLevel.isEmpty()) {
                Plog.w("Level list for facility $facility is empty. " +
                        "Map won't be able to display a valid seleciton")
                return@handle
            }

            mapDataHandler?.set(firstLevel[0])
        }
    }

    /**
     * Sets level to be visualized on the map.
     * **/
    fun set(level: Level) {
        fragmentReadyTaskHandler.handle {
            // The tracking mode handler is told about the level change before the new level is
            // applied.
            mapTrackingModeHandler?.handleLevelChange()
            mapDataHandler?.set(level)
        }
    }

    /**
     * Sets venue to be visualzied on the map.
     * **/
    fun set(venue: Venue) {
        fragmentReadyTaskHandler.handle {
            // The first facility and its first level are chosen; an empty list at either step
            // leaves the selection unchanged.
            val facilities = venue.facilities
            val firstFacility: Facility?


            if (facilities.isEmpty()) {
                Plog.w("Facility list for venue $venue is empty. " +
                        "Map won't be able display a valid selection")
                return@handle
            }

            firstFacility = facilities[0]

            val firstLevel = firstFacility.levels
            if (firstLevel.isEmpty()) {
                Plog.w("Level list for facility $firstFacility is empty. " +
                        "Map won't be able to display a valid seleciton")
                return@handle
            }

            mapDataHandler?.set(firstLevel[0])
        }
    }

    /**
     * Enables or disables the pin joystick of the map's debug tools.
     *
     * @param isEnabled pin joystick state enabled or disabled
     * **/
    fun setJoystickEnabled(isEnabled: Boolean) {
        fragmentReadyTaskHandler.handle {
            debugTools?.enablePinJoystick(isEnabled)
        }
    }

    /**
     * Sets supplier instance for user locations. References of this instance will be cached and
     * all location requests will be provided by this instance
     *
     * @param locationSupplier Location providing instance
     * **/
    fun setLocationSupplier(locationSupplier: LocationSupplier) {
        fragmentReadyTaskHandler.handle {
            // The location handler is replaced only when the data, drawable and tracking handlers
            // all exist; otherwise the supplier is ignored and an error is logged.
            when {
                mapDataHandler == null -> Plog.e("${MapDataHandler::class.java} is null. This is undefined state. User position can't be displayed")
                mapDrawableHandler == null -> Plog.e("${MapDrawableHandler::class.java} is null. This is undefined state. User position can't be displayed")
                mapTrackingModeCoordinator == null -> Plog.e("${MapTrackingModeCoordinator::class.java} is null. This is undefined state. User position can't be displayed")
                else -> {
                    // The old handler is stopped first, so two suppliers are not delivering
                    // locations at the same time.
                    mapLocationUpdateHandler?.stop()
                    mapLocationUpdateHandler = MapLocationUpdateHandler(locationSupplier, this)
                    mapLocationUpdateHandler!!.start()
                }
            }
        }
    }

    /**
     * Sets the [MapDrawableSupplier] used by this fragment.
     */
    fun setMapDrawableSupplier(mapDrawableSupplier: MapDrawableSupplier) {
        fragmentReadyTaskHandler.handle {
            this.mapDrawableSupplier = mapDrawableSupplier
        }
    }

    /**
     * Shows [PoiDetailView] for [poiContainer]
     *
     * @param poiContainer to show in [PoiDetailView]
     * **/
    fun showPoiDetailView(poiContainer: PoiContainer) {
        fragmentReadyTaskHandler.handle {
            poiDetailView.setPoiContainer(poiContainer)
        }
    }

    /**
     * Hides [PoiDetailView]
     * **/
    fun hidePoiDetailView() {
        fragmentReadyTaskHandler.handle {
            poiDetailView.hide(false)
        }
    }

    /**
     * Sets a pre-existing [MapPathHandler] to be used to access and visualize the paths.
     *
     * @param mapPathHandler pre-existing mapPathHandler
     * **/
    fun setPathHandler(mapPathHandler: MapPathHandler) {
        Plog.v("Setting map path handler")
        fragmentReadyTaskHandler.handle {
            this.mapPathHandler = mapPathHandler
        }
    }

    /**
     * Sets map zoom level to [zoomLevel] scale level
     * **/
    fun setZoom(zoomLevel: Float) {
        fragmentReadyTaskHandler.handle {
            mapCanvas.apply {
                smoothScaleFromCenter(zoomLevel)
            }
        }
    }

    /**
     * Sets maximum zoom power allowed on current [PTRMapCanvas]
     * **/
    fun setMaximumZoom(maxZoom: Float) {
        fragmentReadyTaskHandler.handle {
            mapCanvas.maxZoomScale = maxZoom
        }
    }

    /**
     * Sets minimum zoom power allowed on current [PTRMapCanvas]
     * **/
    fun setMinimumZoom(minZoom: Float) {
        fragmentReadyTaskHandler.handle {
            mapCanvas.minZoomScale = minZoom
        }
    }

    /**
     * Sets minimum zoom scale mode.
     * **/
    fun setMinimumZoomScaleMode(mode: ZoomPanLayout.MinimumScaleMode) {
        fragmentReadyTaskHandler.handle {
            mapCanvas.setMinimumScaleMode(mode)
        }
    }

    /**
     * Sets default zoom power allowed on current [PTRMapCanvas]. use [setZoom] to zoom
     * to a set scale programmatically.
     * **/
    fun setDefaultZoom(zoom: Float) {
        fragmentReadyTaskHandler.handle {
            Plog.v("Updating zoom to $zoom")
            mapCanvas.apply {
                defaultZoomScale = zoom
                setScale(zoom)
            }
        }
    }

    fun setAREnabled(isAREnabled: Boolean) {
        this.isAREnabled = isAREnabled
    }

    /**
     * Zooms to given [location]. scale inferred from the canvas' maximum
     * and minimum zoom scales
     * **/
    fun zoomTo(location: Location) {
        // The midpoint of the min and max zoom scales is halved once more before use, giving a
        // quarter of their sum. For example, min 1 and max 5 give a midpoint of 3 and a zoom scale
        // of 1.5.
        val maxAndMinDiff = (mapCanvas.minZoomScale + mapCanvas.maxZoomScale) / 2
        // Unlike the two-argument overload, this reads mapCanvas directly and not through
        // fragmentReadyTaskHandler, so it needs the view to exist already.
        zoomTo(location, maxAndMinDiff / 2)
    }

    /**
     * Zooms to given [location] with [zoomScale] scale.
     * **/
    fun zoomTo(location: Location, zoomScale: Float) {
        fragmentReadyTaskHandler.handle(
            ZoomToAction(this, location, zoomScale)
        )
    }

    /**
     * Zooms to given mapDrawables. This method will slide the
     * map to center of all given [mapDrawables]
     * */
    fun zoomToMapDrawables(mapDrawables: Collection<MapDrawable>) {
        fragmentReadyTaskHandler.handle {
            // minBy and maxBy return null on an empty collection, so an empty mapDrawables returns
            // early here, as the location variants do.
            if (mapDrawables.isEmpty()) return@handle
            val minX = mapDrawables.minBy { it.x }!!.x
            val minY = mapDrawables.minBy { it.y }!!.y
            val maxX = mapDrawables.maxBy { it.x }!!.x
            val maxY = mapDrawables.maxBy { it.y }!!.y



            val scale = calculateZoomScaleForCorners(maxX, minX, maxY, minY)

            updateScaleAndZoomForGivenCorners(maxX, minX, maxY, minY, scale)
        }
    }

    /**
     * Zooms to given locations on the selected level. This method will slide the
     * map to center of those locations
     * */
    fun zoomToLocations(locations: Collection<Location>) {
        fragmentReadyTaskHandler.handle {
            val currentLevel = mapDataHandler?.level
            // Only locations on the currently shown level count; if none match, the call does
            // nothing.
            val locationsInSelectedLevel = locations
                .filter { it.level == currentLevel }
                .takeIf { it.isNotEmpty() } ?: return@handle

            val minX = locationsInSelectedLevel.minBy { it.x }!!.x
            val minY = locationsInSelectedLevel.minBy { it.y }!!.y
            val maxX = locationsInSelectedLevel.maxBy { it.x }!!.x
            val maxY = locationsInSelectedLevel.maxBy { it.y }!!.y

            updateScaleAndZoomForGivenCorners(maxX, minX, maxY, minY,
                calculateZoomScaleForCorners(maxX, minX, maxY, minY))
        }
    }

    /**
     * Scrolls map programmatically to center a given [mapDrawable]. Will not scale or zoom map
     *
     * @param mapDrawable map drawable that you want to scroll to on current [PTRMapFragment]
     * */
    fun scrollTo(mapDrawable: MapDrawable) {
        fragmentReadyTaskHandler.handle {
            mapCanvas.scrollTo(mapDrawable.x, mapDrawable.y, true, false)
        }
    }

    /**
     * Scrolls map programmatically to center of a given location. Will not scale or zoom map
     *
     * @param location location that you want to scroll to on current [PTRMapFragment]
     * */
    fun scrollTo(location: Location) {
        fragmentReadyTaskHandler.handle {
            // For a location on another level, the level is switched first and the scroll is
            // deferred until onSelectionChange sees the new level. A location whose level is null
            // only records the target and switches nothing.
            if (location.level != mapDataHandler?.level) {
                locationToScrollOnMapUpdate = location
                location.level?.let { mapDataHandler?.set(it) }
            } else {
                mapCanvas.scrollToAndCenter(location.x, location.y)
                locationToScrollOnMapUpdate = null
            }
        }
    }

    /**
     * Slides the camera to center of all given [mapDrawables]. The scale of the map is only
     * decreased when they don't fit at the current scale
     * */
    fun scrollToMapDrawables(mapDrawables: Collection<MapDrawable>) {
        fragmentReadyTaskHandler.handle {
            if (mapDrawables.isEmpty()) return@handle
            val minX = mapDrawables.minBy { it.x }!!.x
            val minY = mapDrawables.minBy { it.y }!!.y
            val maxX = mapDrawables.maxBy { it.x }!!.x
            val maxY = mapDrawables.maxBy { it.y }!!.y



            val scale = calculateZoomScaleForCorners(maxX, minX, maxY, minY)

            // Taking the minimum means the scale can only shrink: the current scale is kept when
            // the drawables already fit.
            updateScaleAndZoomForGivenCorners(maxX, minX, maxY, minY, minOf(mapCanvas.scale, scale))
        }
    }

    /**
     * Slides the camera to center of given [locations] on the selected level. The scale of the
     * map is only decreased when they don't fit at the current scale
     * */
    fun scrollToLocations(locations: Collection<Location>) {
        fragmentReadyTaskHandler.handle {
            val currentLevel = mapDataHandler?.level
            val locationsInSelectedLevel = locations
                .filter { it.level == currentLevel }
                .takeIf { it.isNotEmpty() } ?: return@handle

            val minX = locationsInSelectedLevel.minBy { it.x }!!.x
            val minY = locationsInSelectedLevel.minBy { it.y }!!.y
            val maxX = locationsInSelectedLevel.maxBy { it.x }!!.x
            val maxY = locationsInSelectedLevel.maxBy { it.y }!!.y

            val scale = calculateZoomScaleForCorners(maxX, minX, maxY, minY)

            updateScaleAndZoomForGivenCorners(maxX, minX, maxY, minY, minOf(mapCanvas.scale, scale))
        }
    }

    /**
     * The span is the larger of the x and y extents. With base = max(minZoomScale,
     * effectiveMinScale), the scale at which the whole map shows, the result is base / span, the
     * scale at which the span shows. For example, base 1 and span 0.5 give 2.
     */
    private fun calculateZoomScaleForCorners(maxX: Float, minX: Float, maxY: Float, minY: Float): Float {
        val xDiff = maxX - minX
        val yDiff = maxY - minY
        val minZoomScale = mapCanvas.minZoomScale
        val effectiveMinScale = mapCanvas.effectiveMinScale
        val possibleMaxScale = maxOf(
            minZoomScale, effectiveMinScale)

        val idealZoom = if (xDiff > yDiff) {
            possibleMaxScale / xDiff
        } else {
            possibleMaxScale / yDiff
        }

        return idealZoom
    }

    /**
     * The center is the midpoint of each axis. For example, x from 0.2 to 0.6 centers at 0.4.
     */
    private fun updateScaleAndZoomForGivenCorners(maxX: Float, minX: Float, maxY: Float, minY: Float, scale: Float) {
        val xDiff = maxX + minX
        val yDiff = maxY + minY

        val scaleToUse = scale

        val x = xDiff / 2.0
        val y = yDiff / 2.0

        mapCanvas.slideToAndCenterWithScale(x, y, scaleToUse)
    }

    /**
     * Adds mapDrawables for current map view canvas. If they are level dependent,
     * they will only be visualized with the selected level
     * */
    fun addMapDrawables(mapDrawables: Collection<MapDrawable>) {
        fragmentReadyTaskHandler.handle(
            AddMapDrawablesTask(this, mapDrawables)
        )
    }

    /**
     * Adds mapDrawable for current map view canvas. If they are level dependent,
     * they will only be visualized with the selected level
     * */
    fun addMapDrawable(mapDrawable: MapDrawable) {
        fragmentReadyTaskHandler.handle(
            AddMapDrawableTask(this, mapDrawable)
        )
    }

    /**
     * Removes mapDrawables for current map view canvas.
     * */
    fun removeMapDrawables(mapDrawables: Collection<MapDrawable>) {
        fragmentReadyTaskHandler.handle(
            RemoveMapDrawablesAction(this, mapDrawables)
        )
    }

    /**
     * Removes mapDrawable for current map view canvas.
     * */
    fun removeMapDrawable(mapDrawable: MapDrawable) {
        fragmentReadyTaskHandler.handle(
            RemoveMapDrawableAction(this, mapDrawable)
        )
    }

    /**
     * Highlights mapDrawables with scaling effect for current map view canvas.
     * */
    fun highlightMapDrawable(mapDrawable: MapDrawable, scale: Boolean = true) {
        fragmentReadyTaskHandler.handle(
            HighlightMapDrawableTask(this, mapDrawable, scale)
        )
    }

    /**
     * Unhighlights mapDrawables with scaling effect for current map view canvas.
     * */
    fun unhighlightMapDrawable(mapDrawable: MapDrawable) {
        fragmentReadyTaskHandler.handle(
            UnhighlightMapDrawableAction(this, mapDrawable)
        )
    }

    /**
     * Refetches all mapDrawables and adds them on the view
     * */
    fun refreshAllMapDrawables() {
        fragmentReadyTaskHandler.handle(
            RefreshAllMapDrawablesTask(this)
        )
    }

    /**
     * Refetches given map drawable and adds it to the view
     * */
    fun refreshMapDrawable(mapDrawableToRefresh: MapDrawable) {
        fragmentReadyTaskHandler.handle(
            RefreshMapDrawableAction(this, mapDrawableToRefresh)
        )
    }

    /**
     * Refetches given mapDrawables and adds them to the view
     * */
    fun refreshMapDrawables(mapDrawablesToRefresh: Collection<MapDrawable>) {
        fragmentReadyTaskHandler.handle(
            RefreshMapDrawablesAction(this, mapDrawablesToRefresh)
        )
    }

    /**
     * Removes all mapDrawables from the view
     * */
    fun removeAllMapDrawables() {
        fragmentReadyTaskHandler.handle(
            RemoveAllMapDrawablesAction(this)
        )
    }

    /**
     * Realigns the mapDrawable on the fragment view. This method is useful especially when mapDrawable view is
     * size has been changed after it has been added to the map
     * */
    fun realignMapDrawable(mapDrawable: MapDrawable) {
        fragmentReadyTaskHandler.handle(
            RealignMapDrawableTask(this, mapDrawable)
        )
    }

    /**
     * Sets the provider for MapDrawable views used for displaying content. MapDrawables without a view will be
     * visualzied with the supplier after calling this method
     *
     * @param mapDrawableViewSupplier - view provider object
     * */
    fun setMapDrawableViewSupplier(mapDrawableViewSupplier: MapDrawableViewSupplier) {
        fragmentReadyTaskHandler.handle(
            SetMapDrawableViewSupplierAction(this, mapDrawableViewSupplier)
        )
    }

    /**
     * Sets the provider for MapDrawable events. After setting a Map Drawable event handler,
     * onDrawableClicked, onDrawableFirstAdded, onDrawableUpdated methods will be called according to the
     * action taken on the MapDrawable.
     * */
    fun setMapDrawableEventHandler(mapDrawableEventHandler: MapDrawableEventHandler) {
        fragmentReadyTaskHandler.handle(
            SetMapDrawableEventHandlerAction(this, mapDrawableEventHandler)
        )
    }

    /**
     * Changes the map tracking mode to [newTrackingMode]. If [zoom] is null, the location
     * tracking zoom scale of the canvas is used.
     * **/
    fun setMapTrackingMode(
        newTrackingMode: MapTrackingMode,
        clear: Boolean = true,
        zoom: Float? = null
    ) {
        // The canvas zoom is read outside fragmentReadyTaskHandler, so a call made before the view
        // exists throws on the uninitialized mapCanvas; that is caught here and falls back to a
        // scale of 1.
        val zoomValue = zoom ?: try {
            mapCanvas.locationTrackingZoomScale
        }
        catch (e: Exception) {
            Plog.w("MapFragment should be initialized and the fragment view should be created before calling setMapTrackingMode()")
            1f
        }

        fragmentReadyTaskHandler.handle(
            SetMapTrackingModeAction(this, newTrackingMode, clear, zoomValue)
        )
    }

    /**
     * Starts the AR activity for the current facility.
     */
    private fun startARActivity(longAlias: String = "", isPlusCode: Boolean = true){
        val diversion = requireActivity()::class.simpleName!!
        val facilityId = getCurrentFacility()?.internalIdentifier ?: 0

        ARHelper.startARActivity(
            context!!,
            diversion,
            ARHelper.ActivityLaunchModePreference.Standard,
            facilityId,
            longAlias,
            isPlusCode
        )
    }

    /**
     * Checks whether AR is supported on this device, retrying while its status is still being processed
     */
    private fun checkIfARSupported(context: Context){
        // While the AR status is still being processed, the check re-schedules itself every 200 ms
        // on the executor until a final answer is available.
        if (ARHelper.isArStatusStillBeingProcessed(context)) {
            executor.executeDelayed(200L, Runnable { checkIfARSupported(context) })
            return
        }

        isARSupported = ARHelper.isArSupported(context)
        if (!isARSupported) {
            Plog.e("AR is not supported for this device: " + ARHelper.getArCoreApkAvailabilityName(context))
        }
    }

    override fun onARControllerUpdatedPathSessionState(state: PathSessionState) {

    }

    override fun onARControllerUpdatedPath(path: Path) {
    }

    override fun onARControllerChangedState(state: ARControllerState) {
    }

    override fun onARControllerChangedReadyState(isReady: Boolean) {
        // The AR button is shown only when the controller is ready, AR is enabled, the AR library
        // is present and the device supports AR; any false value hides it.
        if (isReady && isAREnabled && isARModuleAvailable && isARSupported) {
            showARButton()
        } else {
            hideARButton()
        }
    }

    // ---------------------------------------------------
    // Initialization methods
    // ---------------------------------------------------


    private fun configureARButton() {
        val buttonAr: Button = requireView().findViewById(R.id.arButton)

        // Without camera permission, a permission request is made and the outcome is handled in
        // onRequestPermissionsResult under CAMERA_PERMISSION_RC.
        buttonAr.setOnClickListener(View.OnClickListener {
            val currentContext = context
            if (currentContext != null &&
                PermissionUtils.hasPermissions(currentContext, listOf(Manifest.permission.CAMERA))) {
                startARActivity()
            } else {
                Plog.d("Camera permission is not present, asking for permission")
                // permission is not granted
                val permissions = arrayOf(Manifest.permission.CAMERA)
                requestPermissions(permissions, CAMERA_PERMISSION_RC)
            }
        })

        // isARModuleAvailable is set only when the library is present, so without it
        // onARControllerChangedReadyState always hides the button.
        if (ARHelper.isArLibraryPresent()) {
            isARModuleAvailable = true
            fragmentReadyTaskHandler.handle {
                context?.let {
                    checkIfARSupported(it)
                }
            }

        } else {
            Plog.w("AR Module is not present")
        }
    }

    private fun configureMap(mapManager: MapManager) {
        mapCanvas.setBitmapProvider(mapManager)
        mapCanvas.setMapInteractionListener(this)
        updateMapConfig()
    }

    /**
     * Any previous handler is detached from the button first, so replacing the button or the
     * handler does not leave a stale listener registered.
     */
    private fun configureMapTrackingModeHandler() {
        fragmentReadyTaskHandler.handle {
            mapTrackingModeHandler?.let { mapTrackingModeButton.removeListener(it) }

            if (mapFragmentConfig.isMapTrackingModeHandlerEnabled) {
                // A handler set by the caller is kept; a default one is created only when none
                // exists.
                if (mapTrackingModeHandler == null) {
                    mapTrackingModeHandler = PTRMapTrackingModeHandler(this)
                }
                mapTrackingModeButton.addListener(mapTrackingModeHandler!!)
            }
            else {
                // When the configuration disables the handler, any handler set by the caller is
                // dropped as well.
                mapTrackingModeHandler = null
            }
        }
    }

    private fun initMap(view: View) {
        val canvas = view.findViewById<PTRMapCanvas>(R.id.pointrMapView)
        this.mapCanvas = canvas

        // Set initial map tracking mode
        mapTrackingModeCoordinator?.let { canvas.mapMode = it.mapTrackingMode }

        // If initial scale is not filling or centering the map, this will take care of that
        mapCanvas.post {
            mapCanvas.scrollToAndCenter(.5, .5)
        }

        mapCanvas.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Uses in-built method to resize image to fit screen
                    mapCanvas.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mapCanvas.setScaleForFill()
                }
            })
        mapCanvas.addScaleChangeListener(InitMapZoomHandler(this))
    }

    private fun initMapTrackingModeChangeView(view: View) {
        if (!isMapTrackingModeButtonSet) {
            mapTrackingModeButton = view.findViewById(R.id.mapTrackingModeChangeFAB)
            mapTrackingModeButton.setComponentEnabled(mapFragmentConfig.isMapTrackingModeButtonEnabled)
        }
    }

    private fun initNavigationHeaderView(view: View) {
        routeHeaderView = view.findViewById(R.id.navigationHeaderView)

        if (mapFragmentConfig.isRouteHeaderViewEnabled) {
            routeHeaderView.addListener(object : RouteHeaderView.Listener {
                override fun onTurnByTurnHeaderViewEvent(
                    view: RouteHeaderView,
                    event: RouteHeaderView.Event
                ) {
                    viewInteractionHandler?.onRouteHeaderViewEvent(this@PTRMapFragment, event, routeHeaderView)
                }
            })
        }
        else {
            routeHeaderView.setComponentEnabled(false)
        }
    }

    private fun initPoiDetailView(view: View) {
        poiDetailView = view.findViewById(R.id.poiInfoView)

        if (mapFragmentConfig.isPoiDetailViewEnabled) {
            poiDetailView.setInteractionHandler(this)
            poiDetailView.setRoutingEnabled(mapFragmentConfig.isPathFindingEnabled)
        } else {
            poiDetailView.setComponentEnabled(false)
        }
    }

    private fun showARButton() {
        // This visibility check runs on the calling thread, while the change itself is posted to
        // the UI thread.
        if (requireView().findViewById<Button>(R.id.arButton).visibility
            == View.VISIBLE) {
            return
        }

        activity?.runOnUiThread(Runnable {
            requireView().findViewById<Button>(R.id.arButton).apply {
                visibility = View.VISIBLE
            }
        })
    }

    fun hideARButton() {
        activity?.runOnUiThread(Runnable {
            requireView().findViewById<Button>(R.id.arButton).apply {
                visibility = View.GONE
            }
        })
    }

    /**
     * The scale is reset before drawables and POIs are refreshed for the new level. The pending
     * scroll runs last, so it is not undone by the scale reset.
     */
    private fun onSelectionChange(newMapSelection: Level) {
        updateScale()
        // Refresh markers and pois for new level
        mapDrawableHandler?.updateMapLevel(newMapSelection)
        updateMapPois(newMapSelection)
        viewInteractionHandler?.onMapChanged(this, newMapSelection)
        advertise { it.onMapChanged(this, newMapSelection) }

        scrollToSelectedLocation(newMapSelection)
    }

    /**
     * This runs on the executor so the scroll happens after the level change has been applied. The
     * stored target is cleared only when its level matches the new selection.
     */
    private fun scrollToSelectedLocation(newMapSelection: Level) {
        executor.postTask {
            val targetLocation = locationToScrollOnMapUpdate

            // A target on another level stays pending until that level is selected.
            if (targetLocation != null && targetLocation.level == newMapSelection) {
                mapCanvas.scrollToAndCenter(targetLocation.x, targetLocation.y)
                locationToScrollOnMapUpdate = null
            }
        }
    }

    internal fun updateMapPois(forLevel: Level?) {
        executor.runTask(UpdateMapPoisAction(this, forLevel))
    }

    override fun onPoiManagerChangedPoisForVenue(venue: Venue) {
        Plog.v("Poi updated")
        // POIs are refreshed only when the changed venue is the one currently shown.
        if (venue.hasSameInternalIdentifier(mapDataHandler?.venue)) {
            updateMapPois(mapDataHandler?.level)
        }
    }

    override fun onConfigurationUpdate() {
        Plog.v("Configuration updated")
        updateMapConfig()
        poiViewClashResolver?.resolveWithRefresh()
    }

    /**
     * In rotation tracking and path tracking the scale changes only when no default zoom is set,
     * and then it fills the view. Every other mode applies the default zoom, or fills when that is
     * NaN.
     */
    private fun updateScale() {
        when(mapTrackingModeCoordinator?.mapTrackingMode) {
            MapTrackingMode.LOCATION_TRACKING_WITH_ROTATION, MapTrackingMode.PATH_TRACKING -> {
                if (!mapCanvas.defaultZoomScale.isNaN()) {
                    return
                }

                mapCanvas.setScaleForFill()
                return
            }
            else -> {}
        }

        if (mapCanvas.defaultZoomScale.isNaN()) {
            mapCanvas.setScaleForFill()
        }
        else {
            mapCanvas.setScale(mapCanvas.defaultZoomScale)
        }
    }

    // ---------------------------------------------------
    // Map canvas interaction methods
    // ---------------------------------------------------

    override fun onSingleTap(event: MotionEvent) {
        viewInteractionHandler?.onMapSingleTapped(this, event)
        advertise { it.onMapSingleTapped(this, event) }
    }

    /**
     * When a tracking mode is active, a double tap first drops to NO_TRACKING so the zoom is not
     * pulled back to the location. The previous mode is handed to the posted runnable.
     */
    override fun onDoubleTap(event: MotionEvent): Boolean {
        if (mapCanvas.mapMode != MapTrackingMode.NO_TRACKING) {
            val oldTrackingMode = mapCanvas.mapMode
            mapTrackingModeCoordinator?.mapTrackingMode = MapTrackingMode.NO_TRACKING
            mapCanvas.mapMode = MapTrackingMode.NO_TRACKING

            // The Pointr instance and its position manager are asserted non-null here.
            val currentCalculatedLocation = Pointr.getPointr()!!.positionManager!!.currentCalculatedLocation
            mapCanvas.doubleTapZoom(event, currentCalculatedLocation)

            mapCanvas.postOnAnimation(DoubleTapTrackingModeRunnable(mapCanvas, oldTrackingMode, this, event))
        }
        else {
            mapCanvas.doubleTapZoom(event)
        }

        // The tap is always reported as consumed.
        return true
    }

    override fun onScroll(
        firstEvent: MotionEvent,
        finalEvent: MotionEvent,
        velocityX: Float,
        velocityY: Float) {

        viewInteractionHandler?.onScroll(this, firstEvent, finalEvent, velocityX, velocityY)
        advertise { it.onScroll(this, firstEvent, finalEvent, velocityX, velocityY)}

        mapTrackingModeHandler?.handleMapScroll()
    }

    override fun onPoiDetailViewAction(event: PoiDetailViewEvent, poiContainer: PoiContainer) {
        viewInteractionHandler?.onPoiDetailViewEvent(this, event, poiContainer)
    }

    private fun updateMapConfig() {
        configurationManager?.apply {
            val facility = mapDataHandler?.facility
            val facilityId = facility?.internalIdentifier
                ?: PositioningTypes.INVALID_FACILITY
            val mapFragmentConfiguration = getConfiguration(facilityId)

            val uiConfig = mapFragmentConfiguration?.userInterfaceConfiguration
            uiConfig?.also {
                mapCanvas.updateZoomParams(
                    it.minZoomScale,
                    it.maxZoomScale,
                    it.defaultZoomScale,
                    it.locationTrackingZoomScale,
                    it.doubleTapZoomInScale,
                    it.doubleTapZoomOutScale)
            }
        }
    }

    internal fun advertise(l: (PTRMapFragmentListener) -> Unit) {
        ptrAdvertiserImpl.notifyListeners(l)
    }

    override fun handleOnStart() {
        mapLocationUpdateHandler?.start()
        mapDataHandler?.start()
        poiManager?.addListener(this)
        configurationManager?.addListener(this)
        arController?.addListener(this)
        // Operations queued through fragmentReadyTaskHandler before the fragment was ready are run
        // only after the listeners above are registered.
        fragmentReadyTaskHandler.runPendingOperations()
    }

    /**
     * Each registration made in handleOnStart is undone here, so listener callbacks stop while the
     * fragment is stopped.
     */
    override fun handleOnStop() {
        mapLocationUpdateHandler?.stop()
        mapDataHandler?.stop()
        poiManager?.removeListener(this)
        configurationManager?.removeListener(this)
        arController?.removeListener(this)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        // Saved state wins over the creation arguments, so a configuration restored after
        // recreation replaces the one passed to newInstance; when neither holds one, a default
        // MapFragmentConfiguration is used.
        mapFragmentConfig = (savedInstanceState ?: arguments)?.getParcelable<MapFragmentConfiguration>(BUNDLE_MAP_FRAGMENT_CONFIGURATION) ?: MapFragmentConfiguration()

        rootCoordinatorLayout = view.findViewById(R.id.pointrMapFragmentRootCoordinatorLayout)
        initMap(view)
        initNavigationHeaderView(view)
        initPoiDetailView(view)
        initMapTrackingModeChangeView(view)

        configureMapTrackingModeHandler()

        configureARButton()
    }

    /**
     * Setups handlers, data managers and all other [PTRMapFragment] dependencies.
     * If [MapManager], [DataManager] or [VenueFacilityManager] is null, no [MapDataHandler]
     * is created.
     * */
    override fun handleOnActivityCreated(savedInstanceState: Bundle?) {
        val mapManager = this.mapManager
        val dataManager = this.dataManager
        val venueFacilityManager = this.venueFacilityManager

        // Any one of the three managers being null skips MapDataHandler creation, leaving
        // mapDataHandler null for every later step in this method.
        if (mapManager == null || dataManager == null || venueFacilityManager == null) {
            Plog.w("Can't instantiate mapDataHandler. DataManager|MapManager is null")
        } else {
            mapDataHandler = MapDataHandler(mapManager, venueFacilityManager, mapCanvas, resources)
            mapDataHandler!!.addFacilityAndLevelUpdatedListener(mapSelectionChangeListener)
            mapDataHandler!!.restoreState(savedInstanceState)
        }

        // configurationManager is asserted non-null, unlike the other managers, which are only
        // logged when missing.
        mapDrawableHandler = MapDrawableHandler(
                mapCanvas,
                configurationManager!!)

        mapDrawableHandler!!.setMapDrawableViewSupplier(DefaultMapDrawableViewSupplier(context!!, this))

        mapDrawableHandler!!.setMapDrawableEventHandler(DefaultMapDrawableEventHandler(this))

        poiViewClashResolver = PoiViewClashResolver(mapCanvas, mapDrawableHandler!!)
        mapDrawableSupplier = DefaultMapDrawableSupplier()

        if (pathManager != null) {

            // The coordinator is built only when pathManager is present, and it also asserts
            // mapDataHandler is non-null.
            mapTrackingModeCoordinator = MapTrackingModeCoordinator(
                mapCanvas,
                pathManager!!,
                poiViewClashResolver!!,
                mapDataHandler!!)


            if (poiManager != null) {
                // A handler already supplied through setPathHandler is kept; a new one is created
                // only when none exists.
                mapPathHandler = mapPathHandler ?: MapPathHandler(this, pathManager!!, poiManager!!)
                mapPathHandler!!.apply {
                    setEnabled(
                        mapFragmentConfig.isPathFindingEnabled
                    )
                    // Path state is restored after enabling, so a restored session is applied with
                    // the configured path finding flag in place.
                    restoreState(savedInstanceState)
                }
            } else {
                Plog.w("${PoiManager::class.java} is null. Can't create ${MapPathHandler::class.java}")
            }
        } else {
            Plog.w("${PathManager::class.java} is null. Can't create ${MapPathHandler::class.java} " +
                "and ${MapTrackingModeCoordinator::class.java}")
        }

        // DebugTools asserts mapDataHandler is non-null, so this line throws whenever the manager
        // check above left it unset.
        debugTools = DebugTools(mapCanvas, mapDataHandler!!)

        val defaultLocationSupplier = DefaultLocationSupplier()
        mapLocationUpdateHandler = MapLocationUpdateHandler(defaultLocationSupplier, this)
        mapLocationUpdateHandler!!.setEnabled(mapFragmentConfig.isLocationEnabled)
        // Zoom parameters are applied here through updateMapConfig, after mapDataHandler exists,
        // so the facility-specific configuration can be looked up.
        configureMap(this.mapManager!!)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {

        when (requestCode) {
            CAMERA_PERMISSION_RC -> {
                // An empty grant array counts as denied.
                if ((grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    startARActivity()
                } else {
                    showCameraPermissionMessage()
                }
                // The request code is handled here, so the superclass is called only for other
                // codes.
                return
            }

            else -> {
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun showCameraPermissionMessage() {
        val onOkListener = DialogInterface.OnClickListener { dialog, which ->
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                toast(R.string.camera_permission_rationale)
            }
        }

        AlertDialog.Builder(context!!).apply {
            setMessage(R.string.camera_permission_rationale)
            setPositiveButton(android.R.string.ok, onOkListener)
        }.create().show()

    }

    override fun onResume() {
        super.onResume()
        mapCanvas.resume()
    }

    override fun onPause() {
        super.onPause()
        mapCanvas.pause()
    }

    override fun onDestroyView() {
        // Executor tasks are cancelled before the canvas is destroyed, so a queued task such as
        // the scroll in scrollToSelectedLocation does not reach a destroyed canvas.
        executor.cancelAll()

        mapCanvas.destroy()

        mapPathHandler?.apply {
            cancelExecutor()
            // Any active path session is aborted with the view, and the handler is dropped, so a
            // later setPathHandler or activity creation must supply or build a new one.
            getCurrentPathSession()?.abort()
        }
        mapPathHandler = null

        mapDrawableHandler = null
        mapDrawableSupplier = null

        mapTrackingModeCoordinator = null
        mapDataHandler?.release()
        mapDataHandler = null

        // Only the default handler type owns an executor to cancel; other handlers are left
        // untouched.
        if (viewInteractionHandler is DefaultMapFragmentHandler) {
            val handler = viewInteractionHandler as DefaultMapFragmentHandler
            handler.cancelExecutor()
        }

        super.onDestroyView()
    }

    companion object {

        const val TAG: String = "TAG_PointrMapFragment"

        private const val BUNDLE_MAP_FRAGMENT_CONFIGURATION = "BUNDLE_MAP_FRAGMENT_CONFIGURATION"
        /**
         * This request code ties camera permission results back to the AR button.
         */
        private const val CAMERA_PERMISSION_RC = 1002

        @JvmStatic
        internal fun newInstance(
            configuration: MapFragmentConfiguration?
        ): PTRMapFragment {
            return PTRMapFragment()
                .apply {

                    arguments = Bundle().apply {
                        val actualConfig = configuration ?: MapFragmentConfiguration()
                        putParcelable(BUNDLE_MAP_FRAGMENT_CONFIGURATION, actualConfig)
                    }
                }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapDataHandler?.saveState(outState)
        mapPathHandler?.saveState(outState)
        // The configuration is written back under the same key that onViewCreated reads first,
        // which keeps it across recreation even when the arguments are gone.
        outState.putParcelable(BUNDLE_MAP_FRAGMENT_CONFIGURATION, mapFragmentConfig)
        super.onSaveInstanceState(outState)
    }
}
