/*
 * Actions from a route summary, each carrying a path session that may be null.
 */
package com.brabevel.core.map.widget.route

import com.brabevel.core.pathfinding.session.PathSession

sealed class RouteSummaryAction {
    data class Navigate(val pathSession: PathSession?) : RouteSummaryAction()
    data class Dismiss(val pathSession: PathSession?) : RouteSummaryAction()
}
