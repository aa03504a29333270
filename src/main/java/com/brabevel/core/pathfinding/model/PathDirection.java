/*
 * Wraps a native path direction pointer and reads its message, distance, duration, direction type,
 * portal flag and node type through native calls. Two getters guard against null native results:
 * the message falls back to an empty string and the node type to NodeType.Unknown. The direction
 * type is returned unchanged, so it may be null.
 */
package com.brabevel.core.pathfinding.model;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

/**
 * Java face of one native path direction: what to do, after how far and how long.
 */
@JniAccess
public class PathDirection {

    static {
        System.loadLibrary("multiplatform");
    }

    private final CppSharedPtr cppSharedPtr;

    @JniAccess
    public PathDirection(CppSharedPtr cppSharedPtr) {
        this.cppSharedPtr = cppSharedPtr;
    }

    private native String getMessage0(CppSharedPtr cppSharedPtr);

    private native float getDistanceInMeters0(CppSharedPtr cppSharedPtr);

    private native float getDurationInSeconds0(CppSharedPtr cppSharedPtr);

    private native PathDirectionType getDirectionType0(CppSharedPtr cppSharedPtr);

    private native boolean isPortalType0(CppSharedPtr cppSharedPtr);

    private native NodeType getNodeType0(CppSharedPtr cppSharedPtr);

    public String getMessage() {
        String message = getMessage0(cppSharedPtr);
        return message != null ? message : "";
    }

    public float getDistanceInMeters() {
        return getDistanceInMeters0(cppSharedPtr);
    }

    public float getDurationInSeconds() {
        return getDurationInSeconds0(cppSharedPtr);
    }

    public PathDirectionType getDirectionType() {
        // May return null; DirectionIconMapper gives a null type the walking icon.
        return getDirectionType0(cppSharedPtr);
    }

    public boolean isPortalType() {
        return isPortalType0(cppSharedPtr);
    }

    public NodeType getNodeType() {
        NodeType nodeType = getNodeType0(cppSharedPtr);
        return nodeType != null ? nodeType : NodeType.Unknown;
    }
}
