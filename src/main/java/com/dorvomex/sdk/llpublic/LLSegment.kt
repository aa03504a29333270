/*
 * Publicly exposes a NavSegment's destination and instruction, read on each access; only
 * module-internal code constructs it.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.NavSegment

data class LLSegment internal constructor(private val navSegment: NavSegment) {
    val destination get() = navSegment.destination
    val instruction get() = navSegment.instruction
}
