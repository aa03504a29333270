/*
 * Coordinates default to an invalid marker and count as valid only strictly inside 0 and 1.
 */
package com.brabevel.core.util

import com.brabevel.core.positioning.model.PositioningTypes

data class Point2D(val x: Float = PositioningTypes.INVALID_POSITION, val y: Float = PositioningTypes.INVALID_POSITION) {

    fun isValid(): Boolean =
        0 < x && x < 1 && 0 < y && y < 1

}
