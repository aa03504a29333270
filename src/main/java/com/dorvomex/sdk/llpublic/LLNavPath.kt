/*
 * Wraps a computed route with its optional origin and destination, and reports whether routing
 * failed, the route's localized segments and its transit time.
 */
package com.dorvomex.sdk.llpublic

import com.dorvomex.sdk.llprivate.ConstantsKt.EMPTY_SEGMENT_LIST
import com.dorvomex.sdk.llprivate.LLLocation
import com.dorvomex.sdk.llprivate.NavPath
import com.dorvomex.sdk.llprivate.deriveNavSegmentsFromNavPath
import com.dorvomex.sdk.llprivate.navPathHasNavEdges
import java.util.Locale

/**
 * A directions navigation route for navigation.
 */
data class LLNavPath(
        private val origin: LLLocation?,
        private val destination: LLLocation?,
        private val navPath: NavPath
) {

    fun isNoRouteFound(): Boolean {
        // Returns false when either end is missing, so a path with no edges counts as a failure
        // only once both ends are set.
        return (origin != null && destination != null && ! navPathHasNavEdges(navPath))
    }

    /**
     * @param locale Locale passed on when deriving the segments.
     */
    fun segments(locale: Locale): List<LLSegment> {
        return if (origin != null && destination != null) {
            deriveNavSegmentsFromNavPath(origin, destination, navPath, locale).map {
                LLSegment(it)
            }
        } else {
            // Without both ends, no segments are derived and the shared empty list is returned.
            EMPTY_SEGMENT_LIST
        }
    }

    fun transitTime(): Double {
        return navPath.transitTime()
    }

}
