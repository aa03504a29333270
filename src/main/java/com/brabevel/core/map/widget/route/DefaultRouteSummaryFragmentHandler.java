package com.brabevel.core.map.widget.route;

import com.brabevel.core.util.NamedExecutor;

import com.brabevel.core.map.widget.mapview.PTRMapFragment;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.session.PathSession;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import java.lang.ref.WeakReference;

/**
 * The default implementation of [PTRRouteSummaryFragmentListener].
 *
 * This listener handles [RouteSummaryAction.Dismiss] and [RouteSummaryAction.Navigate],
 * the events advertised by [PTRRouteSummaryFragment] to its listener, and dismisses the fragment for both.
 *
 * For [RouteSummaryAction.Dismiss] this listener aborts the session of the action
 * when the map fragment has no current [PathSession].
 *
 * For [RouteSummaryAction.Navigate] this listener sets the provided session as current [PathSession]
 * when the map fragment has no current session yet.
 */
public class DefaultRouteSummaryFragmentHandler implements PTRRouteSummaryFragmentListener {
    /**
     * Weak so this handler does not keep the map fragment alive; a cleared reference makes both
     * actions skip the fragment work.
     */
    private final WeakReference<PTRMapFragment> mapViewFragment;
    /**
     * Owned here, and only stopped through cancelExecutor.
     */
    private final NamedExecutor executor;

    /**
     * Construct a new DefaultRouteSummaryFragmentHandler with a reference to the [PTRMapFragment] it is associated with.
     *
     * @param mapFragment The [PTRMapFragment] that will be used to get the current [PathSession].
     */
    public DefaultRouteSummaryFragmentHandler(PTRMapFragment mapFragment) {
        super();
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        this.mapViewFragment = new WeakReference(mapFragment);
        // The name is built from the Kotlin class of this handler, so its threads can be told
        // apart.
        this.executor = new NamedExecutor(
                String.valueOf(Reflection.getOrCreateKotlinClass(DefaultRouteSummaryFragmentHandler.class)),
                10
        );
    }

    /**
     * use to cancel the executor running in the background
     */
    public final void cancelExecutor() {
        // Once shut down, the executor cannot be reused, so call this only when the handler is no
        // longer needed.
        this.executor.shutdown();
    }

    /**
     * Convenience method that allows the user to track when the path is displayed.
     */
    @Override
    public void onPathDisplayed(Path path) {
        // Does nothing beyond rejecting a null path; override to track displayed paths.
        Intrinsics.checkNotNullParameter(path, "path");
    }

    /**
     * A method to handle actions on the [PTRRouteSummaryFragment].
     *
     * @param action The [RouteSummaryAction] that will be used to determine the action to be taken.
     * @param routeSummaryFragment The [PTRRouteSummaryFragment] that will be used to perform the action.
     */
    @Override
    public void onRouteSummaryViewAction(RouteSummaryAction action, PTRRouteSummaryFragment routeSummaryFragment) {
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(routeSummaryFragment, "routeSummaryFragment");
        // Both branches dismiss the fragment before touching any session, so the summary closes
        // even when navigation does not start.
        if (action instanceof RouteSummaryAction.Navigate) {
            routeSummaryFragment.dismiss();
            PTRMapFragment mapFragment = this.mapViewFragment.get();
            PathSession currentSession = mapFragment != null ? mapFragment.getCurrentPathSession() : null;
            if (currentSession != null) {
                // An existing session wins: the session carried by the action is neither started
                // nor aborted here.
                return;
            }

            RouteSummaryAction.Navigate navigate = (RouteSummaryAction.Navigate)action;
            if (navigate.getPathSession() == null) {
                Plog.v("PathSession is null, can't start path session");
                return;
            }

            // Read again rather than reusing the earlier value; if the fragment was collected
            // meanwhile, the session is not set.
            mapFragment = this.mapViewFragment.get();
            if (mapFragment != null) {
                mapFragment.setCurrentPathSession(navigate.getPathSession());
            }
        } else if (action instanceof RouteSummaryAction.Dismiss) {
            Plog.v("RouteSummaryFragment dismissed");
            routeSummaryFragment.dismiss();
            PTRMapFragment mapFragment = this.mapViewFragment.get();
            PathSession currentSession = mapFragment != null ? mapFragment.getCurrentPathSession() : null;
            // Abort only when the map has not taken over a session, so a running navigation is not
            // cancelled by a dismiss.
            if (currentSession == null) {
                PathSession pathSession = ((RouteSummaryAction.Dismiss)action).getPathSession();
                if (pathSession != null) {
                    pathSession.abort();
                }
            }
        }

    }

}
