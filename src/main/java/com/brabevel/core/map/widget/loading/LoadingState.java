package com.brabevel.core.map.widget.loading;

/**
 * What the loading status view shows: waiting for data, or an error.
 */
public enum LoadingState {
    /**
     * WAITING and ERROR are the only two things the view shows.
     */
    WAITING,
    ERROR
}
