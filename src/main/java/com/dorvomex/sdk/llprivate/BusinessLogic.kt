/*
 * Stateless helpers used across the SDK: they name and filter the cached venue files, turn a
 * navigation path into localized step-by-step segments, and do map geometry such as bounding
 * boxes, polygons, bearings and zoom. deriveNavSegmentsFromNavPath is the main path for
 * directions: it walks the edges, calls the create* builders for checkpoints and portals, then
 * passes the list to consolidateTransportationStops. The remaining helpers handle search history,
 * queue times from dynamic POI data, and checks of analytics properties against shared
 * preferences. A few helpers update views or dispatch LLAction values. Localized strings come from
 * llConfig().requireApplicationContext(), so that context must be available before any
 * text-producing helper runs.
 */
package com.dorvomex.sdk.llprivate

import android.content.Context
import android.content.res.Resources
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.dorvomex.sdk.R
import com.mapbox.geojson.Feature
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapboxMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin
import com.dorvomex.sdk.llprivate.ConstantsKt.*

internal typealias DispatchFunction = (String) -> Unit

/**
 * Navigation data for a venue is cached under "nav-<venueID>", e.g. "nav-abc"; isKeyNav and
 * deriveDiskNameForKey compare against this exact string.
 */
internal val keyNav: (String) -> String = { venueID ->
    "nav-${venueID}"
}

/**
 * POI keys carry a fixed "3.0" segment, e.g. venue "abc" gives "pois-3.0-abc"; a key with any
 * other segment fails isKeyPOIs and is dropped by filterKeyListForDesiredKeys.
 */
internal val keyPOIs: (String) -> String = { venueID ->
    "pois-3.0-${venueID}"
}

internal val keyVenueData: (String) -> String = { venueID ->
    "venueData-${venueID}"
}

/**
 * The base map is stored under the bare venue ID, so only an exact match counts.
 */
internal val isKeyBaseMap: (String, String) -> Boolean = { key, venueID ->
    venueID == key
}

internal val isKeyNav: (String, String) -> Boolean = { key, venueID ->
    keyNav(venueID) == key
}

internal val isKeyPOIs: (String, String) -> Boolean = { key, venueID ->
    keyPOIs(venueID) == key
}

/**
 * Matches any key that starts with the venue ID plus a dash, e.g. "abc-1" or "abc-level-2" for
 * venue "abc"; the bare "abc" is not matched here but by isKeyBaseMap.
 */
internal val isKeyStructureAndLevelMap: (String, String) -> Boolean = { key, venueID ->
    key.startsWith(venueID + "-")
}

/**
 * Style and theme keys ignore the venue ID, so the same key is accepted for every venue.
 */
internal val isKeyStyle: (String, String) -> Boolean = { key, _ ->
    "style" == key
}

internal val isKeyTheme: (String, String) -> Boolean = { key, _ ->
    "theme" == key
}

internal val isKeyVenueData: (String, String) -> Boolean = { key, venueID ->
    keyVenueData(venueID) == key
}

// Returns a function that calls destinationFunction with its argument once waitMs has passed
// without a newer call.
fun <T> debounceFunctionFactory(
    waitMs: Long,
    coroutineScope: CoroutineScope,
    destinationFunction: (T) -> Unit,
): (T) -> Unit {
    // The pending job lives in the closure, so all calls to one returned function share it, while
    // each factory call gets its own independent job.
    var debounceJob: Job? = null
    return { param: T ->
        debounceJob?.cancel()
        debounceJob = coroutineScope.launch {
            delay(waitMs)
            destinationFunction(param)
        }
    }
}

/**
 * Builds the "walk N minutes to X" segment placed before a portal or checkpoint: not closed, empty
 * closed and transit texts, zero level difference and zero stops, with the walking time as the
 * estimated time.
 */
private fun createWalkToPortalInstruction(walkingTravelTime: Double, destination: String, wayPointIndex: Int?, locale: Locale): NavSegment {
    return NavSegment(
        formatWalkingInstruction(walkingTravelTime, locale),
        destination,
        NavSegmentType.Walk,
        false,
        "",
        "",
        0,
        walkingTravelTime,
        0,
        wayPointIndex
    )
}

/**
 * Turns the run of security checkpoint edges starting at startingIndex into a walk segment and a
 * pass-through segment, and returns them with the index of the run's last edge so the caller can
 * resume after it.
 */
internal fun createInstructionsForSecurityCheckpoint(
    navEdges: List<NavEdge>,
    securityCheckpointWalkingTravelTime: Double,
    startingIndex: Int,
    locale: Locale): Pair<Int, List<NavSegment>> {
    val instructions = mutableListOf<NavSegment>()
    val res = getLocalizedResources(llConfig().requireApplicationContext(), locale)

    val indexOfLastEdgeOfCheckpoint = findIndexOfLastEdgeOfSecurityCheckpoint(navEdges, startingIndex)
    // The index is treated as inclusive, hence the + 1 for subList's exclusive end; start 4 and
    // last 6 cover edges 4, 5 and 6.
    val securityCheckpointEdges = navEdges.subList(startingIndex, indexOfLastEdgeOfCheckpoint + 1)
    // The first edge in the run that has a POI supplies the name and the closed state; if no edge
    // has one, the generic checkpoint string and "not closed" are used.
    val poi = securityCheckpointEdges.firstOrNull { it.poi != null }?.poi

    val t: String = poi?.name ?: res.getString(R.string.ll_navigation_security_checkpoint)

    instructions.add(
        createWalkToPortalInstruction(
            securityCheckpointWalkingTravelTime,
            t,
            startingIndex,
            locale
        )
    )

    val isClosed = poi?.isTemporarilyClosed ?: false

    val segmentClosed = formatIsSecurityCheckpointClosed(isClosed, res)

    var totalTransitTime = 0.0
    // Transit time is summed over every edge in the run, e.g. 1.2 + 3.5 = 4.7, which
    // formatSecurityTransitTime rounds to "5".
    securityCheckpointEdges.forEach { totalTransitTime += it.effectiveTransitTime() }
    val transitTimeString = formatSecurityTransitTime(totalTransitTime, isClosed, res)

    val segmentLevel = levelNamePlusDetails(
        securityCheckpointEdges.last().destinationNavNode.level.name,
        securityCheckpointEdges.last().destinationNavNode.level.details
    )

    // This difference spans the whole route, from the first edge's origin level to the last edge's
    // destination level, not only the checkpoint run.
    val levelDifference =
        navEdges.last().destinationNavNode.level.ordinal - navEdges.first().originNavNode.level.ordinal

    // The checkpoint segment uses the walking time as its estimated time, zero stops, and the way
    // point index one past the walk segment's.
    instructions.add(
        NavSegment(
            res.getString(
                R.string.ll_pass_through_security,
                t
            ),
            segmentLevel,
            NavSegmentType.SecurityCheckpoint,
            isClosed,
            segmentClosed,
            transitTimeString,
            levelDifference,
            securityCheckpointWalkingTravelTime,
            0,
            startingIndex + 1
        )
    )

    return Pair(indexOfLastEdgeOfCheckpoint, instructions)
}

private fun formatIsSecurityCheckpointClosed(isClosed: Boolean, res: Resources): String {
    return if (isClosed) {
        res.getString(R.string.ll_directions_closed)
    } else {
        ""
    }
}

/**
 * Returns an empty string when the time is under one minute or the checkpoint is closed; otherwise
 * it rounds, e.g. 2.6 gives "3" in ll_plus_minutes.
 */
private fun formatSecurityTransitTime(totalTransitTime: Double, isClosed: Boolean, res: Resources): String {
    return if ( totalTransitTime < 1.0 || isClosed) {
        ""
    } else {
        res.getString(R.string.ll_plus_minutes, totalTransitTime.roundToInt().toString())
    }
}

/**
 * Uses the unabbreviated time string, unlike calculateEstimatedTimeString.
 */
internal fun formatWalkingInstruction(walkingTravelTime: Double, locale: Locale): String {
    val res = getLocalizedResources(llConfig().requireApplicationContext(), locale)
    val timeString = calculateTimeString(res, walkingTravelTime, false)
    return res.getString(R.string.ll_walk_n_minutes_to, timeString)
}

/**
 * Emits two segments for an elevator, escalator, ramp or stairs edge: the walk to it at
 * wayPointIndex, then the ride itself at wayPointIndex + 1, with the edge's effective transit time
 * and zero stops.
 */
internal fun createInstructionsForLevelChangingPortal(
    navEdge: NavEdge,
    walkingTravelTime: Double,
    wayPointIndex: Int,
    locale: Locale): List<NavSegment> {
    val result = mutableListOf<NavSegment>()

    val segmentType = findNavSegmentTypeForNavEdgeType(navEdge.navEdgeType)
    val res = getLocalizedResources(llConfig().requireApplicationContext(), locale)
    // findPortalDestinationStringId requires a portal segment type, so a walk or checkpoint type
    // makes require throw IllegalArgumentException.
    val destination = res.getString(findPortalDestinationStringId(segmentType))
    result.add(createWalkToPortalInstruction(walkingTravelTime, destination, wayPointIndex, locale))

    // level-changing portal instruction
    val levelDifference = computeLevelDifference(navEdge)
    // The string chosen depends on the sign of the level difference, e.g. an elevator edge from
    // ordinal 1 to 3 (+2) picks the "up" variant.
    val instructionMsg =
        res.getString(
            findLevelChangingPortalInstructionStringId(segmentType, levelDifference)
        )
    val segmentLevel = levelNamePlusDetails(
        navEdge.destinationNavNode.level.name,
        navEdge.destinationNavNode.level.details
    )
    result.add(
        NavSegment(
            instructionMsg,
            segmentLevel,
            segmentType,
            false,
            "",
            "",
            levelDifference,
            navEdge.effectiveTransitTime(),
            0,
            wayPointIndex + 1
        )
    )

    return result
}

/**
 * Works like the level-changing builder, but the ride segment counts exactly one stop and its text
 * names the stop count and this edge's transit time; consolidateTransportationStops later merges
 * back-to-back rides.
 */
internal fun createInstructionsForTransportationPortal(
    navEdge: NavEdge,
    walkingTravelTime: Double,
    wayPointIndex: Int,
    locale: Locale): List<NavSegment> {
    val result = mutableListOf<NavSegment>()

    val segmentType = findNavSegmentTypeForNavEdgeType(navEdge.navEdgeType)
    val res = getLocalizedResources(llConfig().requireApplicationContext(), locale)
    val destination = res.getString(findPortalDestinationStringId(segmentType))
    result.add(createWalkToPortalInstruction(walkingTravelTime, destination, wayPointIndex, locale))

    // transportation portal instruction
    val levelDifference = computeLevelDifference(navEdge)
    val timeStringWithoutPlusSign = calculateTimeString(res, navEdge.effectiveTransitTime(), false)
    val instructionMsg = findLevelTransportationPortalInstructionString(segmentType, 1, timeStringWithoutPlusSign, locale)
    val segmentLevel = levelNamePlusDetails(
        navEdge.destinationNavNode.level.name,
        navEdge.destinationNavNode.level.details
    )
    result.add(
        NavSegment(
            instructionMsg,
            segmentLevel,
            segmentType,
            false,
            "",
            "",
            levelDifference,
            navEdge.effectiveTransitTime(),
            1,
            wayPointIndex + 1
        )
    )

    return result
}

/**
 * Positive when the destination level has the higher ordinal, e.g. ordinal 1 to 3 gives +2 and 2
 * to 0 gives -2.
 */
internal fun computeLevelDifference(navEdge: NavEdge): Int {
    return navEdge.destinationNavNode.level.ordinal - navEdge.originNavNode.level.ordinal
}

/**
 * The final segment: the walking time accumulated since the last portal, ending at the
 * destination's name, with the caller's level difference.
 */
internal fun createInstructionForDestination(
    destination: LLLocation, walkingTravelTime: Double, levelDifference: Int, wayPointIndex: Int?, locale: Locale): NavSegment {
    return NavSegment(
        formatWalkingInstruction(walkingTravelTime, locale),
        destination.name,
        NavSegmentType.Ending,
        false,
        "",
        "",
        levelDifference,
        walkingTravelTime,
        0,
        wayPointIndex
    )
}

/**
 * The starting segment has zero time, zero level difference and no stops.
 */
internal fun createInstructionForOrigin(origin: LLLocation, wayPointIndex: Int?, locale: Locale) =
    NavSegment(
        getLocalizedResources(llConfig().requireApplicationContext(), locale).getString(R.string.ll_nav_begin_route_at),
        origin.name,
        NavSegmentType.Starting,
        false,
        "",
        "",
        0,
        0.0,
        0,
        wayPointIndex
    )

internal fun deriveNavSegmentsFromNavPath(
    origin: LLLocation,
    destination: LLLocation,
    navPath: NavPath,
    locale: Locale): List<NavSegment> {
    val navSegments = mutableListOf<NavSegment>()

    // With no edges and an origin that differs from the destination, nothing is derived and an
    // empty list is returned.
    if (shouldDeriveNavSegments(origin, destination, navPath)) {

        // begin at
        val hasWayPoints = navPath.wayPoints.isNotEmpty()
        // Way point indexes are attached only when the path has way points, and the edge loop
        // below runs only in that case.
        val startingWayPointIndex = if (hasWayPoints) { 0 } else { null }
        navSegments.add(
            createInstructionForOrigin(
                origin,
                startingWayPointIndex,
                locale
            )
        )

        // nav edges
        var walkingTravelTime = 0.0
        var i: Int = startingWayPointIndex ?: 0
        if (null != startingWayPointIndex) {
            while (i < navPath.navEdges.size) {
                val navEdge = navPath.navEdges[i]

                // split between security checkpoint and not
                if (isSecurityCheckpointNavEdgeType(navEdge.navEdgeType)) {
                    val result = createInstructionsForSecurityCheckpoint(navPath.navEdges, walkingTravelTime, i, locale)
                    i = result.first
                    navSegments.addAll(result.second)
                } else {
                    val navSegmentsExtractedFromNavEdge =
                        if (isLevelChangingPortalNavEdgeType(navEdge.navEdgeType)) {
                            createInstructionsForLevelChangingPortal(
                                navEdge,
                                walkingTravelTime,
                                i,
                                locale
                            )
                        } else if (isTransportationNavEdgeType(navEdge.navEdgeType)) {
                            createInstructionsForTransportationPortal(
                                navEdge,
                                walkingTravelTime,
                                i,
                                locale
                            )
                        } else {
                            // Ground edges emit no segment; their time builds up for the next walk
                            // segment. For Ground 1.5, Elevator, Ground 2.0, the segments are:
                            // walk 1.5 min to the elevator at index 1, the elevator at 2, and the
                            // end walk of 2.0 at 2.
                            walkingTravelTime += navEdge.effectiveTransitTime()
                            i++
                            continue
                        }
                    navSegments.addAll(navSegmentsExtractedFromNavEdge)
                }

                // Reset after each portal or checkpoint, so the next walk segment counts only the
                // edges after it.
                walkingTravelTime = 0.0
                i++
            }
        }

        // end at
        val wayPointIndex = i?.dec()
        val levelDifference = if (navPath.navEdges.isNotEmpty()) { computeLevelDifference(
            navPath.navEdges.last()
        ) } else { 0 }
        // The destination's level difference comes from the last edge alone, or 0 for an empty
        // path.
        navSegments.add(createInstructionForDestination(destination, walkingTravelTime, levelDifference, wayPointIndex, locale))

        return consolidateTransportationStops(navSegments, locale)
    }

    return navSegments
}

/**
 * Merges consecutive rides of the same transport type. In [Train 1 stop 4 min, Walk, Train 1 stop
 * 3 min], the second Train finds the first two slots back, and the three become Train 2 stops 7
 * min. The merged segment takes its destination and way point index from the later ride.
 */
internal fun consolidateTransportationStops(originalNavSegments: List<NavSegment>, locale: Locale): List<NavSegment> {
    val consolidatedNavSegments = mutableListOf<NavSegment>()
    originalNavSegments.forEachIndexed {i, navSegment ->
        if ((1 < consolidatedNavSegments.size) &&
            isTransportationNavSegmentType(navSegment.navSegmentType) &&
            navSegment.navSegmentType == consolidatedNavSegments[consolidatedNavSegments.size - 2].navSegmentType) {
            val oldNavSegment = consolidatedNavSegments[consolidatedNavSegments.size - 2]
            val estimatedTime = navSegment.estimatedTime + oldNavSegment.estimatedTime
            val stopsCount = navSegment.stopsCount + oldNavSegment.stopsCount
            val res = getLocalizedResources(llConfig().requireApplicationContext(), locale)
            val timeStringWithoutPlusSign = calculateTimeString(res, estimatedTime, false)
            val instructionMsg = findLevelTransportationPortalInstructionString(navSegment.navSegmentType, stopsCount, timeStringWithoutPlusSign, locale)
            // Drops both the earlier ride and the walk segment between the two rides.
            consolidatedNavSegments.removeAt(consolidatedNavSegments.lastIndex)
            consolidatedNavSegments.removeAt(consolidatedNavSegments.lastIndex)
            consolidatedNavSegments.add(NavSegment(instructionMsg,
                navSegment.destination,
                navSegment.navSegmentType,
                false,
                "",
                "",
                navSegment.levelDifference + oldNavSegment.levelDifference,
                estimatedTime,
                stopsCount,
                navSegment.wayPointIndex))
        } else {
            consolidatedNavSegments.add(navSegment)
        }
    }

    // Each merge removes two segments and adds one, so a changed size means at least one merge
    // happened. The function repeats until a full pass merges nothing. Each pass shrinks the
    // list, so the recursion ends.
    if (consolidatedNavSegments.size == originalNavSegments.size) {
        return consolidatedNavSegments
    } else {
        return consolidateTransportationStops(consolidatedNavSegments, locale)
    }
}

/**
 * Segments are derived when the path has edges, or when areLatLngLevelEqual reports that origin
 * and destination match.
 */
internal fun shouldDeriveNavSegments(origin: LatLngLevel, destination: LatLngLevel, navPath: NavPath) =
    navPathHasNavEdges(navPath) || areLatLngLevelEqual(origin, destination)

internal fun navPathHasNavEdges(navPath: NavPath): Boolean = navPath.navEdges.count() > 0

/**
 * Both ends of the route must be chosen before the summary button may show.
 */
internal fun isReadyToShowDirectionsSummaryButton(llState: LLState): Boolean =
    (llState.origin != null) && (llState.destination != null)

/**
 * Uses the abbreviated time string for the whole path's transit time.
 */
internal fun calculateEstimatedTimeString(resources: Resources, navPath: NavPath): String {
    val routeText = calculateTimeString(resources, navPath.transitTime(), true)
    return resources.getString(R.string.ll_directions_summary_est, routeText)
}

/**
 * Finds the path segment nearest the current location and returns that segment's bearing; throws
 * IllegalArgumentException when there are fewer than two way points.
 */
internal fun calculateHeadingFromCurrentLocation(
    currentLocation: CurrentLocation,
    currentNavPath: NavPath
): Double {
    if (2 > currentNavPath.wayPoints.size) {
        throw IllegalArgumentException("To calculate heading at least 2 waypoints are required")
    }

    // Attempt to find the minimal distance from a point to some line segment
    var minIndex = -1
    var minDist = -1.0
    for (i in 0..currentNavPath.wayPoints.size - 2) {
        val dist = shortestDistanceFromPointToLineSegment(currentLocation.latLng, currentNavPath.wayPoints[i].latLng,
            currentNavPath.wayPoints[i + 1].latLng)
        // The strict comparison means that, on a tie, the earlier segment is kept.
        if (-1 == minIndex || minDist > dist) {
            minDist = dist
            minIndex = i
        }
    }

    return angleBetweenLatLngs(currentNavPath.wayPoints[minIndex].latLng, currentNavPath.wayPoints[minIndex + 1].latLng)
}

/**
 * Initial great-circle bearing from p1 to p2. For p1 (0, 0) and p2 (0, 1), x is 0 and y is
 * positive, so the result is 90, which is due east.
 */
internal fun angleBetweenLatLngs(p1: LatLng, p2: LatLng): Double {
    val lat1 = toRadians(p1.latitude)
    val lat2 = toRadians(p2.latitude)
    val deltaLng = toRadians(p2.longitude - p1.longitude)

    val y = sin(deltaLng) * cos(lat2)
    val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(deltaLng)

    // atan2 yields -180..180 degrees here, with 0 at north and negative values toward the west.
    return atan2(y, x) * 180 / PI
}

internal fun toRadians(degrees: Double): Double = degrees * PI / 180

/**
 * A non-zero cost multiplier is returned as is; only 0 falls back to the distance in meters
 * divided by the walking speed in meters per minute, which gives minutes.
 */
internal fun calculateTransitTime(costMultiplier: Double, originLatLng: LatLng, destinationLatLng: LatLng): Double {
    val transitTimePerMeter = costMultiplier
    // when no cost multiplier is set, derive the time from the distance instead
    return if (0.toDouble() == transitTimePerMeter) {
        originLatLng.distanceTo(destinationLatLng) / DEFAULT_WALKING_SPEED_M_PER_MIN
    } else {
        transitTimePerMeter
    }
}

/**
 * Closed edges cost a fixed high time so routing still finds them if no other way exists; an edge
 * with no POI, or one not flagged closed, keeps its effective time.
 */
internal fun makeClosedEdgesTheSlowestOptionButNotInfinitelySlow(navEdge: NavEdge): Double {
    val transitTime = navEdge.effectiveTransitTime()
    return if (
        navEdge.poi?.isTemporarilyClosed == true) {
        HIGH_TRANSIT_TIME_FOR_CLOSED_NAV_EDGES
    } else {
        transitTime
    }
}

internal fun calculateTimeString(resources : Resources, transitTime: Double, abbreviate: Boolean): String {
    var timeString = ""

    // below one minute a "less than 1 minute" text is shown
    if (transitTime < 1.0) {
        timeString = resources.getString(if(abbreviate) {R.string.ll_min_less_than_1} else {R.string.ll_minute_less_than_1})
    } else {
        // Rounds to the nearest minute, e.g. 2.4 gives 2; the count is passed once to choose the
        // plural form and once as the format argument.
        val minutes = transitTime.roundToInt()
        timeString = resources.getQuantityString(
            if (abbreviate) {R.plurals.ll_min} else {R.plurals.ll_minute},
            minutes,
            minutes
        )
    }

    return timeString
}

/**
 * The pair is read as (west corner, east corner), so a second longitude at or below the first
 * means the box wraps, e.g. 170 then -170.
 */
internal fun doesBoundingBoxSpanAntiMeridian(
    boundingBox: Pair<LatLng, LatLng>
): Boolean = boundingBox.second.longitude <= boundingBox.first.longitude

/**
 * Latitude is checked with min and max, so corner order does not matter for it, but longitude
 * order decides whether the box wraps the anti-meridian.
 */
internal fun isLatLngInBoundingBox(
    latLng: LatLng,
    boundingBox: Pair<LatLng, LatLng>
): Boolean {
    val boundingBoxMinLat = min(boundingBox.first.latitude, boundingBox.second.latitude)
    val boundingBoxMaxLat = max(boundingBox.first.latitude, boundingBox.second.latitude)
    val containingLatitude = boundingBoxMinLat <= latLng.latitude && latLng.latitude <= boundingBoxMaxLat

    if (false == doesBoundingBoxSpanAntiMeridian(
            boundingBox
        )) {
        val boundingBoxMinLng = min(boundingBox.first.longitude, boundingBox.second.longitude)
        val boundingBoxMaxLng = max(boundingBox.first.longitude, boundingBox.second.longitude)
        val containingLongitude = boundingBoxMinLng <= latLng.longitude && latLng.longitude <=  boundingBoxMaxLng
        return containingLatitude && containingLongitude
    } else {
        // eastern hemisphere
        val easternHemisphereBoundingBox = Pair(
            LatLng(boundingBox.first.latitude, boundingBox.first.longitude),
            LatLng(boundingBox.second.latitude, 180.0)
        )

        // western hemisphere
        val westernHemisphereBoundingBox = Pair(
            LatLng(boundingBox.first.latitude, lngMin()),
            LatLng(boundingBox.second.latitude, boundingBox.second.longitude)
        )

        return isLatLngInBoundingBox(latLng, easternHemisphereBoundingBox) ||
               isLatLngInBoundingBox(latLng, westernHemisphereBoundingBox)
    }
}

/**
 * Ray casting: counts how many polygon segments a ray from the point crosses. An even number of
 * crossings means the point is outside, an odd number of crossings means the point is inside.
 */
internal fun isLatLngInBoundsPolygon(point: LatLng, boundsPolygon: List<LatLng>): Boolean {
    var intersections = 0
    for (i in boundsPolygon.indices) {
        val p1 = boundsPolygon[i]

        // The last vertex pairs with index 0, closing the ring without a repeated first point.
        val p2index = if ((i + 1) > (boundsPolygon.size - 1)) { 0 } else { i + 1 }
        val p2 = boundsPolygon[p2index]

        // Zero-length edges are skipped, so a ring that repeats its first vertex at the end adds
        // no extra crossing; an empty polygon gives 0 crossings and returns false.
        if (p1 != p2) {
            if (rayCrossesSegment(point, p1, p2)) {
                intersections++
            }
        }
    }

    val inPolygon = intersections % 2 == 1 // It is inside the polygon

    return inPolygon
}

/**
 * Tests whether a ray from the point toward increasing longitude crosses segment ab, working in
 * raw degrees.
 */
internal fun rayCrossesSegment(point: LatLng, a: LatLng, b: LatLng): Boolean {
    var px = point.longitude
    var py = point.latitude

    var ax = a.longitude
    var ay = a.latitude

    var bx = b.longitude
    var by = b.latitude

    // Switch-a-roo
    if (ay > by) {
        // Orders the endpoints so that a has the lower latitude, which the range checks below rely
        // on.
        ax = b.longitude
        ay = b.latitude
        bx = a.longitude
        by = a.latitude
    }

    // Alter the longitude if negative (converting from [-180, 180] to [0, 360]
    if (px < 0) { px += 360.toDouble() }
    // All longitudes are shifted the same way, so a segment and point near 180 compare on one
    // scale.
    if (ax < 0) { ax += 360.toDouble() }
    if (bx < 0) { bx += 360.toDouble() }

    // Nudges a point that sits level with a vertex, so the ray never passes exactly through a
    // vertex and gets counted by both adjoining edges.
    if (py == ay || py == by) { py += 0.00000001.toDouble() }

    // No crossing when the point is above or below the segment's latitude span, or east of both
    // endpoints.
    if ((py > by || py < ay || px > max(ax, bx))) {
        return false
    }

    // A point west of both endpoints, within the latitude span, must cross the segment.
    if (px < min(ax, bx)) {
        return true
    }

    // Otherwise the point lies between the endpoints' longitudes; comparing the slope from a to
    // the point with the slope from a to b decides which side of the segment it is on, and a
    // vertical line gets infinite slope.
    val m_red = if (ax != px) { (py - ay) / (px - ax) } else { Double.POSITIVE_INFINITY }
    val m_blue = if (ax != bx) { (by - ay) / (bx - ax) } else { Double.POSITIVE_INFINITY }
    return m_red >= m_blue
}

/**
 * The offset turns with the camera bearing: at bearing 0 it is -0.00002 latitude and 0 longitude;
 * at 90 it is about 0 latitude, and the longitude offset below becomes -0.00002.
 */
internal fun calculateLatitudeOffsetToCenterPOIInVisibleAreaOfMapAbovePOIView(mapCameraBearing: Double) = (-0.00002 * cos(Math.toRadians(mapCameraBearing))).toDouble()

internal fun calculateLongitudeOffsetToCenterPOIInVisibleAreaOfMapAbovePOIView(mapCameraBearing: Double) = (-0.00002 * sin( Math.toRadians(mapCameraBearing))).toDouble()

internal fun isLatitudeInValidRange(latitude: Double): Boolean = -90.0 <= latitude && latitude <= 90.0

/**
 * The lower bound comes from lngMin(); 180 itself is accepted.
 */
internal fun isLongitudeInValidRange(longitude: Double): Boolean = lngMin() <= longitude && longitude <= 180.0

/**
 * Checks only that each corner lies in range, not which corner comes first, so a wrapping box is
 * still valid.
 */
internal fun isBoundingBoxValid(boundingBox: Pair<LatLng, LatLng>): Boolean =
    isLatitudeInValidRange(boundingBox.first.latitude) &&
    isLatitudeInValidRange(boundingBox.second.latitude) &&
    isLongitudeInValidRange(boundingBox.first.longitude) &&
    isLongitudeInValidRange(boundingBox.second.longitude)

/**
 * Throws NullPointerException when no venue is loaded in the state; getDefaultZoomRadius below
 * does the same.
 */
internal fun getDefaultLatLng(llState: LLState) = llState.venue!!.venueCenter

internal fun getDefaultZoomRadius(llState: LLState) = llState.venue!!.venueRadius

internal fun isValidAnalyticsUserPropertyKey(key: String): Boolean {
    val maxLength = ANALYTICS_USER_PROPERTY_MAX_LENGTH

    // The key must be between 1 and the maximum length, start with a letter and then use only
    // letters, digits or underscores: "user_type1" passes, "1user" and "" fail.
    val isAppropriateLength = (1 <= key.length) && (key.length <= maxLength)
    val isAppropriateFormat = Pattern.compile("^[a-zA-Z][_a-zA-Z0-9]*\$").matcher(key).matches()

    return isAppropriateLength && isAppropriateFormat
}

internal fun isValidAnalyticsUserPropertyValue(value: String?): Boolean {
    val maxLength = ANALYTICS_USER_PROPERTY_MAX_LENGTH

    // A null value is accepted, and so is an empty string, since only the upper length bound is
    // checked.
    val isAppropriateLength = value == null || (value.length <= maxLength)

    return isAppropriateLength
}

/**
 * Keeps only POI results, in their original order; every other SearchResult type is dropped.
 */
internal fun filterOutSearchSuggestionsFromRecentSearches(recentSearches: List<SearchResult>): List<SearchResult> {
    val filteredRecentSearches = mutableListOf<SearchResult>()
    recentSearches.forEach {
        if (it is SearchResultPOI) {
            filteredRecentSearches.add(it)
        }
    }
    return filteredRecentSearches
}

internal fun isSearchFieldPopulated(llState: LLState): Boolean = null != llState.proximitySearchQuery

internal fun filterOutNonNavigableLocations(searchResultPOIs: List<SearchResultPOI>): List<SearchResultPOI> {
    val filtered = mutableListOf<SearchResultPOI>()
    searchResultPOIs.forEach {
        if (it.poi.isNavigable) {
            filtered.add(it)
        }
    }
    return filtered.toList()
}

/**
 * Matches "lastflight" in any letter case, e.g. "LastFlight".
 */
internal fun equalsLastFlight(rawTime: String) =
    "lastflight".equals(rawTime, ignoreCase = true)

/**
 * True only for exactly "about:" after lowercasing with the default locale.
 */
internal fun tryExtractAboutColon(s: String) = s.lowercase(Locale.getDefault()) == "about:"

/**
 * Puts the result first and drops every equal earlier entry, so [B, A, C] with A becomes [A, B,
 * C]; the length is not capped here.
 */
internal fun maybePrependToRecentSearches(searchResult: SearchResult, recentSearches: List<SearchResult>): List<SearchResult> {

    val returnValue = mutableListOf<SearchResult>()

    // Add current search result
    returnValue.add(searchResult)

    // Do not add history item if same as the current search result
    for (previousSearchResult in recentSearches) {
        if (searchResult != previousSearchResult) {
            returnValue.add(previousSearchResult)
        }
    }

    return returnValue
}

/**
 * Applies the single-result version in order, so the last result ends up first: [X, Y] onto [Z]
 * gives [Y, X, Z].
 */
internal fun maybePrependToRecentSearches(searchResults: List<SearchResult>, recentSearches: List<SearchResult>): List<SearchResult> {

    var returnValue = recentSearches.toList()

    for (searchResult: SearchResult in searchResults) {
        returnValue = maybePrependToRecentSearches(searchResult, returnValue)
    }

    return returnValue
}

/**
 * Keeps every key that any venue or shared predicate accepts, in input order, including
 * duplicates.
 */
internal fun filterKeyListForDesiredKeys(venueID: String, keyList: List<String>): List<String> {
    val filteredKeys = mutableListOf<String>()
    keyList.forEach { fileOrDirName ->
        if (
                isKeyVenueData(fileOrDirName, venueID) ||
                isKeyBaseMap(fileOrDirName, venueID) ||
                isKeyStructureAndLevelMap(fileOrDirName, venueID) ||
                isKeyStyle(fileOrDirName, venueID) ||
                isKeyTheme(fileOrDirName, venueID) ||
                isKeyPOIs(fileOrDirName, venueID) ||
                isKeyNav(fileOrDirName, venueID)) {

            filteredKeys.add(fileOrDirName)
        }
    }
    return filteredKeys
}

/**
 * For venue "abc": "venueData-abc" gives "venueData", "pois-3.0-abc" gives "pois", "nav-abc" gives
 * "nav", and "abc-1" stays "abc-1".
 */
internal fun deriveDiskNameForKey(venueID: String, key: String): String {
    val diskName =
            if (isKeyVenueData(key, venueID)) {
                "venueData"
            } else if (isKeyPOIs(key, venueID)) {
                "pois"
            } else if (isKeyNav(key, venueID)) {
                "nav"
            } else {
                // assume others are individual objects, hence the file name is the key
                key
            }
    return diskName
}

@Suppress("UNCHECKED_CAST")
internal fun calculateQueueTimeExpiresAt(dynamicAttributes: Map<String, Any?>): Date {

    val now = Calendar.getInstance().time

    // Defaults to 300 seconds. "nav.timeToLive" overrides it only as a Long or a numeric String;
    // any other type keeps the default, and a non-numeric String makes toLong throw
    // NumberFormatException.
    var secondsToLive = 5 * 60.toLong()
    if (dynamicAttributes.containsKey("nav.timeToLive")) {
        val timeToLive = dynamicAttributes.getValue("nav.timeToLive")
        secondsToLive = if(timeToLive is Long) timeToLive else if (timeToLive is String) timeToLive.toLong() else secondsToLive
    }

    val expiresAt = plusSeconds(now, secondsToLive)

    return expiresAt
}

/**
 * Copies queue data from a dynamic entry onto the POI. An explicit queueTime wins; if there is
 * none, a "nav.default" Int or numeric String is used, and the entry's timeIsReal is kept.
 */
internal fun determineQueueTimeAndTimeIsRealAndQueueTimeExpiresAt(poiToUpdate: POI, dynamicPOIListEntry: LLDynamicPOIListEntry) {

    dynamicPOIListEntry.apply {

        var isTimeReal = timeIsReal
        // If no queue time is found, this initial value is what gets written, and timeIsReal is
        // set to false.
        var queueTimeTemp = -123456789

        // Use the given queueTime if provided, otherwise fall back to the default attribute
        if (null != queueTime) {
            queueTimeTemp = queueTime!!
        } else if (dynamicAttributes.containsKey("nav.default")) {
            val defaultVal = dynamicAttributes["nav.default"]
            if (defaultVal is Int) {
                queueTimeTemp = defaultVal
            } else if (defaultVal is String) {
                queueTimeTemp = defaultVal.toInt()
            } else {
                isTimeReal = false
            }
        } else {
            isTimeReal = false
        }

        poiToUpdate.queueTime = queueTimeTemp
        poiToUpdate.timeIsReal = isTimeReal
        // The expiry is always recalculated from now, even when no queue time was found.
        poiToUpdate.queueTimeExpiresAt = calculateQueueTimeExpiresAt(dynamicAttributes)
    }
}

/**
 * The closed flag is copied first, then the queue time, real-time flag and expiry are set from the
 * same entry.
 */
internal fun determineQueueStatusOpenOrClosedAndMaybeQueueTime(poiToUpdate: POI, dynamicPOIListEntry: LLDynamicPOIListEntry) {

    // Initialize isTemporarilyClosed for POI

    poiToUpdate.isTemporarilyClosed = dynamicPOIListEntry.isTemporarilyClosed

    determineQueueTimeAndTimeIsRealAndQueueTimeExpiresAt(poiToUpdate, dynamicPOIListEntry)
}

/**
 * Both return null when the closest node on the same level is at or beyond the allowed distance.
 */
internal fun determineDestinationNavNode(navNodes: List<NavNode>, destination: LatLngLevel) =
        findClosestNavNodeOnSameLevelWithinRange(navNodes, destination, MAXIMUM_ALLOWED_DISTANCE_FROM_NAV_NODE_TO_NAVIGATION_POINT_IN_METERS)

internal fun determineOriginNavNode(navNodes: List<NavNode>, origin: LatLngLevel) =
        findClosestNavNodeOnSameLevelWithinRange(navNodes, origin, MAXIMUM_ALLOWED_DISTANCE_FROM_NAV_NODE_TO_NAVIGATION_POINT_IN_METERS)

/**
 * Airport venues get a hint that includes their airport code; every other category gets the
 * generic search hint.
 */
internal fun searchTextViewHint(llState: LLState): String {
    val venue = llState.venue!!
    return if("airport" == venue.category) {
        val context = llConfig().requireApplicationContext()
        context.getString(R.string.ll_search_venue, llState.venue!!.airportCode)
    } else {
        llConfig().requireApplicationContext().getString(R.string.ll_search)
    }
}

/**
 * False for an empty map; otherwise true as soon as any path passes through a security checkpoint.
 */
internal fun aNavPathGoesThroughSecurityCheckpoint(navPathsByNavAccessibilityType: Map<NavAccessibilityType, NavPath>): Boolean =
        navPathsByNavAccessibilityType.values.isNotEmpty() &&
        navPathsByNavAccessibilityType.values.any {
            it.passesThroughSecurityCheckpoint()
        }

/**
 * A path that exists but has no edges counts as missing.
 */
internal fun accessibleNavPathExists(llState: LLState): Boolean {
    return if (null == llState.accessibleNavPath) {
        false
    } else {
        navPathHasNavEdges(llState.accessibleNavPath!!)
    }
}

internal fun directNavPathExists(llState: LLState): Boolean {
    return if (null == llState.directNavPath) {
        false
    } else {
        navPathHasNavEdges(llState.directNavPath!!)
    }
}

/**
 * Both paths must be non-null or !! throws; equal transit times count as true.
 */
internal fun accessibleNavPathIsAsFastAsDirectOrFaster(llState: LLState): Boolean =
    llState.accessibleNavPath!!.transitTime() <= llState.directNavPath!!.transitTime()

/**
 * Keys are string resource IDs, which LLSharedPreferences uses to name each stored value.
 */
internal fun getCurrentAppAndUserProperties(accountID: String): Map<Int, String> {
    return mapOf(
        Pair(R.string.ll_shared_preferences_key_account_id, accountID),
        Pair(R.string.ll_shared_preferences_key_locusMapsAndroidSDKVersionName, getLocusMapsAndroidSDKVersionName()),
        Pair(R.string.ll_shared_preferences_key_locusMapsAndroidSDKProductName, "LocusMaps Android SDK"),
        Pair(R.string.ll_shared_preferences_key_time_zone, TimeZone.getDefault().id),
        Pair(R.string.ll_shared_preferences_os_version, getAndroidVersionCode().toString()),
        Pair(R.string.ll_shared_preferences_ui_locale, Locale.getDefault().toString()),
        Pair(R.string.ll_shared_preferences_host_app_id, getHostAppClassAppName()),
        Pair(R.string.ll_shared_preferences_host_app_version, getHostAppVersionName()),
    )
}

internal fun saveAppAndUserProperties(accountID: String) {
    val llSharedPreferences = LLSharedPreferences()
    getCurrentAppAndUserProperties(accountID).forEach { (propertyName, propertyValue) ->
        llSharedPreferences.saveStringSharedPreference(propertyName, propertyValue)
    }
}

/**
 * True if any property is stored with a different value, or not stored at all. Because
 * saveAppAndUserProperties writes these same values, this check only reports a change when it runs
 * before they are saved.
 */
internal fun doLogAnalyticsEventAppAndUserProperties(accountID: String): Boolean {
    val llSharedPreferences = LLSharedPreferences()
    val tempAppAndUserProperties = mutableListOf<Boolean>()
    getCurrentAppAndUserProperties(accountID).forEach { (propertyNameResourceId, propertyValue) ->
        val isNewAppOrUser =
            llSharedPreferences.sharedPreferenceForKeyExists(propertyNameResourceId).let {
                if (it) {
                    llSharedPreferences.loadStringSharedPreference(propertyNameResourceId) != propertyValue
                } else {
                    true
                }
            }
        tempAppAndUserProperties.add(isNewAppOrUser)
    }
    return tempAppAndUserProperties.contains(true)
}

/**
 * Copies the input, so the caller's list is not reordered, then sorts by ordinal, highest first,
 * e.g. ordinals [0, 2, -1] become [2, 0, -1].
 */
internal fun orderLevels(levels: List<Level>): List<Level> {
    val orderedLevels = mutableListOf<Level>()
    orderedLevels.addAll(levels)

    // Order them based on ordinal, highest first
    if ((orderedLevels.size > 1)) {
        orderedLevels.sortWith(Comparator { o1: Level, o2: Level -> compareValues(o2.ordinal, o1.ordinal) })
    }
    return orderedLevels.toList()
}

/**
 * Any feature whose category property starts with "section." counts as a section; a feature with
 * no category is not one.
 */
internal fun featureRepresentsASection(feature: Feature): Boolean {
    if (feature.hasProperty("category")) {
        if (feature.getStringProperty("category").startsWith("section.")) {
            return true
        }
    }
    return false
}

internal fun poisOnOrdinal(pois: List<POI>, levelOrdinal: Int): List<POI> {
    val poisOnOrdinal = mutableListOf<POI>()
    pois.forEach {
        if (levelOrdinal == it.level.ordinal) {
            poisOnOrdinal.add(it)
        }
    }
    return poisOnOrdinal
}

/**
 * An empty list is returned when badges are switched off or there are none.
 */
internal fun provideCustomBadgesIfShouldBeShown(shouldShowCustomBadges: Boolean, customBadges: List<CustomBadge>): List<CustomBadge> =
    if (!shouldShowCustomBadges || customBadges.isEmpty()) {
        emptyList()
    } else {
        customBadges
    }

/**
 * Drops non-accessible edges on an accessible route. When a subgraph map is given, it also drops
 * security checkpoint edges whose queue type and subtype the map does not allow.
 */
internal fun filterNavEdges(
        navEdges: List<NavEdge>,
        foregroundServicesSubgraphForQueueEntityIDs: Map<QueueType, List<QueueSubtype>>?,
        navAccessibilityType: NavAccessibilityType
): List<NavEdge> {
    val filteredNavEdges = mutableListOf<NavEdge>()

    val isAccessibleRoute = NavAccessibilityType.Accessible == navAccessibilityType
    // A null or empty map means every checkpoint edge is kept.
    val hasForegroundServiceSubgraph = (null != foregroundServicesSubgraphForQueueEntityIDs) && foregroundServicesSubgraphForQueueEntityIDs.isNotEmpty()

    navEdges.forEachIndexed { _, navEdge ->
        val accessibilityAccounted = !(isAccessibleRoute && !navEdge.isAccessible)

        // Security checkpoint edges are only kept when their queue type and subtype are allowed
        val foregroundServiceSubgraphAccounted =
                if (hasForegroundServiceSubgraph && navEdge.isSecurityCheckpoint) {
                    if (navEdge.isSecurityCheckpoint) {
                        // An edge with no queue type is kept; otherwise the map must list its
                        // type, and that type's list must contain the edge's subtype, e.g. type
                        // with subtypes [general] keeps a general edge and drops any other.
                        val queueType = navEdge.queueType()
                        (null == queueType || (foregroundServicesSubgraphForQueueEntityIDs!!.containsKey(queueType) &&
                                foregroundServicesSubgraphForQueueEntityIDs.getValue(queueType).contains(navEdge.queueSubtype())))
                    } else {
                        false
                    }
                } else {
                    true
                }

        if (accessibilityAccounted && foregroundServiceSubgraphAccounted) {
            filteredNavEdges.add(navEdge)
        }
    }
    Log.d("dorvomex", "filterNavEdges before |${navEdges.size}| vs after |${filteredNavEdges.size}|")

    return filteredNavEdges
}

/**
 * A single building is returned without checking the location at all. Otherwise the candidates are
 * the buildings whose bounding box holds the point; no candidate gives null.
 */
internal fun findClosestBuilding(
        buildings: List<Building>,
        latLng: LatLng
): Building? {
    val candidateBuilding =

            // Just grab the 1st if one building is a given
            if (1 == buildings.size) {
                buildings.first()
            } else {
                val candidateBuildingsIncludingThoseWithHeightCloseEnough: List<Building> =
                    buildings.filter { isLatLngInBoundingBox(latLng, it.boundingBox) }
                if (candidateBuildingsIncludingThoseWithHeightCloseEnough.isEmpty()) {
                    null
                } else if (1 != candidateBuildingsIncludingThoseWithHeightCloseEnough.size) {
                    // Several candidates are narrowed by the bounds polygon; if no polygon holds
                    // the point, the candidate whose center is nearest in meters is chosen.
                    val temp: List<Building> = candidateBuildingsIncludingThoseWithHeightCloseEnough.filter { isLatLngInBoundsPolygon(latLng, it.boundsPolygon) }

                    temp.firstOrNull() ?: candidateBuildingsIncludingThoseWithHeightCloseEnough.minByOrNull { distanceInMeters(latLng, it.center) }
                } else {
                        candidateBuildingsIncludingThoseWithHeightCloseEnough.first()
                }
            }
    return candidateBuilding
}

/**
 * The distance must be strictly below maxDistance. The lookup throws when no node shares the
 * location's level, because of the !! in findClosestNavNodeOnSameLevel.
 */
internal fun findClosestNavNodeOnSameLevelWithinRange(navNodes: List<NavNode>, latLngLevel: LatLngLevel, maxDistance: Double): NavNode? {
    val nearestNavNode = findClosestNavNodeOnSameLevel(navNodes, latLngLevel)
    return if (latLngLevel.latLng.distanceTo(nearestNavNode.latLng) < maxDistance) {
        nearestNavNode
    } else {
        null
    }
}

/**
 * first throws NoSuchElementException when no edge joins the two nodes.
 */
internal fun findNavEdgeByOriginAndDestination(navEdges: List<NavEdge>, originNavNode: NavNode, destinationNavNode: NavNode): NavEdge =
    navEdges.first {
        originNavNode == it.originNavNode && destinationNavNode == it.destinationNavNode
    }

/**
 * With "selectorOrder", buildings sort by their position in that ID list; an ID missing from the
 * list gets -1 and so sorts before every listed building. Without it they sort by name.
 */
internal fun orderBuildings(
        buildings: List<Building>,
        venueData: JsonObject
): List<Building> {
    val orderedBuildings: List<Building>
    if (venueData.has("selectorOrder")) {
        val selectorOrderIDs = venueData.getAsJsonArray("selectorOrder").toList().map { it.asString }
        // sortedWith is stable, so buildings with equal keys keep their input order.
        orderedBuildings = buildings.sortedWith(Comparator { b1, b2 ->
            val indexOfB1 = selectorOrderIDs.indexOf(b1.id)
            val indexOfB2 = selectorOrderIDs.indexOf(b2.id)
            compareValues(indexOfB1, indexOfB2)
        })
    } else {
        orderedBuildings = buildings.sortedWith(Comparator { b1, b2 ->
            compareValues(b1.name, b2.name)
        })
    }

    return orderedBuildings
}

/**
 * Level-changing portals get walk and ride segments from createInstructionsForLevelChangingPortal;
 * the stop-counting types below go through the transportation builder instead.
 */
internal fun isLevelChangingPortalNavEdgeType(navEdgeType: NavEdgeType) = navEdgeType in listOf(
        NavEdgeType.Elevator,
        NavEdgeType.Escalator,
        NavEdgeType.Ramp,
        NavEdgeType.Stairs
)

internal fun isTransportationNavEdgeType(navEdgeType: NavEdgeType) = navEdgeType in listOf(
        NavEdgeType.Bus,
        NavEdgeType.Train
)

internal fun isTransportationNavSegmentType(navSegmentType: NavSegmentType) = navSegmentType in listOf(
        NavSegmentType.Bus,
        NavSegmentType.Train
)

internal fun isSecurityCheckpointNavEdgeType(navEdgeType: NavEdgeType) = navEdgeType in listOf(
        NavEdgeType.SecurityCheckpoint,
)

/**
 * Compares levels by ordinal only and throws NullPointerException when no node shares the level,
 * since minByOrNull then returns null.
 */
internal fun findClosestNavNodeOnSameLevel(
  navNodes: List<NavNode>,
  latLngLevel: LatLngLevel
): NavNode {
    val navNodeOnSameLevel: List<NavNode> = navNodes.filter { latLngLevel.level.ordinal == it.level.ordinal }
    return navNodeOnSameLevel.minByOrNull { latLngLevel.latLng.distanceTo(it.latLng) }!!
}

internal fun isVenueListAvailableOnDevice() = fileForVenueList().exists()

/**
 * The when is exhaustive, so a new NavEdgeType fails to compile here until it is mapped.
 */
internal fun findNavSegmentTypeForNavEdgeType(navEdgeType: NavEdgeType): NavSegmentType {
    return when(navEdgeType) {
            NavEdgeType.Ground -> NavSegmentType.Walk
            NavEdgeType.Train -> NavSegmentType.Train
            NavEdgeType.Stairs -> NavSegmentType.Stairs
            NavEdgeType.Elevator -> NavSegmentType.Elevator
            NavEdgeType.Escalator -> NavSegmentType.Escalator
            NavEdgeType.Ramp -> NavSegmentType.Ramp
            NavEdgeType.Bus -> NavSegmentType.Bus
            NavEdgeType.SecurityCheckpoint -> NavSegmentType.SecurityCheckpoint
    }
}

/**
 * Picks the message from the portal type and the sign of the level difference; a non-portal type
 * makes require throw IllegalArgumentException.
 */
internal fun findLevelChangingPortalInstructionStringId(navSegmentType: NavSegmentType, levelDifference: Int): Int {
    val levelChangingPortalInstructionMessageIDsMap = mapOf(
        NavSegmentType.Elevator       to mapOf(
            LevelChangeDirection.Up      to R.string.ll_take_elevator_up,
            LevelChangeDirection.Down    to R.string.ll_take_elevator_down,
            LevelChangeDirection.Same    to R.string.ll_take_elevator
        ),
        NavSegmentType.Escalator      to mapOf(
            LevelChangeDirection.Up      to R.string.ll_take_escalator_up,
            LevelChangeDirection.Down    to R.string.ll_take_escalator_down,
            LevelChangeDirection.Same    to R.string.ll_take_escalator
        ),
        NavSegmentType.Ramp           to mapOf(
            LevelChangeDirection.Up   to R.string.ll_take_ramp_up,
            LevelChangeDirection.Down to R.string.ll_take_ramp_down,
            LevelChangeDirection.Same to R.string.ll_take_ramp
        ),
        NavSegmentType.Stairs         to mapOf(
            LevelChangeDirection.Up      to R.string.ll_take_stairs_up,
            LevelChangeDirection.Down    to R.string.ll_take_stairs_down,
            LevelChangeDirection.Same    to R.string.ll_take_stairs
        )
    )

    require(levelChangingPortalInstructionMessageIDsMap.keys.contains(navSegmentType)) {
        "While finding instruction string ID, expected level-changing portal but got |$navSegmentType|"
    }

    // +2 maps to Up, 0 to Same and -1 to Down.
    val direction =
        if (0 < levelDifference) {
            LevelChangeDirection.Up
        } else if (0 == levelDifference) {
            LevelChangeDirection.Same
        } else if (0 > levelDifference) {
            LevelChangeDirection.Down
        } else {
            throw IllegalStateException("Expected |$levelDifference| to be any Int")
        }

    return levelChangingPortalInstructionMessageIDsMap.getValue(navSegmentType).getValue(direction)
}

/**
 * Only Train and Bus are accepted; any other type makes require throw.
 */
internal fun findLevelTransportationPortalInstructionString(navSegmentType: NavSegmentType, stopsCount: Int, transitTimeString: String, locale: Locale): String {
    val res = getLocalizedResources(llConfig().requireApplicationContext(), locale)
    val transportationPortalInstructionMessageIDsMap = mapOf(
        NavSegmentType.Train          to R.plurals.ll_take_train,
        NavSegmentType.Bus            to R.plurals.ll_take_bus
    )

    require(transportationPortalInstructionMessageIDsMap.keys.contains(navSegmentType)) {
        "While finding transportation instruction string ID, expected transportation portal but got |$navSegmentType|"
    }

    val instructionId = transportationPortalInstructionMessageIDsMap.getValue(navSegmentType)
    // stopsCount selects the plural form and is also the first format argument; the time string is
    // the second.
    return res.getQuantityString(instructionId, stopsCount, stopsCount, transitTimeString)
}

/**
 * Maps a portal or transport type to its destination noun; Walk, Starting, Ending and
 * SecurityCheckpoint make require throw.
 */
internal fun findPortalDestinationStringId(navSegmentType: NavSegmentType): Int {
    val portalDestinationStringIdsMap = mapOf(
        NavSegmentType.Elevator to R.string.ll_elevator,
        NavSegmentType.Escalator to R.string.ll_escalator,
        NavSegmentType.Ramp to R.string.ll_ramp,
        NavSegmentType.Stairs to R.string.ll_stairs,
        NavSegmentType.Train to R.string.ll_train,
        NavSegmentType.Bus to R.string.ll_bus,
    )

    require(portalDestinationStringIdsMap.keys.contains(navSegmentType)) {
        "While finding destination string ID, expected |${portalDestinationStringIdsMap.keys}| but got |${navSegmentType}|"
    }
    return portalDestinationStringIdsMap.getValue(navSegmentType)
}

/**
 * Distance in meters that the camera may drift before follow mode counts it as moved, e.g. 1500 at
 * zoom 15, divided by the conversion factor for use with latLngNearlyEqual.
 */
internal fun followMeModePanThreshold(zoom: Double): Double =
    (if (zoom < 10.0) {
        2000
    } else if (zoom < 16.0) {
        1500
    } else if (zoom < 19.0) {
        500
    } else {
        1
    }).toDouble() / CONVERSION_FACTOR_DEGREES_SEPARATION_TO_METERS

/**
 * The constant from which getZoomForMetersPerPixel finds the zoom as log2(constant /
 * metersPerPixel), so each zoom step halves the meters per pixel; it shrinks with the cosine of
 * the latitude.
 */
internal fun metersPerPixelToZoomConstantAtVenueCenterLat(venueCenterLat: Double): Double =
    cos(venueCenterLat * PI / 180.0) * PI * 6378137 / 256.0

/**
 * A metersPerPixel of 0 yields LL_MAXIMUM_ZOOM; any computed zoom above that maximum is replaced
 * by it as well.
 */
internal fun getZoomForMetersPerPixel(metersPerPixel: Double, venueCenterLat: Double): Double {
    var zoom = LL_MAXIMUM_ZOOM
    if (0.0 != metersPerPixel) {
        val computedZoom = log2(metersPerPixelToZoomConstantAtVenueCenterLat(venueCenterLat) / metersPerPixel)
        // never zoom in further than 20
        if (computedZoom <= LL_MAXIMUM_ZOOM) {
            zoom = computedZoom
        }
    }
    return zoom
}

/**
 * Divides the radius by half the smaller view dimension in dips to get a per-pixel scale, then
 * converts that scale to a zoom.
 */
internal fun convertRadiusToZoom(context: Context, radiusDipsToNotCropContent: Int, width: Double, height: Double, cameraTargetLatitude: Double) =
    getZoomForMetersPerPixel(radiusDipsToNotCropContent / (min(pxToDip(context, width), pxToDip(context, height)) / 2.0), cameraTargetLatitude)

/**
 * Mirrors convertRadiusToZoom: it derives the per-pixel scale from the zoom and multiplies it by
 * half the smaller view dimension in dips.
 */
internal fun convertZoomToRadius(context: Context, mapboxZoom: Double, width: Double, height: Double, cameraTargetLatitude: Double): Double {
    val smallestDimensionDip = min(pxToDip(context, width), pxToDip(context, height))

    // Radius is half the smallest dimension
    val radiusDips = smallestDimensionDip / 2.toDouble()

    return metersPerPixelToZoomConstantAtVenueCenterLat(cameraTargetLatitude) / exp2(mapboxZoom) * radiusDips
}

/**
 * Variant that takes the coroutine scope on each call rather than once at creation.
 */
fun <T> debounceFunctionFactory(
        waitMs: Long,
        destinationFunction: (T) -> Unit
): (T, CoroutineScope) -> Unit {

    // job will be shared!
    var debounceJob: Job? = null

    return { param: T, coroutineScope: CoroutineScope ->
        debounceJob?.cancel()

        // A call on a new scope still cancels a job that was launched on an earlier scope;
        // exceptions from destinationFunction go to llFaultTolerantCoroutineExceptionHandler.
        debounceJob = coroutineScope.launch(llFaultTolerantCoroutineExceptionHandler) {
            delay(waitMs)
            destinationFunction(param)
        }

        Unit
    }
}

internal fun levelNamePlusDetails(name: String, details: String): String =
        llConfig().requireApplicationContext().getString(R.string.ll_level_name_plus_level_details, name, details)

internal fun levelNamePlusDetailsAndBuildingName(level: Level): String =
        llConfig().requireApplicationContext().getString(R.string.ll_level_status, level.name, level.details, level.building.name)

/**
 * Joins up to four non-null parts, in order landmark, address, category, subcategory, using a
 * format string chosen by how many remain; all null gives an empty string.
 */
internal fun locationLabel(nearbyLandmarkName: String?, addressLabel: String?, category: String?, subCategory: String?): String {
    // Ensure the nulls are not present
    var preNullFiltered: MutableList<String?> = mutableListOf()
    preNullFiltered.apply {
        // A landmark is wrapped in the "near" string first; a null landmark is added as null and
        // removed with the other nulls.
        if (null != nearbyLandmarkName) {
            add(llConfig().requireApplicationContext().getString(R.string.ll_near_nearby_landmark,  nearbyLandmarkName))
        } else {
            add(nearbyLandmarkName)
        }
        add(addressLabel)
        add(category)
        add(subCategory)
    }
    val preNullRemoved = preNullFiltered.filterIndexed { _, label -> null != label  }

    // String (of any number) of labels to be shown together
    var locationLabel = ""
    val nullsRemoved: MutableList<String> = mutableListOf()
    nullsRemoved.apply {
        // After filtering only non-null strings remain, which this cast relies on.
        addAll(preNullRemoved as Iterable<String>)
    }
    when (nullsRemoved.size) {
        0 -> {
            // Do nothing
        }
        1 -> {
            locationLabel = nullsRemoved[0]
        }
        2 -> {
            locationLabel = llConfig().requireApplicationContext().getString(R.string.ll_location_with_two_elements, nullsRemoved[0], nullsRemoved[1])
        }
        3 -> {
            locationLabel = llConfig().requireApplicationContext().getString(R.string.ll_location_with_three_elements, nullsRemoved[0], nullsRemoved[1], nullsRemoved[2])
        }
        4 -> {
            locationLabel = llConfig().requireApplicationContext().getString(R.string.ll_location_with_four_elements, nullsRemoved[0], nullsRemoved[1], nullsRemoved[2], nullsRemoved[3])
        }
        else -> {
            throw IllegalArgumentException("Cannot form label from |$nullsRemoved|")
        }
    }
    return locationLabel
}

/**
 * The label is hidden first, then shown with the text of the first closed segment found, if any.
 */
internal fun markWholeRouteClosedIfContainsOneClosedSegment(closedTextView: TextView, navigationSegments: List<NavSegment>) {
    closedTextView.visibility = View.GONE
    for (navSegment in navigationSegments) {
        if (navSegment.isTemporarilyClosed) {
            closedTextView.text = navSegment.segmentClosedText
            closedTextView.visibility = View.VISIBLE
            break
        }
    }
}

/**
 * An empty segment list has lastIndex -1, so every index is then out of bounds.
 */
internal fun navSegmentIndexIsNotOutOfBounds(llState: LLState, navSegmentIndex: Int): Boolean =
    navSegmentIndex >= 0 && navSegmentIndex <= llState.currentNavSegments.lastIndex

internal fun navSegmentsExist(navSegments: List<NavSegment>?): Boolean =
    if (null == navSegments) false else navSegments.isNotEmpty()

/**
 * A null map gives false, and so does an empty one, since the fold starts at false.
 */
internal fun navSegmentsExistForAtLeastOneAccessibilityType(navSegmentsByNavAccessibilityType: Map<NavAccessibilityType, List<NavSegment>>?): Boolean =
    navSegmentsByNavAccessibilityType?.values?.fold(false) { exists, navSegments ->
        exists || navSegmentsExist(navSegments)
    } ?: false

/**
 * Requires llState and its POIs to be non-null. The badge is appended even if the POI already has
 * one, and setting and showing badges are dispatched together in a single call.
 */
internal fun overrideMapBadgeInternal(llViewModel: LLViewModel, poiID: String, mapboxImageID: String) {
    val poi = findPOIByPOIID(llViewModel.llState.value!!.pois!!, poiID)
    val customBadge = CustomBadge(poi, mapboxImageID)
    val customBadges = llViewModel.llState.value!!.customBadges + customBadge
    llViewModel.dispatchMultipleActions(
        listOf<LLAction>(
            LLAction.SetCustomBadges(customBadges),
            LLAction.ShowCustomBadgesStart
        )
    )
}

/**
 * 0 picks the plain icon, any positive difference the up icon and any negative difference the down
 * icon.
 */
internal fun setNavigationInstructionImageViewResource(levelDifference: Int, navSegmentType: NavSegmentType, imageView: ImageView) {
    imageView.setImageResource(
        if (0 == levelDifference) {
            NavSegmentType.getResourceId(navSegmentType)
        } else if (levelDifference >= 1) {
            NavSegmentType.getUpResourceId(navSegmentType)
        } else {
            NavSegmentType.getDownResourceId(navSegmentType)
        }
    )
}

/**
 * Skips logging only when the ID is missing and the caller asked to skip in that case.
 */
internal fun skipLoggingEntityView(entityID: String?, skipWhenEntityIDMissing: Boolean): Boolean =
    null == entityID && skipWhenEntityIDMissing

/**
 * Does nothing when no level is selected or the text is unchanged; otherwise it shows the new
 * level text and fades it out later.
 */
internal fun updateLevelStatusMaybe(llViewModel: LLViewModel, llLevelStatus: View, llLevelStatusTextView: TextView) {
    return with(llViewModel) {
        return@with llState.value!!.selectedLevel?.let {
            val newLevelName: String = levelNamePlusDetailsAndBuildingName(it)
            if(newLevelName != llLevelStatusTextView.text) {
                llLevelStatusTextView.text = newLevelName
                val levelStatusFader = Fader(llLevelStatus)
                levelStatusFader.show()
                // Each change posts its own hide, 5000 ms later, on the main looper, using a new
                // Fader for the same view.
                val handler = Handler(Looper.getMainLooper(), null)
                handler.postDelayed(LLFaultTolerantRunnable {
                    levelStatusFader.hide()
                }, 5000)
            }
            Unit
        } ?: Unit
    }
}

/**
 * False when there is no reference; otherwise true if the camera lies beyond the zoom-based
 * threshold or the reference is on a different level ordinal.
 */
internal fun isCameraTargetAwayFromLocation(cameraTarget: LatLng, referenceLatLngLevel: LatLngLevel?, referenceLevelOrdinal: Int, zoom: Double) =
        followMeModePanThreshold(zoom).let {
            null != referenceLatLngLevel &&
                    (
                            !latLngNearlyEqual(cameraTarget, referenceLatLngLevel.latLng, it) ||
                            referenceLevelOrdinal != referenceLatLngLevel.level.ordinal
                    )
        }

/**
 * Returns the IDs of rendered point features whose aiLayer is "poi"; features without an id are
 * dropped.
 */
fun getVisibleEntityIDs(mapboxMap: MapboxMap, rectF: RectF): List<String> {
    return mapboxMap.queryRenderedFeatures(rectF)
            .filter { feature ->
                ("poi" == feature.getStringProperty("aiLayer"))
                        && ("point" == feature.geometry()?.type()?.lowercase(Locale.getDefault()))
            }
            .map { feature -> feature.getStringProperty("id") }
            .filterNotNull()
}

fun poiRepresentsASection(poi: POI): Boolean {
    if (poi.category.startsWith("section.")) {
        return true
    }
    return false
}

fun determineIfIsAccessible(navEdgeType: NavEdgeType): Boolean {
    return when(navEdgeType) {
        NavEdgeType.Stairs -> false
        NavEdgeType.Escalator -> false
        else -> true
    }
}

/**
 * Order matters: the checkpoint flag wins, then null or empty means Ground, then any name
 * containing "shuttle" in any case is Bus. Anything else must be an exact enum name, so "Elevator"
 * works but "elevator" makes valueOf throw IllegalArgumentException.
 */
fun determineNavEdgeType(navEdgeTypeString: String?, isSecurityCheckpoint: Boolean) =
        when {
            isSecurityCheckpoint -> NavEdgeType.SecurityCheckpoint
            navEdgeTypeString.isNullOrEmpty() -> NavEdgeType.Ground
            // A shuttle is treated as a bus
            navEdgeTypeString.lowercase(Locale.getDefault()).contains("shuttle") -> NavEdgeType.Bus
            else -> NavEdgeType.valueOf(navEdgeTypeString)
        }

/**
 * With no edges, falls back to the nav node closest to the origin on its level; both navNodes and
 * origin must then be non-null.
 */
internal fun getOriginNavNodeForNavPathOrIfNoneDefaultToOrigin(llState: LLState, navPath: NavPath): NavNode {
    return with(navPath.navEdges) {
        return@with if (this.isNotEmpty()) {
            navPath.navEdges.first().originNavNode
        } else {
            findClosestNavNodeOnSameLevel(llState.navNodes!!, llState.origin!!)
        }
    }
}

/**
 * Looks up the queue type with ID "SecurityLane" and, below, its "general" subtype; either gives
 * null when absent.
 */
internal fun queueTypeTypeSecurityLane(queueTypes: List<QueueType>):QueueType? = queueTypes.firstOrNull { "SecurityLane" == it.id }
internal fun queueTypeTypeSecurityLaneGeneral(queueTypes: List<QueueType>):QueueSubtype? = queueTypeTypeSecurityLane(queueTypes)?.queueSubtypes?.firstOrNull { "general" == it.id }

// distance from nearest point on line to (latitude, longitude)
internal fun shortestDistanceFromPointToLineSegment(
    point: LatLng,
    lineSegmentP1: LatLng,
    lineSegmentP2: LatLng
): Double {
    // util functions
    val distanceSquared = { lhs: LatLng, rhs: LatLng ->
        ((lhs.latitude - rhs.latitude) * (lhs.latitude - rhs.latitude)) +
                ((lhs.longitude - rhs.longitude) * (lhs.longitude - rhs.longitude))
    }

    // squared length of the segment
    val line_len = distanceSquared(lineSegmentP1, lineSegmentP2)

    // The projection is done in raw degree space; only the final distance is in meters.
    val closestPFound : LatLng
    if (0.0 == line_len) { // p1 == p2
        closestPFound = lineSegmentP1
    } else {
        // Consider the line extending the segment, parameterized as line point p1 p2.
        // We find the projection of point (lat, long) onto the line. It falls where t = [(point-p1) . (p2-p1)] / |p2-p1|^2
        val slope = ((point.latitude - lineSegmentP1.latitude) * (lineSegmentP2.latitude - lineSegmentP1.latitude) + (point.longitude - lineSegmentP1.longitude) * (lineSegmentP2.longitude - lineSegmentP1.longitude)) / (line_len)
        // The projection parameter is clamped to the segment's ends. For p1 (0, 0), p2 (0, 2) and
        // point (1, 1) it is 2 / 4 = 0.5, giving (0, 1).
        if (slope < 0.0) {
            closestPFound = lineSegmentP1
        } else if (slope > 1.0) {
            closestPFound = lineSegmentP2
        } else {
            closestPFound = LatLng(lineSegmentP1.latitude + (slope) * (lineSegmentP2.latitude - lineSegmentP1.latitude), lineSegmentP1.longitude + (slope) * (lineSegmentP2.longitude - lineSegmentP1.longitude))
        }
    }

    return distanceInMeters(point, closestPFound)
}

/**
 * Longer queries wait less: an empty query waits 1000 ms, and integer division gives 950 for one
 * character and 316 for three.
 */
internal fun debounceTimeForQuery(query: String) =
  when (query.length) {
    0 -> {
      1000L
    }
    else -> {
      950L / query.length
    }
  }
