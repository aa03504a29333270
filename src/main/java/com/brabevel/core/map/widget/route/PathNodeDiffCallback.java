/*
 * Decides how a list of route step nodes changes between updates by comparing distance nodes on
 * their distance and path nodes on their direction, rejecting any pair that mixes a distance node
 * with a path node. Item identity reuses the content check, so an item whose content changed is
 * never matched to its old entry.
 */
package com.brabevel.core.map.widget.route;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

import androidx.recyclerview.widget.DiffUtil;

/**
 * Compares [RouteStepNode]s so that list changes can be calculated.
 */
public final class PathNodeDiffCallback extends DiffUtil.ItemCallback<RouteStepNode> {

  @Override
  public boolean areItemsTheSame(RouteStepNode oldItem, RouteStepNode newItem) {
    Intrinsics.checkNotNullParameter(oldItem, "oldItem");
    Intrinsics.checkNotNullParameter(newItem, "newItem");
    return this.areContentsTheSame(oldItem, newItem);
  }

  @Override
  public boolean areContentsTheSame(RouteStepNode oldItem, RouteStepNode newItem) {
    Intrinsics.checkNotNullParameter(oldItem, "oldItem");
    Intrinsics.checkNotNullParameter(newItem, "newItem");
    // For example, distance nodes of 12 and 12 meters match, while 12 and 15 do not.
    if(oldItem instanceof RouteStepNode.DistanceNode) {
      return !(newItem instanceof RouteStepNode.PathNode) && ((RouteStepNode.DistanceNode)oldItem).getDistanceInMeters() == ((RouteStepNode.DistanceNode)newItem).getDistanceInMeters();
    }else if(oldItem instanceof RouteStepNode.PathNode) {
      return !(newItem instanceof RouteStepNode.DistanceNode) && Intrinsics.areEqual(((RouteStepNode.PathNode)oldItem).getPathDirection(), ((RouteStepNode.PathNode)newItem).getPathDirection());
    }else {
      throw new NoWhenBranchMatchedException();
    }
  }
}
