package com.brabevel.core.pathfinding.model;

import com.brabevel.core.util.JniAccess;

/**
 * The kind of step a path direction asks for.
 */
@JniAccess
public enum PathDirectionType {
    /**
     * Native code reaches these constants by name, so renaming one breaks that binding.
     */
    Straight,
    SlightLeft,
    Left,
    SharpLeft,
    SlightRight,
    Right,
    SharpRight,
    LevelChange,
    InterFacilityPortal,
    Destination
}
