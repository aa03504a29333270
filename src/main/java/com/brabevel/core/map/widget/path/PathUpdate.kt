package com.brabevel.core.map.widget.path

import com.brabevel.core.pathfinding.model.Path
import com.brabevel.core.pathfinding.session.PathSession
import com.brabevel.core.positioning.model.Location

/**
 * A class which represents an update regarding the path or the status of the path.
 */
sealed class PathUpdate {

    /**
     * The path is currently being updated.
     *
     * @param path the new path to be updated with.
     */
    data class PathUpdated(val path: Path) : PathUpdate()

    /**
     * The path is not being followed or calculated right now.
     */
    object PathAborted : PathUpdate()

    /**
     * An error has occurred with the path.
     *
     * @param failureMessage the failure message for the error.
     */
    data class PathFailed(val failureMessage: String) : PathUpdate()

    /**
     * The user has reached the end of the path.
     *
     * @param poi The point of interest that the user has reached. It may be null.
     */
    data class DestinationReached(val poi: Location?) : PathUpdate()

    /**
     * A new path session has started.
     *
     * @param session the started path session.
     */
    data class PathSessionStarted(val session: PathSession) : PathUpdate()
}
