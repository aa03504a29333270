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
  void onRouteSummaryViewAction(RouteSummaryAction action, PTRRouteSummaryFragment routeSummaryFragment);

  /**
   * Convenience method that allows the user to track when the path is displayed.
   * @param path The path that is being displayed.
   * See [Path]
   */
  void onPathDisplayed(Path path);

  /**
   * Default bodies for the interface methods; both only reject null arguments and do nothing else.
   */
  @Metadata(d1 = {}, d2 = {}, mv = {1, 4, 0})
  public static final class DefaultImpls {
    // No-op default; the listener argument is not used.
    public static void onPathDisplayed(PTRRouteSummaryFragmentListener listener, Path path) {
      Intrinsics.checkNotNullParameter(path, "path");
    }

    // No-op default; an implementer that relies on it ignores every action.
    public static void onRouteSummaryViewAction(PTRRouteSummaryFragmentListener listener, RouteSummaryAction action, PTRRouteSummaryFragment routeSummaryFragment) {
      Intrinsics.checkNotNullParameter(action, "action");
      Intrinsics.checkNotNullParameter(routeSummaryFragment, "routeSummaryFragment");
    }
  }
}
