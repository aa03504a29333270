package com.brabevel.core.map.widget.route;

import com.brabevel.core.pathfinding.model.Path;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

/**
 * Receives route summary actions and path display notices from the route summary fragment.
 */
public interface PTRRouteSummaryFragmentListener {

  /**
   * @param action Defines the action which must be handled by this function see [RouteSummaryAction].
   * @param routeSummaryFragment The fragment which received the action
   */
  // No-op default; an implementer that relies on it ignores every action.
  default void onRouteSummaryViewAction(RouteSummaryAction action, PTRRouteSummaryFragment routeSummaryFragment) {
      Intrinsics.checkNotNullParameter(action, "action");
      Intrinsics.checkNotNullParameter(routeSummaryFragment, "routeSummaryFragment");
  }

  /**
   * Convenience method that allows the user to track when the path is displayed.
   * @param path The path that is being displayed.
   * See [Path]
   */
  // No-op default; the listener argument is not used.
  default void onPathDisplayed(Path path) {
      Intrinsics.checkNotNullParameter(path, "path");
  }

}

