package com.brabevel.core.pathfinding.session;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.pathfinding.model.Path;
import com.brabevel.core.util.JniAccess;

/**
 * Told of each path a session works out and of each change of its state; native code calls it.
 */
public interface PathSessionListener extends PTRListener {
    /**
     * Native code calls both methods by name, so their names and signatures must stay as they are.
     */
    @JniAccess
    void onPathSessionCalculatedPath(PathSession pathSession, Path calculatedPath);

    @JniAccess
    void onPathSessionUpdatedState(PathSession pathSession, PathSessionState sessionState);
}
