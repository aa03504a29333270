package com.brabevel.core.pathfinding.session;

import com.brabevel.core.util.JniAccess;

/**
 * Where a path session is: waiting for its first path, guiding, with the position fading, at the
 * destination, given up, or failed.
 */
@JniAccess
public enum PathSessionState {
    /**
     * Native code hands these back by name, so renaming a constant breaks getState.
     */
    Init,
    Active,
    Faded,
    Arrived,
    Aborted,
    Failed
}
