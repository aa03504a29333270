/*
 * Reacts to a tapped search result by closing the search fragment, turning off map tracking and
 * selecting the first POI of the result. If the POI has no level, or is on the level already
 * shown, it is selected at once. Otherwise the map switches to the POI's level, and a listener
 * selects the POI once that level is reported. Selecting zooms to the POI, highlights it, opens
 * its detail view and shows the map view components; typed queries are only logged.
 */
package com.brabevel.core.map.widget.search

import android.os.Handler
import android.os.Looper
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.models.Level
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.map.widget.mapview.PTRMapFragmentListener
import com.brabevel.core.map.widget.util.internal.showMapViewComponents
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.poi.models.PoiContainer

import java.lang.ref.WeakReference

class DefaultSearchFragmentHandler constructor(mapFragment: PTRMapFragment) :
    PTRSearchFragmentListener {

    /**
     * Held weakly, so this handler does not keep the map fragment from being collected; every use
     * goes through get()?., so the steps are skipped once the fragment is gone.
     */
    private val mapViewFragment: WeakReference<PTRMapFragment> = WeakReference(mapFragment)

    override fun onSearchRowEvent(
        fragment: PTRSearchFragment,
        poiContainer: PoiContainer,
        event: SearchResultRowEvent
    ) {
        fragment.dismiss()
        // Only the first POI counts; an empty list does nothing beyond the dismiss.
        poiContainer.poiList.firstOrNull()?.also { selectedPoi ->

            /**By default we disable map tracking*/
            mapViewFragment.get()?.setMapTrackingMode(MapTrackingMode.NO_TRACKING)

            if (selectedPoi.level == null || mapViewFragment.get()?.getCurrentLevel() == selectedPoi.level) {
                doSelectPoi(selectedPoi)
            } else {
                // The POI has a level here, and it differs from the current one.
                mapViewFragment.get()?.mapDataHandler?.set(selectedPoi.level!!)
                // Select the poi once the map has switched to its level
                mapViewFragment.get()?.addListener(object : PTRMapFragmentListener {
                    // Fires for every map change; the listener stays registered until a change
                    // reaches the POI's level, then removes itself.
                    override fun onMapChanged(mapFragment: PTRMapFragment, level: Level) {
                        if (level == selectedPoi.level) {
                            // Selection waits for the canvas layout callback and then 50 ms more
                            // on the main looper, rather than running straight from onMapChanged.
                            mapFragment.doOnGlobalLayout(mapFragment.mapCanvas) {
                                Handler(Looper.getMainLooper()).postDelayed({
                                    doSelectPoi(selectedPoi)
                                }, 50)
                            }
                            mapViewFragment.get()?.removeListener(this)
                        }
                    }
                })
            }
        }
    }

    override fun onSearchInput(searchQuery: String) {
        Plog.d("Poi searched with query = $searchQuery")
    }

    private fun doSelectPoi(poi: Poi) {
        mapViewFragment.get().apply {
            this?.zoomTo(poi)
            this?.highlightMapDrawable(poi, true)
            this?.showPoiDetailView(PoiContainer(poi))
            this?.showMapViewComponents()
        }
    }
}
