package com.brabevel.core.map.widget.route;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Tells one listener of the route header of an event on the header.
 */
final class AdvertiseEventAction implements Function1<RouteHeaderView.Listener, Unit> {

    private final RouteHeaderView view;
    private final RouteHeaderView.Event event;

    /**
     * The same view and event go to every listener this is applied to.
     */
    AdvertiseEventAction(RouteHeaderView view, RouteHeaderView.Event event) {
        this.view = view;
        this.event = event;
    }

    @Override
    public Unit invoke(RouteHeaderView.Listener listener) {
        listener.onTurnByTurnHeaderViewEvent(view, event);
        // A Function1 called from Java must return the Unit singleton.
        return Unit.INSTANCE;
    }
}
