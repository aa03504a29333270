/*
 * Handles a map fragment's default reactions to user events: single taps toggle overlay views, the
 * POI detail view offers dismiss and navigate, and the route header offers cancel and click.
 * Navigation uses the path manager taken from Pointr at construction. With the route summary
 * enabled, the path is calculated on a background executor and the session is shown by the
 * ScreenPresenter on the main thread; otherwise a session is started directly and handed to the
 * fragment.
 */
package com.brabevel.core.map.widget.mapview

import android.view.MotionEvent
import com.brabevel.core.util.NamedExecutor
import com.brabevel.core.util.ifNull
import com.brabevel.core.util.runAsync
import com.brabevel.core.util.runOnMainThread
import com.brabevel.core.R
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.util.toast
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.poi.PoiDetailViewEvent
import com.brabevel.core.map.widget.route.RouteHeaderView
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.pathfinding.session.PathSessionState
import com.brabevel.core.poi.models.PoiContainer
import java.lang.ref.WeakReference

open class DefaultMapFragmentHandler(screenPresenter: ScreenPresenter) : PTRMapFragmentListener {

    /**
     * Weak so this handler does not keep the presenter alive; once it has been collected, route
     * summary requests are skipped.
     */
    internal val screenPresenter: WeakReference<ScreenPresenter> = WeakReference(screenPresenter)
    /**
     * Read only once here, so if Pointr is unavailable at construction, no path or session can be
     * produced below.
     */
    private val pathManager = Pointr.getPointr()?.pathManager
    internal val executor = NamedExecutor(
        DefaultMapFragmentHandler::class.java.toString(),
        10
    )

    /**
     * Chooses between a background path calculation followed by a route summary and a direct
     * session start without one; it also gates the route header click.
     */
    var isRouteSummaryViewEnabled = true


    override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
        // NOP
    }

    override fun onMapSingleTapped(mapFragment: PTRMapFragment, event: MotionEvent) {
        handleMapSingleTap(mapFragment)
    }

    override fun onMapTrackingModeChangedTo(mapFragment: PTRMapFragment, previousTrackingMode: MapTrackingMode, newTrackingMode: MapTrackingMode) {
        // NOP
    }

    override fun onPoiDetailViewEvent(mapFragment: PTRMapFragment, event: PoiDetailViewEvent, container: PoiContainer?) {
        when(event){
            PoiDetailViewEvent.DISMISS -> {
                mapFragment.hidePoiDetailView()
                // Only the first POI of the container is unhighlighted.
                container?.poiList?.firstOrNull()?.let { mapFragment.unhighlightMapDrawable(it) }
            }
            PoiDetailViewEvent.NAVIGATE_TO_POI -> {

                if (container == null) {
                    Plog.w("${PoiContainer::class.java} instance null on event : $event. Won't take any action")
                    return
                }

                if(isRouteSummaryViewEnabled){
                    executor.runAsync {
                        // Runs off the main thread; an empty POI list or a missing path manager
                        // gives null here.
                        val path = calculatePath(container)

                        // isRouteReady is null whenever the path or the session is null, and that
                        // leads to the failure toast; UI calls are posted back to the main thread.
                        val isRouteReady = path?.let {
                            startPathSession(container)?.let { pathSession->
                                executor.runOnMainThread {
                                    screenPresenter.get()?.presentRouteSummaryView(pathSession)
                                }
                            }
                        }

                        if(isRouteReady == null){
                            executor.runOnMainThread {
                                mapFragment.toast(R.string.route_failed_path_calculation)
                            }
                        }

                    }
                }
                else{
                    // No path is calculated first on this branch, and a null session is ignored
                    // without a toast.
                    startPathSession(container)?.apply { mapFragment.setCurrentPathSession(this) }
                }
            }
            else -> {
                Plog.v("Not supported event. Event = $event")
            }
        }
    }

    override fun onRouteHeaderViewEvent(mapFragment: PTRMapFragment, event: RouteHeaderView.Event, view: RouteHeaderView) {
        Plog.v("Event received from ${RouteHeaderView::class.java}. Event type = [$event]")
        when(event){
            RouteHeaderView.Event.CANCEL -> {
                // Does nothing when there is no path handler or current session.
                mapFragment.mapPathHandler?.currentPathSession?.abort()
            }

            RouteHeaderView.Event.CLICK -> {
                if(isRouteSummaryViewEnabled){
                    mapFragment.mapPathHandler?.currentPathSession?.let {
                        screenPresenter.get()?.presentRouteSummaryView(it)
                    }
                }
                else{
                    Plog.v("Route summary view is disabled. TurnByTurnHeaderView Click event won't be processed")
                }
            }
            else -> Plog.v("Event received from RouteHeaderView. Even type = $event")
        }
    }

    override fun onScroll(mapFragment: PTRMapFragment, firstEvent: MotionEvent, finalEvent: MotionEvent, distanceX: Float, distanceY: Float) {
        super.onScroll(mapFragment, firstEvent, finalEvent, distanceX, distanceY)
    }

    override fun onZoom(mapFragment: PTRMapFragment, scale: Float) {
        super.onZoom(mapFragment, scale)
    }

    internal fun startPathSession(container:PoiContainer):PathSession?{
        return pathManager?.startPathSession(container).ifNull {
            Plog.w("Destination ${PoiContainer::class.java} does not have valid poi list. Can't start path session")
            null
        }
    }

    internal fun calculatePath(container: PoiContainer):Path?{

        // takeIf turns an empty POI list into null, so the path manager is not called; for
        // example, a container with zero POIs goes straight to the warning.
        return container.poiList.takeIf { it.isNotEmpty() }?.let { pathManager?.calculatePath(it) }.ifNull {
            Plog.w("Destination ${PoiContainer::class.java} does not have valid poi list. Can't calculate path")
            null
        }
    }

    private fun handleMapSingleTap(fragment: PTRMapFragment) {
        // While a session is Active, a tap toggles only the route header and returns. With no
        // session, or in any other state, it toggles the tracking mode button and the POI detail
        // view instead.
        fragment.mapPathHandler?.currentPathSession?.let {
            if (it.state == PathSessionState.Active) {
                fragment.routeHeaderView.toggleVisibility()
                return
            }
        }
        fragment.mapTrackingModeButton.toggleVisibility()
        fragment.poiDetailView.toggleVisibility()
    }

    /**
     * Delegates to the executor that runs the navigate event's background path calculation.
     */
    internal fun cancelExecutor() = executor.cancelAll()

}
