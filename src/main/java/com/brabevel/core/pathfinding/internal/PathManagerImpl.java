/*
 * Passes path requests to a native path manager through a shared pointer, and wraps returned
 * native pointers in Path and PathSession objects. Both startPathSession overloads reduce their
 * destination to a list of locations, the only form the native call takes.
 */
package com.brabevel.core.pathfinding.internal;

import com.brabevel.core.dataaccess.models.poi.Poi;
import com.brabevel.core.pathfinding.PathManager;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.pathfinding.session.PathSession;
import com.brabevel.core.poi.models.PoiContainer;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.util.CppSharedPtr;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Java face of the native path manager.
 */
public final class PathManagerImpl implements PathManager {

    static {
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr nativePtr;

    public PathManagerImpl(CppSharedPtr nativePtr) {
        this.nativePtr = nativePtr;
    }

    private native CppSharedPtr startPathSession0(CppSharedPtr nativePtr, List<Location> destinations);

    private native CppSharedPtr calculatePath0(CppSharedPtr nativePtr, List<Poi> pois);

    private native float getApproximateDistance0(CppSharedPtr nativePtr, Location from, Location to);

    @Override
    public PathSession startPathSession(PoiContainer destination) {
        // The POIs are handed over as Locations; copying into a new ArrayList gives the
        // List<Location> type the native method declares.
        return new PathSession(startPathSession0(nativePtr, new ArrayList<Location>(destination.getPoiList())));
    }

    @Override
    public PathSession startPathSession(Location destination) {
        // A single location becomes a one-element immutable list.
        return new PathSession(startPathSession0(nativePtr, Collections.singletonList(destination)));
    }

    @Override
    public Path calculatePath(List<Poi> pois) {
        CppSharedPtr path = calculatePath0(nativePtr, pois);
        // A null native pointer means no path, returned as null instead of a wrapper.
        return path != null ? new Path(path) : null;
    }

    @Override
    public float getApproximateDistance(Location from, Location to) {
        return getApproximateDistance0(nativePtr, from, to);
    }
}
