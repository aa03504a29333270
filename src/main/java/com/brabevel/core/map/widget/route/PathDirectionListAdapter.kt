/*
 * Shows a route's steps in a RecyclerView as the submitted RouteStepNode list plus one extra
 * trailing row for the user's position. getItemCount adds that row, getItemViewType picks one of
 * three view types by position and node subtype, and onCreateViewHolder inflates the matching
 * layout and holder. Each holder's bind then reads its own node from the current list by position.
 * PathNodeDiffCallback compares old and new lists when a list is submitted.
 */
package com.brabevel.core.map.widget.route

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView


import com.brabevel.core.R
import com.brabevel.core.map.util.inflate
import com.brabevel.core.map.util.setResText
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.pathfinding.model.NodeType
import com.brabevel.core.pathfinding.model.PathDirectionType

/**
 * Handles displaying the path directions for the route information.
 * This adapter handles displaying path nodes, distance nodes, and user pin.
 */
class PathDirectionListAdapter : ListAdapter<RouteStepNode, PathDirectionListAdapter.PathNodeViewHolder>(
    PathNodeDiffCallback()
) {

    /**
     * Reports one more row than the submitted list holds, and that extra last row has no backing
     * node; for example, a list of 3 nodes gives 4 rows and row 3 is the user pin.
     */
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * The last-position check comes first, so getItem is never called for the pin row, which lies
     * one past the end of the list.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            (position == itemCount - 1) -> ITEM_USER_POSITION
            (getItem(position) is RouteStepNode.DistanceNode) -> ITEM_DISTANCE
            else -> ITEM_DEFAULT
        }
    }

    /**
     * Delegates to the holder's own bind, so each holder type fetches and casts its node itself.
     */
    override fun onBindViewHolder(holder: PathNodeViewHolder, position: Int) {
        holder.bind(position)
    }

    /**
     * The base adapter's version of this overload passes to the two-argument overload, so payloads
     * never lead to a partial rebind.
     */
    override fun onBindViewHolder(holder: PathNodeViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
    }

    /**
     * Maps each view type returned by getItemViewType to its layout and holder; any type not
     * listed here gets the direction row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathNodeViewHolder {
        return when (viewType) {
            ITEM_DISTANCE -> DistanceViewHolder(parent.inflate(com.brabevel.core.R.layout.item_duration_view))
            ITEM_USER_POSITION -> UserPinViewHolder(parent.inflate(com.brabevel.core.R.layout.item_user_position))
            else -> PathDirectionViewHolder(parent.inflate(com.brabevel.core.R.layout.item_path_direction))
        }
    }

    /**
     * Inner so that subclasses can call the adapter's getItem; bind receives the position rather
     * than the node.
     */
    abstract inner class PathNodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        abstract fun bind(position: Int)
    }

    /**
     * Regular path node, which describes a change in direction.
     */
    inner class PathDirectionViewHolder(view: View) : PathNodeViewHolder(view) {

        private val titleTextView: TextView = view.findViewById(com.brabevel.core.R.id.titleTextView)
        private val directionIconImageView: ImageView = view.findViewById(com.brabevel.core.R.id.pathDirectionImageView)

        override fun bind(position: Int) {
            // The cast holds because only non-pin rows whose node is not a DistanceNode get
            // ITEM_DEFAULT, and PathNode is the only other RouteStepNode subtype.
            val nodePathItem = getItem(position) as RouteStepNode.PathNode
            itemView.contentDescription = nodePathItem.pathDirection.hashCode().toString()

            val directionType = nodePathItem.pathDirection.directionType
            // Non-portal steps take their icon from DirectionIconMapper by direction type,
            // inter-facility portals always show the train icon, and other portals pick an icon by
            // node type.
            if (!nodePathItem.pathDirection.isPortalType) {
                // Regular navigation direction
                titleTextView.text = nodePathItem.pathDirection.message
                val iconResId = DirectionIconMapper.getIconResource(nodePathItem.pathDirection.directionType)
                directionIconImageView.setImageResource(iconResId)
            } else if (directionType == PathDirectionType.InterFacilityPortal) {
                // Handle InterFacilityPortal type specifically
                titleTextView.text = nodePathItem.pathDirection.message
                directionIconImageView.setImageResource(R.drawable.train_3x)
            } else {
                // Handle other portal types based on node type
                val nodeType = nodePathItem.pathDirection.nodeType
                Plog.v("Direction type (${directionType}) Node type ${nodeType}")
                // For example, a portal with NodeType.ServiceLift shows the lift icon, while any
                // node type not listed gets the generic icon.
                val drawableId = when (nodeType) {
                    NodeType.Unknown, NodeType.Regular -> R.drawable.walk
                    NodeType.Lift, NodeType.ServiceLift -> R.drawable.lift
                    NodeType.Escalator -> R.drawable.escalator
                    NodeType.AngularStairs, NodeType.RotationalStairs, NodeType.Steps, NodeType.ServiceStairs -> R.drawable.stairs
                    NodeType.SecurityControl, NodeType.BorderControl -> R.drawable.security_control
                    NodeType.Ramp -> R.drawable.ramp
                    NodeType.Train -> R.drawable.train_3x
                    else -> R.drawable.icon_generic
                }

                directionIconImageView.setImageResource(drawableId)
                titleTextView.text = nodePathItem.pathDirection.message
                // This branch is the only place the icon is set to 80% of its size on both axes.
                directionIconImageView.scaleX = SCALING_FACTOR
                directionIconImageView.scaleY = SCALING_FACTOR
            }
        }
    }

    /**
     * Node which shows how much distance is left to the next direction.
     */
    inner class DistanceViewHolder(view: View) : PathNodeViewHolder(view) {

        private val distanceView: TextView = view.findViewById(com.brabevel.core.R.id.distanceView)

        override fun bind(position: Int) {
            // The cast holds because getItemViewType routes only DistanceNode rows to this holder.
            val nodeDurationItem = getItem(position) as RouteStepNode.DistanceNode
            // Fills the distance template string with the node's meter count.
            distanceView.setResText(com.brabevel.core.R.string.distance_estimation_template, nodeDurationItem.distanceInMeters)
        }
    }

    /**
     * The user pin, displays where the user is on the route.
     */
    inner class UserPinViewHolder(view: View) : PathNodeViewHolder(view) {

        private val userPinImageView = view.findViewById<ImageView>(com.brabevel.core.R.id.pathDirectionImageView)
        /**
         * Loaded once when the holder is created and then reused on every bind.
         */
        private val pulseAnimation =
            AnimationUtils.loadAnimation(
                view.context, com.brabevel.core.R.anim.pulse
            )

        override fun bind(position: Int) {
            // Restarts the pulse each time the pin row is bound.
            userPinImageView.startAnimation(pulseAnimation)
        }
    }

    /**
     * View-type ids returned by getItemViewType and matched in onCreateViewHolder, so they must
     * stay distinct.
     */
    companion object {
        private const val ITEM_DEFAULT = 0
        private const val ITEM_DISTANCE = 1
        private const val ITEM_USER_POSITION = 2

        /**
         * Scaling factor for icons representing different node types.
         */
        private const val SCALING_FACTOR = 0.8f
    }
}
