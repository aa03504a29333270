/*
 * Extends a tile-based map view with gesture routing, zoom configuration and marker hit-testing.
 * Touches pass through a gesture detector that only reports scrolls to the interaction listener,
 * then on to the tile view. Single taps are converted to unrotated content pixels and matched
 * against marker children, going either to the marker click listener or to the interaction
 * listener. Zoom limits and double-tap fractions arrive through updateZoomParams on the UI thread,
 * and the centering overrides record centerX/centerY so setScaleForFill can re-center later. Zoom
 * slides to arbitrary points, and animated pans that are not resets, are refused unless mapMode is
 * NO_TRACKING.
 */
package com.brabevel.core.map.widget.mapview

import android.content.Context
import android.graphics.Matrix
import android.graphics.Rect
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.internal.FloatPairInterpolator
import com.brabevel.core.map.widget.drawable.MarkerClickListener
import com.brabevel.core.map.widget.maptrackingmode.MapTrackingMode
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.positioning.model.CalculatedLocation
import com.brabevel.core.positioning.model.Location

import com.qozix.tileview.TileView
import com.qozix.tileview.detail.DetailLevelManager

import kotlin.math.max

/**
 * Map canvas that handles map gestures, zooming and marker taps.
 * [mapMode] restricts panning and zooming to arbitrary points.
 */
class PTRMapCanvas @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TileView(context, attrs, defStyleAttr), DetailLevelManager.Listener {

    private val mapGestureDetector: GestureDetector

    private val floatPairInterpolator = FloatPairInterpolator(500)
    /**
     * Lambdas added here are invoked with each new scale from onScaleChanged; being a HashSet,
     * adding the same lambda instance twice registers it only once.
     */
    private val scaleChangeListenerSet = HashSet<(Float) -> Unit>()

    private var listener: MapCanvasInteractionListener? = null

    /**
     * Fractions of the span maxZoomScale - minZoomScale used as double-tap target scales.
     */
    private var doubleTapZoomInScale = 0.25f
    private var doubleTapZoomOutScale = 0.5f

    var minZoomScale = 0f
        set(value) {
            // Pushes both limits to the tile view, so changing one limit keeps the other in place.
            field = value
            setScaleLimits(value, maxZoomScale)
        }

    var maxZoomScale = 0f
        set(value) {
            field = value
            setScaleLimits(minZoomScale, value)
        }

    var defaultZoomScale = 0f
    var locationTrackingZoomScale = 0f

    /**
     * Set to true only as the last step of the posted block in updateZoomParams, after every zoom
     * setting there has been applied.
     */
    internal var isZoomConfigAvailable = false

    /**
     * When true, onTouchEvent consumes every event without passing it to the gesture detector or
     * the tile view.
     */
    internal var isUserInteractionDisabled = false

    /**
     * Last center in relative map coordinates (bounds are defined as 0..1 in updateZoomParams),
     * starting at the middle; setScaleForFill re-centers on it.
     */
    internal var centerX = 0.5
    internal var centerY = 0.5

    /**
     * Tracking mode of the map; panning and zooming to arbitrary points is only allowed in
     * [MapTrackingMode.NO_TRACKING].
     */
    var mapMode = MapTrackingMode.NO_TRACKING
        set(value) {
            Plog.v("Map mode changed to: $value")
            field = value
        }

    /**
     * Indicates the [MarkerClickListener] that will be notified whenever a map marker is clicked
     */
    internal var markerClickListener: MarkerClickListener? = null

    /**
     * Scale at which the content covers the whole view, taking the larger ratio: a 1080x1920 view
     * over 2000x2000 content gives 0.54 and 0.96, so 0.96, and the width overflows.
     */
    private val scaleForFill: Float
        get() {
            if (detailLevelManager.contentWidth <= 0 || detailLevelManager.contentHeight <= 0) {
                Plog.v("Map width/height uncertain - will use scale 1")
                return 1f
            }

            val scaleByWidth = width.toFloat() / detailLevelManager.contentWidth
            val scaleByHeight = height.toFloat() / detailLevelManager.contentHeight
            return max(scaleByWidth, scaleByHeight)
        }

    init {
        // Registration lets the detail level manager call onScaleChanged; it is synchronized on
        // the manager, as is the removal in destroy.
        synchronized(this.detailLevelManager) {
            this.detailLevelManager.listeners.add(this)
        }

        this.setBitmapRecycler(SafeBitmapRecycler)

        // set up the gesture detector
        this.mapGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                listener?.onScroll(e1, e2, distanceX, distanceY)
                // The detector's result is ignored in onTouchEvent, so returning false does not
                // stop the tile view from handling the scroll.
                return false
            }
        })
    }

    /**
     * Removes every marker and all path drawings; the basic path view is invalidated only when it
     * actually held paths.
     */
    internal fun clearDrawables() {
        this.markerLayout.removeAllViews()
        this.compositePathView.paths.clear()
        this.compositePathView.invalidate()
        if (this.basicPathView.paths.isNotEmpty()) {
            this.basicPathView.paths.clear()
            this.basicPathView.invalidate()
        }
    }

    public override fun destroy() {
        synchronized(this.detailLevelManager) {
            this.detailLevelManager.listeners.remove(this)
        }
        super.destroy()
    }

    internal fun doubleTapZoom(event: MotionEvent, location: CalculatedLocation? = null) {
        // Without a location, the tap is converted to map coordinates: add the scroll, subtract
        // the offset, divide by scale to get content pixels, then multiply by extent/size and add
        // the origin.
        val targetX = location?.x?.toDouble() ?: (scrollX + event.x.toInt() - offsetX) / scale * this.coordinateTranslater.extentX / this.coordinateTranslater.sizeX + this.coordinateTranslater.originX
        val targetY = location?.y?.toDouble() ?: (scrollY + event.y.toInt() - offsetY) / scale * this.coordinateTranslater.extentY / this.coordinateTranslater.sizeY + this.coordinateTranslater.originY

        // Goes through the slideToAndCenterWithScale override, so the zoom is ignored unless
        // mapMode is NO_TRACKING.
        slideToAndCenterWithScale(targetX, targetY, if (this.shouldZoomInOnDoubleTap()) this.zoomInScaleOnDoubleTap else this.zoomOutScaleOnDoubleTap)
    }

    fun isLocationVisibleInMap(position: Location): Boolean {
        // Projects the location to screen pixels at the current scale and rotation, then truncates
        // them to Int for the containment test.
        val draftArray = this.coordinateTranslater.toScreen(position.x, position.y, scale, rotationDegrees)
        return detailLevelManager.drawScreenRect.contains(draftArray[0].toInt(), draftArray[1].toInt())
    }

    public override fun onDoubleTap(event: MotionEvent): Boolean {
        // A set listener takes over double taps and its return value is used; otherwise the tile
        // view's default handling runs.
        return this.listener?.onDoubleTap(event) ?: super.onDoubleTap(event)
    }

    override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
        // Without an interaction listener there is no marker hit-testing at all.
        this.listener ?: return super.onSingleTapConfirmed(event)

        // Tap position in content pixels, the same space as the marker hit rects.
        var tapX = scrollX + event.x.toInt() - offsetX
        var tapY = scrollY + event.y.toInt() - offsetY

        // undo the map rotation so the tap matches the unrotated marker positions
        if (this.isRotational) {
            val rotationDeg = -this.rotationDegrees
            val rotationMatrix = Matrix().apply {
                // Rotating by the negative angle around the content pixel at relative 0.5,0.5
                // undoes the displayed rotation.
                postRotate(rotationDeg.toFloat(), coordinateTranslater.pixelX(0.5, scale), coordinateTranslater.pixelY(0.5, scale))
            }
            val markerPoint = floatArrayOf(tapX.toFloat(), tapY.toFloat())
            val converted = FloatArray(2)
            rotationMatrix.mapPoints(converted, markerPoint)
            tapX = converted[0].toInt()
            tapY = converted[1].toInt()
        }
        val tappedView = this.getViewFromTap(tapX, tapY)
        // The tap goes to onSingleTap when no view is hit, and also when the marker branch yields
        // null, which includes a null markerClickListener.
        tappedView?.let { this.markerClickListener?.onMarkerClicked(it, event) } ?: this.listener!!.onSingleTap(event)

        // The tile view's handling runs whether or not a marker was hit.
        return super.onSingleTapConfirmed(event)
    }

    /**
     * Returns the first visible child, in index order, whose hit area contains the tap; PoiViews
     * are tested on the icon rect, then on the label rect only when the label is shown and placed.
     */
    private fun getViewFromTap(tapX: Int, tapY: Int): View? {
        var viewRect = Rect()

        for (i in 0 until this.markerLayout.childCount) {
            val currentMarker = this.markerLayout.getChildAt(i)

            if (currentMarker.visibility != View.VISIBLE) {
                continue
            }

            if (currentMarker !is PoiView) {
                currentMarker.getHitRect(viewRect)
                if (viewRect.contains(tapX, tapY)) {
                    return currentMarker
                }
                continue
            }

            if (currentMarker.iconHitRect.contains(tapX, tapY)) {
                return currentMarker
            }

            if (currentMarker.labelVisible && currentMarker.labelLocation != PoiView.LabelLocation.none) {
                viewRect = currentMarker.getLabelHitRect(currentMarker.labelLocation)
                if (viewRect.contains(tapX, tapY)) {
                    return currentMarker
                }
            }
        }
        return null
    }

    fun addScaleChangeListener(listener: (Float) -> Unit) {
        this.scaleChangeListenerSet.add(listener)
    }

    internal val zoomInScaleOnDoubleTap: Float
        get() = (maxZoomScale - minZoomScale) * doubleTapZoomInScale

    internal val zoomOutScaleOnDoubleTap: Float
        get() = (maxZoomScale - minZoomScale) * doubleTapZoomOutScale

    internal fun shouldZoomInOnDoubleTap(): Boolean =
        scale < ((maxZoomScale - minZoomScale) * (doubleTapZoomOutScale + doubleTapZoomInScale)) / 2

    internal fun setMapInteractionListener(listener: MapCanvasInteractionListener?) {
        this.listener = listener
    }

    internal fun setScaleForFill() {
        // Posted, so the scale is computed after work already queued on the UI thread, then the
        // view re-centers on the last recorded center.
        post {
            scale = scaleForFill
            scrollToAndCenter(centerX, centerY)
        }
    }

    override fun onScaleChanged(newScale: Float) {
        // Called through the detail level manager registration made in init.
        this.scaleChangeListenerSet.forEach { listener ->
            listener.invoke(newScale)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (this.isUserInteractionDisabled) {
            return true
        }

        // The result is ignored; the detector only reports scrolls to the listener.
        mapGestureDetector.onTouchEvent(event)

        return super.onTouchEvent(event)
    }

    override fun rotate(degrees: Int) {
        post {
            // Applied only if the map is still rotational when the posted block runs.
            if (this.isRotational) {
                super.rotate(degrees)
            }
        }
    }

    override fun scrollTo(x: Double, y: Double) {
        this.scrollToAndCenter(x, y)
    }

    fun scrollTo(x: Float, y: Float, isAnimationEnabled: Boolean, reset: Boolean) {
        // Non-animated jumps and resets are always allowed; only animated pans to arbitrary points
        // are blocked outside NO_TRACKING.
        if (this.mapMode != MapTrackingMode.NO_TRACKING && isAnimationEnabled && !reset) {
            Plog.w("Cannot pan to an arbitrary point while map is not in Free Mode(NO_TRACKING). Change to ‘Free’ and try again")
            return
        }
        when (isAnimationEnabled) {
            true -> this.slideToAndCenter(x.toDouble(), y.toDouble())
            else -> this.scrollToAndCenter(x.toDouble(), y.toDouble())
        }
    }

    override fun scrollToAndCenter(x: Double, y: Double) {
        // The center is recorded before delegating so setScaleForFill can restore it.
        centerX = x
        centerY = y

        super.scrollToAndCenter(x, y)
    }

    override fun scrollToAndNearCenter(x: Double, y: Double) {
        centerX = x
        centerY = y

        super.scrollToAndNearCenter(x, y)
    }

    override fun scrollToAndNearCenter(x: Int, y: Int) {
        val scaledX = x - this.halfWidth
        // places the point slightly below the vertical center
        val scaledY = y - this.halfHeight * 1.1f
        this.scrollTo(scaledX.toInt(), scaledY.toInt())
    }

    override fun setRotational(rotational: Boolean) {
        post {
            val isRotationalCurrent = this.isRotational

            // rotate(0) posts its own work, so the inner post below queues after it, and the reset
            // to 0 runs while rotation is still enabled.
            if (!rotational && isRotationalCurrent) {
                rotate(0)
            }

            post {
                super.setRotational(rotational)
            }
        }
    }

    override fun slideToAndCenter(x: Double, y: Double) {
        this.centerX = x
        this.centerY = y
        super.slideToAndCenter(x, y)
    }

    override fun slideToAndCenterWithScale(x: Double, y: Double, zoomScale: Float) {
        // This also blocks double-tap zoom, which uses this method.
        if (this.mapMode != MapTrackingMode.NO_TRACKING) {
            Plog.w("Cannot zoom to an arbitrary point while map is not in Free Mode(NO_TRACKING). Change to ‘Free’ and try again")
            return
        }
        super.slideToAndCenterWithScale(x, y, zoomScale)
    }

    internal fun updateZoomParams(minZoom: Float, maxZoom: Float, defaultZoom: Float, locationTrackingZoom: Float, doubleTapZoomIn: Float, doubleTapZoomOut: Float) {
        // Posted so all settings are applied together on the UI thread; the min/max setters
        // already apply limits, and setScaleLimits then applies the final pair once more.
        post {
            minZoomScale = minZoom
            maxZoomScale = maxZoom
            defaultZoomScale = defaultZoom
            locationTrackingZoomScale = locationTrackingZoom

            doubleTapZoomInScale = doubleTapZoomIn
            doubleTapZoomOutScale = doubleTapZoomOut

            setScaleLimits(minZoom, maxZoom)
            setTransitionsEnabled(false)
            // Map coordinates become fractions of the map, matching centerX/centerY.
            defineBounds(0.0, 0.0, 1.0, 1.0)
            setShouldRenderWhilePanning(true)
            setSaveEnabled(true)
            setViewportPadding(100)

            this.isZoomConfigAvailable = true
        }
    }

}
