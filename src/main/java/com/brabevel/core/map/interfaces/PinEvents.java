package com.brabevel.core.map.interfaces;

/**
 * A method collection to change
 * the opacity or rotation
 * of the UI item, or to remove it from view.
 */
public interface PinEvents {

    /**
     * Rotates toward the angle "to" over the given duration.
     */
    void rotate(float to, int duration);

    void fadeTo(float alpha);

    void disappearFromView();
}
