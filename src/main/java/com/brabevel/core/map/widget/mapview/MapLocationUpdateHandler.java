/*
 * Connects a location supplier to a map fragment's user marker. Once started, the handler is
 * registered as the supplier's listener, and each reported location is queued on its own named
 * executor. There the nested actions judge the location and queue show or hide steps on the same
 * executor. The fragment is held weakly, so every step that touches it checks for null and does
 * nothing once it is gone.
 */
package com.brabevel.core.map.widget.mapview;

import com.brabevel.core.util.NamedExecutor;
import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.map.widget.drawable.MapDrawableHandler;
import com.brabevel.core.map.widget.location.LocationSupplier;
import com.brabevel.core.positioning.model.CalculatedLocation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public final class MapLocationUpdateHandler implements LocationSupplier.Listener {
    /**
     * Null until the first usable location arrives, and reset to null when a location is rejected.
     * The nested action compares it with null to detect a first location.
     */
    private CalculatedLocation lastCalculatedLocation;
    private final LocationSupplier locationSupplier;
    final WeakReference<PTRMapFragment> mapViewFragment;
    final NamedExecutor executor;
    /**
     * Keeps the handler registered with the supplier at most once between start and stop.
     */
    private final AtomicBoolean isStarted;
    /**
     * Set before the marker is drawn and cleared by the first hide that finds it set, so repeated
     * hides call the drawable handler at most once per show.
     */
    private final AtomicBoolean isLastLocationDisplayed;
    private boolean isEnabled;

    public MapLocationUpdateHandler(LocationSupplier locationSupplier, PTRMapFragment mapFragment) {
        Intrinsics.checkNotNullParameter(locationSupplier, "locationSupplier");
        Intrinsics.checkNotNullParameter(mapFragment, "mapFragment");
        this.locationSupplier = locationSupplier;
        this.mapViewFragment = new WeakReference(mapFragment);
        this.executor = new NamedExecutor(String.valueOf(MapLocationUpdateHandler.class), 10);
        this.isStarted = new AtomicBoolean(false);
        this.isLastLocationDisplayed = new AtomicBoolean(false);
        this.isEnabled = true;
    }

    public final CalculatedLocation getLastCalculatedLocation() {
        return this.lastCalculatedLocation;
    }

    public final void setLastCalculatedLocation(CalculatedLocation calculatedLocation) {
        this.lastCalculatedLocation = calculatedLocation;
    }

    public final boolean isEnabled$PointrSDK_productRelease() {
        return this.isEnabled;
    }

    /**
     * Enabling subscribes through start. Disabling while subscribed only unsubscribes through
     * stop, and disabling while not subscribed hides the marker instead.
     */
    public final void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
        if (this.isEnabled) {
            start();
        } else if (this.isStarted.get()) {
            stop();
        } else {
            hideUserPosition();
        }
    }

    public final LocationSupplier getLocationSupplier() {
        return this.locationSupplier;
    }

    @Override
    public void onLocationCalculated(final CalculatedLocation calculatedLocation) {
        // The callback only queues the location; validation and marker updates run in the nested
        // action on this handler's executor.
        AsyncDispatch.submit(this.executor, new MapLocationUpdateHandler$onLocationCalculated$1(this, calculatedLocation));
    }

    /**
     * The flag flips only when enabled, so a later enable can still subscribe, and no listener is
     * added twice.
     */
    public final void start() {
        if (this.isEnabled && this.isStarted.compareAndSet(false, true)) {
            this.locationSupplier.addListener(this);
        }
    }

    public final void stop() {
        // compareAndSet makes stop do nothing unless start registered the listener, so a second
        // stop, or a stop before start, removes nothing.
        if (this.isStarted.compareAndSet(true, false)) {
            this.locationSupplier.removeListener(this);
        }
    }

    final void showUserPosition(final CalculatedLocation calculatedLocation) {
        final class ShowUserPositionAction extends Lambda implements Function0 {
            public final CalculatedLocation location;

            public ShowUserPositionAction(CalculatedLocation location) {
                super(0);
                this.location = location;
            }

            @Override
            public Object invoke() {
                invoke_2();
                return Unit.INSTANCE;
            }

            public final void invoke_2() {
                // The flag is set even if the fragment has been collected, so a later hide still
                // resets it.
                MapLocationUpdateHandler.this.isLastLocationDisplayed.set(true);
                PTRMapFragment mapFragment = MapLocationUpdateHandler.this.mapViewFragment.get();
                if (mapFragment != null) {
                    MapDrawableHandler drawableHandler = mapFragment.getMapDrawableHandler$PointrSDK_productRelease();
                    if (drawableHandler != null) {
                        drawableHandler.showUserPosition(location);
                    }
                }
            }
        }
        AsyncDispatch.execute(this.executor, new ShowUserPositionAction(calculatedLocation));
    }

    final void hideUserPosition() {
        final class HideUserPositionAction extends Lambda implements Function0 {
            public HideUserPositionAction() {
                super(0);
            }

            @Override
            public Object invoke() {
                invoke_2();
                return Unit.INSTANCE;
            }

            public final void invoke_2() {
                // Only hide when the user position is currently shown
                if (MapLocationUpdateHandler.this.isLastLocationDisplayed.compareAndSet(true, false)) {
                    PTRMapFragment mapFragment = MapLocationUpdateHandler.this.mapViewFragment.get();
                    if (mapFragment != null) {
                        MapDrawableHandler drawableHandler = mapFragment.getMapDrawableHandler$PointrSDK_productRelease();
                        if (drawableHandler != null) {
                            drawableHandler.hideUserPosition();
                        }
                    }
                }
            }
        }
        AsyncDispatch.execute(this.executor, new HideUserPositionAction());
    }

    final boolean shouldDisplayUserPosition(CalculatedLocation calculatedLocation) {
        PTRMapCanvas mapCanvas;
        PTRMapFragment mapFragment = this.mapViewFragment.get();
        // Intrinsics.areEqual is null-safe: if the fragment is gone, its level reads as null. A
        // location with a null level then still fails at the fragment check below. A location on a
        // different level from the fragment's current one returns false without consulting the
        // canvas.
        if (Intrinsics.areEqual(mapFragment != null ? mapFragment.getCurrentLevel() : null, calculatedLocation.getLevel())) {
            PTRMapFragment mapFragment2 = this.mapViewFragment.get();
            // The fragment is read again because the weak reference may have been cleared since
            // the level check. Returning true also needs the canvas to report the location as
            // visible in the map.
            if (!(mapFragment2 == null || (mapCanvas = mapFragment2.getMapCanvas$PointrSDK_productRelease()) == null || !mapCanvas.isLocationVisibleInMap(calculatedLocation))) {
                return true;
            }
        }
        return false;
    }
}
