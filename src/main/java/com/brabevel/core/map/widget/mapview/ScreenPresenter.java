/*
 * Hands a path session to whatever shows the route summary.
 */
package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.pathfinding.session.PathSession;

public interface ScreenPresenter {

    void presentRouteSummaryView(PathSession pathSession);
}
