package com.brabevel.core.map.widget.path;

/**
 * Listener for path updates; every update carries the id of the listener that reported it, so
 * callers can tell sessions apart.
 */
@FunctionalInterface
public interface PathUpdateListener {

  /**
   * @param pathUpdateEvent defines the path update event which has happened, along with associated data(if applicable)
   * See [PathUpdate].
   * @param pathSessionListenerId the id of the [PathSessionListenerImpl] that reported the update
   */
  void onPathUpdated(PathUpdate pathUpdateEvent, String pathSessionListenerId);

}
