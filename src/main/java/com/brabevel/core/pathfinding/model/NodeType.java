package com.brabevel.core.pathfinding.model;

import com.brabevel.core.util.JniAccess;

/**
 * What a path node is: a plain walkway or a way between levels or through a control.
 */
@JniAccess
public enum NodeType {
    /**
     * Returned by PathDirection.getNodeType when native code gives no type.
     */
    Unknown,
    Regular,
    Lift,
    ServiceLift,
    SkewedLift,
    Escalator,
    AngularStairs,
    RotationalStairs,
    Steps,
    ServiceStairs,
    SecurityControl,
    BorderControl,
    Ramp,
    Train
}
