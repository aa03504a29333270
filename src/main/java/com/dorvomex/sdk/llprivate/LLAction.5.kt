package com.dorvomex.sdk.llprivate

import com.mapbox.mapboxsdk.geometry.LatLng

/**
 * Base type of the map and navigation actions. Most steps come as a Start subtype carrying the
 * parameters and a parameterless Finish object. Objects are singletons, so every Finish of one
 * kind compares equal.
 */
internal abstract class LLAction {
    // Dehighlight
    internal object DehighlightPOIPolygonsStart: LLActionStart()
    internal object DehighlightPOIPolygonsFinish: LLActionFinish()

    // Pan
    internal data class PanStart(val panLatLng: LatLng, val doAnimate: Boolean): LLActionStart()
    internal object PanFinish: LLActionFinish()

    // Zoom
    internal data class ZoomStart(val zoomRadius: Int, val doAnimate: Boolean): LLActionStart()
    internal object ZoomFinish: LLActionFinish()

    // PanAndZoom (both at the same time)
    internal data class PanAndZoomStart(
        val panLatLng: LatLng,
        val zoomRadius: Int,
        val doAnimate: Boolean
    ): LLActionStart()
    internal object PanAndZoomFinish: LLActionFinish()

    // PanAndZoomAndHeading
    internal data class PanAndZoomAndSetHeadingStart(
        val panLatLng: LatLng,
        val zoomRadius: Int,
        val heading: Double,
        val doAnimate: Boolean
    ): LLActionStart()
    internal object PanAndZoomAndSetHeadingFinish: LLActionFinish()

    // Heading
    internal data class SetHeadingStart(
        val heading: Double,
        val doAnimate: Boolean
    ): LLActionStart()
    internal object SetHeadingFinish: LLActionFinish()

    // FitBounds
    internal data class FitBoundsStart(val latLngs: List<LatLng>, val doAnimate: Boolean = true): LLActionStart()
    /**
     * The Finish for FitBoundsStart is named FitPOIBounds, not FitBounds, so searches for the pair
     * must use both names.
     */
    internal object FitPOIBoundsFinish: LLActionFinish()

    // ShowNavigationInput ---------------------------------------------------------------------------------------------
    internal object ShowNavigationInputStart: LLActionStart()
    internal object ShowNavigationInputFinish: LLActionFinish()
    /**
     * A null poiToShowUponReturnToPOIView is allowed, meaning no POI is attached.
     */
    internal data class ShowNavigationInputFromPOIViewStart(val poiToShowUponReturnToPOIView: POI?):
        LLActionStart()
    internal object ShowNavigationInputFromPOIViewFinish: LLActionFinish()
    internal object ShowNavigationInputFromBackTapStart: LLActionStart()
    internal object ShowNavigationInputFromBackTapFinish: LLActionFinish()

    // Single action, neither a start nor a finish, used by the show-directions API
    internal object ShowNavigationInputForShowDirectionsAPI: LLAction()

    // HideNavigationInput ---------------------------------------------------------------------------------------------
    internal object HideNavigationInputStart: LLActionStart()
    internal object HideNavigationInputFinish: LLActionFinish()

    // RemoveNavigationLines -------------------------------------------------------------------------------------------
    internal object RemoveNavigationLinesStart: LLActionStart()
    internal object RemoveNavigationLinesFinish: LLActionFinish()

    // SetOrigin  ------------------------------------------------------------------------------------------------------
    internal data class SetOriginStart(val origin: LLLocation?): LLActionStart()
    internal object SetOriginFinish: LLActionFinish()

    // SetDestination -------------------------------------------------------------------------------------------------
    internal data class SetDestinationStart(val destination: LLLocation?): LLActionStart()
}
