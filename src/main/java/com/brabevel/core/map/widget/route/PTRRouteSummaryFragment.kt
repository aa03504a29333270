/*
 * Shows a bottom-sheet summary of a walking route. It reads a Path and a destination Poi from
 * saved state or arguments, turns the path's directions into distance and step rows on a
 * background executor, then fills the step list and the destination header and tells listeners the
 * path is shown. Calls to setPathSession can arrive before the fragment is started, so their work
 * is queued in a ready-task handler that onStart drains. The navigate and close controls, and
 * collapsing the sheet, report actions to listeners through advertise. The executor is shut down
 * when the view is destroyed.
 */
package com.brabevel.core.map.widget.route

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brabevel.core.util.NamedExecutor
import com.brabevel.core.util.AsyncDispatch
import com.brabevel.core.R
import com.brabevel.core.dataaccess.models.poi.Poi
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.interfaces.Advertiser
import com.brabevel.core.map.util.delegateInteractions
import com.brabevel.core.map.util.setResText
import com.brabevel.core.map.widget.FragmentReadyTaskHandler
import com.brabevel.core.map.widget.PTRFullScreenBottomSheetDialogFragment
import com.brabevel.core.map.widget.util.NamedTimeUnit
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.model.PathDirectionType
import com.brabevel.core.pathfinding.session.PathSession
import kotlin.math.ceil

class PTRRouteSummaryFragment : PTRFullScreenBottomSheetDialogFragment<PTRRouteSummaryFragmentListener>
(R.layout.fragment_route_screen), Advertiser<PTRRouteSummaryFragmentListener> {

    /**
     * Set in onViewCreated from the bundle or in setPathSession from the session's current path;
     * read outside through displayedPath.
     */
    private var path: Path? = null
    /**
     * Stays null until setPathSession runs; Navigate then starts a fresh session, while Dismiss
     * passes null.
     */
    internal var pathSession: PathSession? = null
    /**
     * Restored from the bundle, and replaced by a session's destination only when that destination
     * is a Poi.
     */
    internal var destinationPoi: Poi? = null

    internal lateinit var destinationNameTextView: TextView
    internal lateinit var destinationPoiContainer: ViewGroup
    internal lateinit var destinationPoiImageView: ImageView
    internal lateinit var estimatedDurationTextView: TextView
    internal lateinit var estimatedDistanceTextView: TextView
    private lateinit var closeRouteScreenTextView: TextView
    private lateinit var closeRouteScreenImageView: ImageView
    private lateinit var startPathFindingTextView: TextView
    private lateinit var startPathFindingImageView: ImageView

    internal lateinit var pathNodesRecyclerView: RecyclerView

    internal val pathDirectionListAdapter = PathDirectionListAdapter()

    /**
     * Holds setPathSession work until the fragment is ready; onStart runs what is pending.
     */
    private val fragmentReadyTaskHandler = FragmentReadyTaskHandler(this)

    /**
     * Shared by the navigate click handler and step calculation; shut down in onDestroyView.
     */
    internal val executor = NamedExecutor(PTRRouteSummaryFragment::class.java.toString(), 10)

    companion object {
        const val TAG = "RouteScreenFragment_TAG"

        private const val BUNDLE_PATH = "BUNDLE_PATH"
        private const val BUNDLE_DESTINATION_POI = "BUNDLE_DESTINATION_POI"

        @JvmStatic
        @JvmOverloads
        fun newInstance(path: Path? = null) =
                PTRRouteSummaryFragment().apply {
                    arguments = Bundle().apply { putParcelable(BUNDLE_PATH, path) }
                }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Saved state wins over arguments; with neither present, initView is not called.
        val args = savedInstanceState ?: arguments ?: return

        // Each value is taken only when present, so a missing key leaves the field as it was.
        args.getParcelable<Path>(BUNDLE_PATH)?.let { path = it }

        @Suppress("UNCHECKED_CAST")
        args.getSerializable(BUNDLE_DESTINATION_POI)?.let {
            destinationPoi = it as Poi
        }

        initView(view)
    }

    private fun assignViewInteractions() {
        startPathFindingTextView.delegateInteractions(startPathFindingImageView)
        closeRouteScreenTextView.delegateInteractions(closeRouteScreenImageView)

        startPathFindingImageView.setOnClickListener {
            // The null check and the session start run on the executor, and the listener is called
            // from there too.
            AsyncDispatch.execute(executor) {
                if (destinationPoi == null) {
                    Plog.w("Destination Poi must not be null here!")
                    return@execute
                }

                // Reuse the current session, otherwise start a new one towards the destination
                val pathSessionToPassToListener = pathSession
                        ?: getPathManager()?.startPathSession(AsyncDispatch.toLocation(destinationPoi!!))

                advertise { listener ->
                    listener.onRouteSummaryViewAction(RouteSummaryAction.Navigate(pathSessionToPassToListener), this@PTRRouteSummaryFragment)
                }
            }
        }

        // Passes the current session, or null if setPathSession was never called.
        closeRouteScreenImageView.setOnClickListener {
            advertise { listener ->
                listener.onRouteSummaryViewAction(RouteSummaryAction.Dismiss(pathSession), this@PTRRouteSummaryFragment)
            }
        }
    }

    /**
     * Each direction yields a distance row (if its distance is non-zero) followed by a step row
     * (unless it is the destination), both rounded up. Example: a turn of 12.3 m over 8.2 s and
     * then a destination 4 m away give Distance(13), Path(turn, 9), Distance(4).
     */
    internal fun calculateStepList(path: Path): List<RouteStepNode> {
        val nodeList = mutableListOf<RouteStepNode>()

        for (direction in path.directions) {
            if (direction.distanceInMeters != 0f) {
                nodeList.add(RouteStepNode.DistanceNode(ceil(direction.distanceInMeters).toInt()))
            }

            if (direction.directionType != PathDirectionType.Destination) {
                nodeList.add(RouteStepNode.PathNode(direction, ceil(direction.durationInSeconds).toInt()))
            }
        }

        return nodeList
    }

    private fun convertTravelTimeInSecondsToMinutes(travelTime: Float) =
            when {
                travelTime < 60 -> 1
                else -> {
                    val minutes = (travelTime / 60).toInt()
                    if ((travelTime % 60) > 30) {
                        minutes + 1
                    } else {
                        minutes
                    }
                }
            }

    /**
     * Null when Pointr.getPointr() returns null.
     */
    internal fun getPathManager() = Pointr.getPointr()?.pathManager

    private fun initView(view: View) {
        destinationNameTextView = view.findViewById(R.id.destinationNameTextView)
        destinationPoiContainer = view.findViewById(R.id.destinationPoiInfoContainerConstraintLayout)
        destinationPoiImageView = view.findViewById(R.id.destinationPoiImageView)
        estimatedDurationTextView = view.findViewById(R.id.estimatedDurationTextView)
        estimatedDistanceTextView = view.findViewById(R.id.estimationDistanceTextView)
        closeRouteScreenTextView = view.findViewById(R.id.closeRouteScreenTextView)
        closeRouteScreenImageView = view.findViewById(R.id.closeRouteScreenImageView)
        startPathFindingTextView = view.findViewById(R.id.startPathFindingTextView)
        startPathFindingImageView = view.findViewById(R.id.startPathFindingImageView)
        pathNodesRecyclerView = view.findViewById(R.id.pathNodesRecyclerView)

        // The adapter is attached before any rows exist; updatePathDirections fills it later.
        pathNodesRecyclerView.adapter = pathDirectionListAdapter

        assignViewInteractions()

        // The list and header are drawn only when both the path and the destination are known.
        path?.let { path -> destinationPoi?.let { destination -> updatePathDirections(path, destination) } }
    }

    private fun updatePathDirections(path: Path, destination: Poi?) {
        // The steps are computed on the executor, and the view updates are then handed to
        // AsyncDispatch.post.
        AsyncDispatch.execute(executor) {
            val itemList = calculateStepList(path)

            AsyncDispatch.post(executor) {
                // Submits a fresh copy, so the adapter never holds the list built above.
                pathDirectionListAdapter.submitList(itemList.toList())

                // The rows are still shown without a destination, but returning early also skips
                // the cache sizing and the onPathDisplayed call.
                if (destination == null) {
                    Plog.v("Destination ${Poi::class.java} is null. Won't display the destination view")
                    destinationPoiContainer.visibility = View.GONE
                    return@post
                } else {
                    Plog.v("Destination ${Poi::class.java} is available. Will display destination view")
                    destinationPoiContainer.visibility = View.VISIBLE
                    destinationPoiImageView.setImageResource(destination.defaultPoiImage)
                    destinationNameTextView.text = destination.name
                    // Needs the fragment to be attached, because context is force-unwrapped.
                    estimatedDurationTextView.text = NamedTimeUnit.convertSecondsToDurationString(
                            context!!,
                            path.travelTime.toLong(),
                            true
                    )
                    // Walking distance is rounded up, so 41.2 m shows as 42.
                    estimatedDistanceTextView.setResText(
                            R.string.distance_estimation_template,
                            ceil(path.walkingDistance).toInt()
                    )
                }

                // Keeps a view for every step plus one cached, so no row is rebound while
                // scrolling through the route.
                pathNodesRecyclerView.setItemViewCacheSize(itemList.size + 1)

                // Listeners hear about the path only when a destination was available.
                advertise { listener ->
                    listener.onPathDisplayed(path)
                }
            }
        }
    }

    val displayedPath get() = path

    /**
     * Collapsing the sheet counts as a dismissal and sends the same action as the close button.
     */
    override fun onCollapse() {
        advertise { listener ->
            listener.onRouteSummaryViewAction(RouteSummaryAction.Dismiss(pathSession), this@PTRRouteSummaryFragment)
        }
    }

    override fun onDestroyView() {
        // Stops the executor before the view is torn down.
        executor.shutdown()

        super.onDestroyView()
    }

    /**
     * Both values are stored so that onViewCreated can restore them; destinationPoi may be null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUNDLE_PATH, path)
        outState.putSerializable(BUNDLE_DESTINATION_POI, destinationPoi)

        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        // Runs any setPathSession work that was queued before the fragment started.
        fragmentReadyTaskHandler.runPendingOperations()
    }

    /**
     * Replaces the arguments with the session's current path and the destination known at that
     * moment, so a later view creation can rebuild the summary.
     */
    fun setPathSession(pathSession: PathSession) {
        fragmentReadyTaskHandler.handle {
            arguments = Bundle().apply {
                putParcelable(BUNDLE_PATH, pathSession.currentPath)
                putSerializable(BUNDLE_DESTINATION_POI, destinationPoi)
            }

            this@PTRRouteSummaryFragment.path = pathSession.currentPath

            this@PTRRouteSummaryFragment.pathSession = pathSession

            // A destination that is not a Poi is ignored, and any earlier destinationPoi stays.
            pathSession.destination?.let { destination ->
                if (destination is Poi) {
                    destinationPoi = destination
                }
            }

            // With no current path, only a warning is logged and the list is left unchanged.
            if (path == null) {
                Plog.w("${Path::class.java} is null for given ${PathSession::class.java}. Can't populate summary view")
            } else {
                // destinationPoi may still be null here, in which case the header is hidden.
                updatePathDirections(path!!, destinationPoi)
            }
        }
    }
}
