package com.brabevel.core.map.widget.drawable

import android.content.Context
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PathEffect
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.qozix.tileview.paths.BasicPathView.DrawablePath

import com.brabevel.core.R
import com.brabevel.core.configuration.UserInterfaceConfiguration
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.ConfigurationManager
import com.brabevel.core.management.Pointr
import com.brabevel.core.map.ui.LineMapDrawable
import com.brabevel.core.map.ui.MapDrawable
import com.brabevel.core.map.ui.MapDrawableState
import com.brabevel.core.map.ui.PoiView
import com.brabevel.core.map.ui.PortalHighlightDrawable
import com.brabevel.core.map.ui.PortalHighlightView
import com.brabevel.core.map.ui.internal.PinView
import com.brabevel.core.map.widget.mapview.PTRMapFragment
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.NodeBase
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.positioning.model.Location

import java.lang.ref.WeakReference

/**
 * View supplier for creating predefined path view and pin view when this objects are created.
 */
open class DefaultMapDrawableViewSupplier(private val context: Context, mapFragment: PTRMapFragment) : MapDrawableViewSupplier {
    /**
     * The weak reference does not stop the fragment from being collected, so every use goes
     * through get() and treats a cleared reference as an absent map, with no current level and no
     * coordinate translater.
     */
    private val mapViewFragment: WeakReference<PTRMapFragment?>

    /**
     * This is read on each call of lineViewForMapDrawable, so a change affects only line views
     * created after it: NORMAL clears the path effect and DASH applies
     * defaultPaintDashLinePattern.
     */
    var defaultPaintLineType: LineType = LineType.NORMAL

    /**
     * These are the alternating on and off lengths given to DashPathEffect with phase 0, so the
     * default draws 10 units of line, then leaves a 20-unit gap; Android requires an even number
     * of entries, at least two.
     */
    var defaultPaintDashLinePattern = floatArrayOf(10f, 20f)

    /**
     * When this is non-null, each later line view uses this exact paint, and the per-drawable
     * color and dash computed in lineViewForMapDrawable are discarded.
     */
    var customLinePaint: Paint? = null

    init {
        this.mapViewFragment = WeakReference<PTRMapFragment?>(mapFragment)
    }

    /**
     * Initializers run in declaration order, so this runs after the init block and reads the
     * configuration present at construction time; later configuration changes do not reach the
     * width held here.
     */
    val defaultLinePaint: Paint = prepareLinePaint()

    /**
     * This is called from prepareLinePaint during construction, so an override runs before the
     * subclass's own properties are initialized; lineViewForMapDrawable later replaces the effect
     * on each copied paint anyway.
     */
    open fun getPathEffect(): PathEffect {
        return PathEffect()
    }

    /**
     * The paint starts with width 10 and dark_blue, then takes the configured path width and color
     * only when Pointr, its global configuration and its user interface configuration all exist.
     */
    private fun prepareLinePaint(): Paint {
        val paint: Paint = Paint()
        paint.setStrokeWidth(10f)
        paint.setColor(ContextCompat.getColor(this.context, com.brabevel.core.R.color.dark_blue))

        val configurationManager = configurationManager
        if (configurationManager != null) {

            val configuration = configurationManager.globalConfiguration
            if (configuration != null) {
                val userInterfaceConfiguration = configuration.userInterfaceConfiguration
                if (userInterfaceConfiguration != null) {
                    paint.setStrokeWidth(userInterfaceConfiguration.getPathWidth())

                    // If the color string is rejected, the configured width set above still
                    // applies and only the color stays dark_blue.
                    try {
                        paint.setColor(Color.parseColor(userInterfaceConfiguration.getPathColor()))
                    } catch (exp: IllegalArgumentException) {
                        Plog.w("Exception while parsing the color from configuration. Will use dark_blue as default color ")
                    }
                }
            }
        }

        paint.setStrokeJoin(Paint.Join.ROUND)
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        paint.setPathEffect(getPathEffect())

        return paint
    }


    /**
     * For a Path, only the nodes on the map's current level are drawn; any other line drawable
     * draws all its points as one polyline, and null is returned only when no list of segment
     * arrays can be built.
     */
    override fun lineViewForMapDrawable(mapDrawable: LineMapDrawable, state: MapDrawableState?): DrawablePath? {
        // check if it is path. If it is path we set different paint.
        // If it is other MapDrawable we will just create canvas and set points
        val isPath = (mapDrawable is Path)
        var paths: List<FloatArray?>?

        if (isPath) {
            // Because the drawable is a Path, this returns a list and not null; the list is empty
            // when the current level has no nodes.
            paths = calculatePathArrayForLevelWithDrawables(mapDrawable as MapDrawable)
        } else {
            paths = ArrayList<FloatArray?>()
            // An empty point list yields null, which leaves paths as an empty list instead of
            // making it null.
            val path = calculatePathArray(mapDrawable.getPointsArray())
            if (path != null) {
                paths.add(path)
            }
        }

        if (paths == null) {
            Plog.v("Cannot create android Path object from the Path nodes. Cannot provide view.")
            return null
        }

        // a copy of the default paint, so the color/style etc. set below belong to this line alone
        val mapDrawableLinePaint = Paint(this.defaultLinePaint)
        var color: Int

        // A suspended Path is drawn in light_gray whatever the configuration says.
        if (isPath && (mapDrawable as Path).isSuspended) {
            color = ContextCompat.getColor(this.context, com.brabevel.core.R.color.light_gray)
        } else {
            var colorFromConfiguration: Int?

            try {
                // The safe-call chain gives null when any link is missing, and the code then falls
                // through to dark_blue below.
                colorFromConfiguration = configurationManager?.globalConfiguration?.userInterfaceConfiguration?.let { userInterfaceConfiguration ->
                    // if this throws IllegalArgumentException, such color is not supported
                    Color.parseColor(userInterfaceConfiguration.pathColor)
                }
            } catch (iArgEx: IllegalArgumentException) {
                Plog.w("Could not parse path color, will use default dark blue. Exception: ${iArgEx.message}")
                colorFromConfiguration = null
            }

            color = colorFromConfiguration ?: ContextCompat.getColor(this.context, com.brabevel.core.R.color.dark_blue)
        }
        // Each line drawable has its own copy of the paint, so its color and path effect stay its own.
        mapDrawableLinePaint.setColor(color)

        // This when has no else branch, so a new LineType value needs its own branch here before
        // the code compiles.
        val dashPathEffect = when(defaultPaintLineType) {
            LineType.NORMAL -> {null}
            LineType.DASH -> {
                DashPathEffect(defaultPaintDashLinePattern, 0f)
            }
        }
        // Setting null also removes any effect copied from defaultLinePaint, so NORMAL lines are
        // solid even when getPathEffect supplies an effect.
        mapDrawableLinePaint.setPathEffect(dashPathEffect)

        // A non-null customLinePaint takes precedence, so the color and dash chosen above apply
        // only to the default paint.
        // Each line drawable gets a line view of its own.
        val customDrawablePath = DrawablePath()
        customDrawablePath.paint = customLinePaint ?: mapDrawableLinePaint
        customDrawablePath.paths = paths
        customDrawablePath.direction = 1
        return customDrawablePath
    }

    /**
     * The result holds at most one polyline: the Path's visual nodes whose level equals the map's
     * current level, kept in their original order. For example, with node levels 0, 0, 1, 0 and
     * current level 0, three nodes remain and are joined into two segments. If the fragment is
     * gone, each node's level is compared with null.
     */
    private fun calculatePathArrayForLevelWithDrawables(mapDrawable: MapDrawable?): List<FloatArray?>? {
        if (mapDrawable == null || !(mapDrawable is Path)) {
            Plog.v("MapDrawable is null or not an instance of path")
            return null
        }

        val pathArray: MutableList<FloatArray?> = ArrayList<FloatArray?>()

        val nodesArray = (mapDrawable as Path).getVisualNodes()// nodesArray contains all nodes from all levels (split nodes)
        val nodesPerLevel = ArrayList<MutableList<NodeBase>>()

        Plog.v("Will draw " + nodesArray.size + " nodes")

        val mapView = mapViewFragment.get()
        val currentMapViewLevel = mapView?.getCurrentLevel()

        // keep only the nodes that are on the level currently shown by the map

        val nodesForSingleLevel = ArrayList<NodeBase>()
        for (node in nodesArray) {
            if (node.location.level == currentMapViewLevel) {
                nodesForSingleLevel.add(node)
            }
        }
        // nodesPerLevel is new and empty here, so the contains test never rejects; only the empty
        // test decides whether one entry is added.
        if (!nodesPerLevel.contains(nodesForSingleLevel) && !nodesForSingleLevel.isEmpty()) {
            nodesPerLevel.add(nodesForSingleLevel)
        }

        for (rawNodesPerLevel in nodesPerLevel) {
            // calculate PathArray to add to paths
            val singlePathArray = calculatePathArray(getLocationArrayFromNodes(rawNodesPerLevel))

            if (singlePathArray != null) {
                pathArray.add(singlePathArray)
            }
        }

        return pathArray
    }

    private fun getLocationArrayFromNodes(rawPathNodes: List<NodeBase>): List<Location> {
        val nodesLocations: MutableList<Location> = ArrayList()

        for (node in rawPathNodes) {
            nodesLocations.add(node.location)
        }
        return nodesLocations
    }

    /**
     * The getter looks the value up on every access instead of caching it, so it reflects the
     * Pointr instance at call time and is null when Pointr.getPointr() returns null.
     */
    private val configurationManager: ConfigurationManager?
        get() {
            val pointr = Pointr.getPointr()
            return pointr?.configurationManager
        }

    /**
     * The getter picks a string from the user interface configuration and parses it. When the
     * configuration is missing or Color.parseColor rejects the string, the lambda after the elvis
     * operator is invoked and resolves defaultColor through the context.
     */
    private fun getConfigColor(getColor: (UserInterfaceConfiguration) -> String?, defaultColor: Int = R.color.transparent_lighter_blue) =
            (configurationManager?.globalConfiguration?.userInterfaceConfiguration?.let { config ->
                try {
                    Color.parseColor(getColor(config))
                } catch (e: IllegalArgumentException) {
                    null
                }
            } ?: {
                ContextCompat.getColor(context, defaultColor)
            }())

    /**
     * Each consecutive pair of locations becomes one segment, stored as x1, y1, x2, y2 in
     * translated map coordinates. For example, three locations A, B, C give (3-1)*4 = 8 floats,
     * for the segments A to B and B to C. A single location gives an array of length 0.
     */
    fun calculatePathArray(nodesLocation: List<Location>?): FloatArray? {
        if (nodesLocation == null || nodesLocation.isEmpty()) {
            Plog.v("No nodes to draw.")
            return null
        }

        val path = FloatArray((nodesLocation.size - 1) * 4)

        val mapView = mapViewFragment.get()
        val mapCanvas = mapView?.getMapCanvas()
        val destination = mapCanvas?.getCoordinateTranslater()

        // without a coordinate translater the array is returned unfilled
        if (destination != null) {
            // The range ends at size-2 inclusive, so i+1 never goes past the last index.
            for (i in 0..(nodesLocation.size - 1) - 1) {
                val offset = i * 4
                path[offset] = destination.translateX(nodesLocation.get(i).x)
                path[offset + 1] = destination.translateY(nodesLocation.get(i).y)
                path[offset + 2] = destination.translateX(nodesLocation.get(i + 1).x)
                path[offset + 3] = destination.translateY(nodesLocation.get(i + 1).y)
            }
        }

        return path
    }

    /**
     * The checks run in order, first by identifier and then by type, so a Poi whose identifier
     * matches a key gets the pin or destination view. A drawable that matches none of the checks
     * gets null.
     */
    override fun viewForMapDrawable(mapDrawable: MapDrawable, state: MapDrawableState?): View? {
        // if some rules are needed when pins are to be created. Additional logic is required for this
        var retView: View? = null

        val userPinDrawableKey = "userPinDrawableKey"

        // The match is exact but ignores case; a null identifier does not match.
        if (mapDrawable.getIdentifier().equals(userPinDrawableKey, true)) {
            // pin
            val castView = PinView(context)
            castView.resetVariables()
            castView.setShouldShowPinHeading(true)
            castView.setStaticAccuracyCircleColor(getConfigColor({ it.accuracyCircleStaticColour }))
            castView.setAccuracyCircleColor(getConfigColor({ it.accuracyCirclePulseColour }))
            retView = castView
        } else if (mapDrawable.getIdentifier()?.contains("destinationMarkerKey") ?: false) {
            //destination pin drawable
            val castView = ImageView(context)
            castView.setImageResource(R.drawable.destination_icon)
            castView.scaleX = 1.2f
            castView.scaleY = 1.2f

            retView = castView

        } else if (mapDrawable is Poi) {
            val castView = PoiView(context)
            retView = castView

            // poi pin view
            castView.setLabelText((mapDrawable as Poi).name)
            // The identifier and name are joined with "__"; for example, identifier 12 and name
            // Cafe give 12__Cafe.
            castView.setContentDescription(mapDrawable.getIdentifier() + "__" + (mapDrawable as Poi).name)
            castView.setIconViewImage((mapDrawable as Poi).getDefaultPoiImage())
            castView.setIconDimensions(80, 80)
            castView.setAnchorPoints(-0.5f, -0.5f)
        } else if (mapDrawable is PortalHighlightDrawable) {
            val castView = PortalHighlightView(context)
            retView = castView

            castView.setIconViewImage((mapDrawable as PortalHighlightDrawable).getImageResourceIdForPortalDrawable())
            castView.setIconDimensions(100, 100)
            castView.setAnchorPoints(-0.5f, 0.5f)
        }

        return retView
    }

    /**
     * Region drawables never get a view, and a warning is logged on every call.
     */
    override fun viewForRegionMapDrawable(regionMapDrawable: MapDrawable, state: MapDrawableState?): DrawablePath? {
        Plog.w("viewForRegionMapDrawable is not supported. Returning null")
        return null
    }

    /**
     * This selects whether line views built with the default paint are drawn solid or dashed.
     */
    enum class LineType {
        NORMAL,
        DASH,
    }

}
