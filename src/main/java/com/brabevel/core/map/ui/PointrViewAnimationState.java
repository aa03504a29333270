package com.brabevel.core.map.ui;

/**
 * Which show or hide animation of a view is running.
 */
public enum PointrViewAnimationState {
    /**
     * Neither show nor hide animation is running.
     */
    UNDEFINED,
    ANIM_STATE_SHOWING,
    ANIM_STATE_HIDING
}
