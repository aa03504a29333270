/*
 * Wraps a native path pointer, reading node lists, directions, travel time and walking distance
 * through native calls on each request. It also serves as a line on the map, drawn through its
 * visual nodes' locations at every zoom level and never interactive or rotatable. The suspended
 * flag and identifier are Java-side fields set only by callers. Parcelling writes the native
 * serialised string, and reading it back builds a new native path from that string. The suspended
 * flag and identifier are therefore not carried across a parcel.
 */
package com.brabevel.core.pathfinding.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brabevel.core.dataaccess.models.poi.ZoomLevel;
import com.brabevel.core.map.ui.LineMapDrawable;
import com.brabevel.core.positioning.model.Location;
import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

import java.util.ArrayList;
import java.util.List;

/**
 * Java face of a native path: its nodes (all, those to draw, those with a direction), its
 * directions, and how long and far it is to walk. Parcelled as the native serialisation.
 */
@JniAccess
public class Path implements LineMapDrawable, Parcelable {

    static {
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr cppSharedPtr;

    /**
     * False until setSuspended is called; only the Java getter and setter use it.
     */
    private boolean suspended;

    /**
     * Null until setIdentifier is called; getIdentifier returns it as is.
     */
    private String identifier;

    @JniAccess
    public Path(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    private native List<NodeBase> getNodes0(CppSharedPtr cppSharedPtr);

    private native List<NodeBase> getVisualNodes0(CppSharedPtr cppSharedPtr);

    private native List<NodeBase> getDirectionNodes0(CppSharedPtr cppSharedPtr);

    private native List<PathDirection> getDirections0(CppSharedPtr cppSharedPtr);

    private native float getTravelTime0(CppSharedPtr cppSharedPtr);

    private native float getWalkingDistance0(CppSharedPtr cppSharedPtr);

    private native String serializePath0(CppSharedPtr cppSharedPtr);

    private static native CppSharedPtr deserializePath0(String serialized);

    public List<NodeBase> getNodes() {
        return getNodes0(cppSharedPtr);
    }

    public List<NodeBase> getVisualNodes() {
        return getVisualNodes0(cppSharedPtr);
    }

    public List<NodeBase> getDirectionNodes() {
        return getDirectionNodes0(cppSharedPtr);
    }

    /**
     * The destination node, or null for a path without nodes.
     */
    public NodeBase getLastNode() {
        // The whole node list is fetched from native code on each call just to take its last
        // element.
        List<NodeBase> nodes = getNodes();
        return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
    }

    public List<PathDirection> getDirections() {
        return getDirections0(cppSharedPtr);
    }

    /**
     * In seconds.
     */
    public float getTravelTime() {
        return getTravelTime0(cppSharedPtr);
    }

    /**
     * In metres.
     */
    public float getWalkingDistance() {
        return getWalkingDistance0(cppSharedPtr);
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public List<Location> getPointsArray() {
        // A new list is built on each call from the visual nodes, not all nodes, so the drawn line
        // follows only those points.
        List<Location> points = new ArrayList<>();
        for (NodeBase node : getVisualNodes()) {
            points.add(node.getLocation());
        }
        return points;
    }

    @Override
    public ZoomLevel getMinZoomLevel() {
        // Ordinal 0 together with the last ordinal returned below spans every zoom level, so the
        // path is drawn at all of them.
        return ZoomLevel.fromOrdinal(0);
    }

    @Override
    public ZoomLevel getMaxZoomLevel() {
        return ZoomLevel.fromOrdinal(ZoomLevel.values().length - 1);
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public boolean isRotatable() {
        return false;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the serialised native path is written; suspended and identifier stay behind and are
        // at their defaults after unparcelling.
        parcel.writeString(serializePath0(cppSharedPtr));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Path> CREATOR = new Creator<Path>() {
        @Override
        public Path createFromParcel(Parcel parcel) {
            String serialized = parcel.readString();
            // A null string is replaced with an empty one before deserialising, so the native side
            // always receives a String.
            return new Path(deserializePath0(serialized != null ? serialized : ""));
        }

        @Override
        public Path[] newArray(int size) {
            return new Path[size];
        }
    };
}
