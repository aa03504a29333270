package com.brabevel.core.map.ui;

/**
 * How a map drawable is shown.
 */
public enum MapDrawableState {
    /**
     * Two looks only; code switching on this covers both.
     */
    NORMAL,
    HIGHLIGHTED
}
