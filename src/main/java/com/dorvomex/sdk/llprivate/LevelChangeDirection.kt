/*
 * Names the three directions a level change can take: up, down or same.
 */
package com.dorvomex.sdk.llprivate

enum class LevelChangeDirection {
    Up,
    Down,
    Same
}
