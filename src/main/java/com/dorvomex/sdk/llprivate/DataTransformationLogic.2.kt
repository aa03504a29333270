package com.dorvomex.sdk.llprivate

import android.graphics.Color
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llpublic.LLNavAccessibilityType
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

// These are public API

fun convertNavEdgeToLineStringFeature(navEdge: NavEdge, newFormatNeeded: Boolean) : Feature {
    val coordinateLatLngsList = ArrayList<Point>()
    val latLng = navEdge.originNavNode.latLng
    val originPoint: Point = Point.fromLngLat(latLng.longitude, latLng.latitude)
    coordinateLatLngsList.add(originPoint)
    // With no bezier definition the edge becomes a straight two-point line from origin to
    // destination.
    if (navEdge.bezierPathDefinition != null) {
        val coordinateBetweenLatLngs: List<Point> = convertBezierPathDefinitionToPoints(navEdge.bezierPathDefinition)
        coordinateLatLngsList.addAll(coordinateBetweenLatLngs)
    }
    val destinationLatLng = navEdge.destinationNavNode.latLng
    val destinationPoint2: Point = Point.fromLngLat(destinationLatLng.longitude, destinationLatLng.latitude)
    coordinateLatLngsList.add(destinationPoint2)
    // The LineString is built in origin, curve, destination order; reversing the steps would draw
    // the edge backwards.
    return Feature.fromGeometry(LineString.fromLngLats(coordinateLatLngsList), makeFeaturePropertiesForNavEdge(navEdge, newFormatNeeded))
}

fun convertExternalAccessibilityTypeToInternal(accessibilityType: LLNavAccessibilityType) : NavAccessibilityType {
    return when(accessibilityType) {
        LLNavAccessibilityType.Accessible -> NavAccessibilityType.Accessible
        LLNavAccessibilityType.Direct -> NavAccessibilityType.Direct
    }
}

fun convertBezierPathDefinitionToPoints(bezierPathDefinition: List<BezierDefinition>) : List<Point> {
    val coordinateBetweenLatLngsList = ArrayList<Point>()
    // Each curve adds its start, 40 sampled points and its end, so curves that share endpoints
    // produce repeated points in the returned list.
    for (bezierDefinition in bezierPathDefinition) {
        val originPoint: Point = Point.fromLngLat(bezierDefinition.start.longitude, bezierDefinition.start.latitude)
        coordinateBetweenLatLngsList.add(originPoint)
        val startLongitude = bezierDefinition.start.longitude
        val startLatitude = bezierDefinition.start.latitude
        val inLongitude = bezierDefinition.`in`.longitude
        val inLatitude = bezierDefinition.`in`.latitude
        val outLongitude = bezierDefinition.out.longitude
        val outLatitude = bezierDefinition.out.latitude
        val endLongitude = bezierDefinition.end.longitude
        val endLatitude = bezierDefinition.end.latitude
        coordinateBetweenLatLngsList.add(Point.fromLngLat(startLongitude, startLatitude))
        val segmentsOnCurve = 40
        var segmentCount = 1
        while (segmentCount <= segmentsOnCurve) {
            // point on the cubic Bezier curve at parameter t
            val t: Double = segmentCount / segmentsOnCurve.toDouble()
            val oneMinusTSquared = (1 - t) * (1 - t)
            val oneMinusTCubed = oneMinusTSquared * (1 - t)
            val tSquared = t * t
            val tCubed = tSquared * t
            val term1 = oneMinusTCubed * startLongitude + 3 * oneMinusTSquared * t * inLongitude +
                        3 * (1 - t) * tSquared * outLongitude + tCubed * endLongitude
            val term2 = oneMinusTCubed * startLatitude + 3 * oneMinusTSquared * t * inLatitude +
                        3 * (1 - t) * tSquared * outLatitude + tCubed * endLatitude
            val point: Point = Point.fromLngLat(term1, term2)
            coordinateBetweenLatLngsList.add(point)
            segmentCount++
        }
        val endPoint: Point = Point.fromLngLat(bezierDefinition.end.longitude, bezierDefinition.end.latitude)
        coordinateBetweenLatLngsList.add(endPoint)
    } // for (bezierDefinition in bezierPathDefinition)
    return coordinateBetweenLatLngsList
}

fun createFeatureCollectionForBackground(llState: LLState) : FeatureCollection {
    val mapboxFeatureCollectionForBackground = llState.mapboxFeatureCollectionForBackground
    // The !! throws when the background collection has not been set on the state yet.
    return applyMapTheme(llState, mapboxFeatureCollectionForBackground!!)
}

fun createCameraUpdateFromLatLngs(latLngs: List<LatLng>) : CameraUpdate {
    val bounds = LatLngBounds.Builder()
            .includes(latLngs)
            .build()
    // Top and bottom padding are larger than the sides, which leaves more room above and below the
    // fitted bounds.
    val paddingLeft = 100
    val paddingRight = 100
    val paddingTop = 180
    val paddingBottom = 380
    val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingLeft, paddingTop, paddingRight, paddingBottom)
    return cameraUpdate
}

fun defaultQueueTypeAndQueueSubtype(queueTypes: List<QueueType>): Map.Entry<QueueType, QueueSubtype> {
    val queueType: QueueType? = queueTypeTypeSecurityLane(queueTypes)
    // require throws IllegalArgumentException when no security lane type exists; a missing general
    // subtype instead fails on the !! with a NullPointerException.
    require(queueType != null) { "Could not find Queue Type type |SecurityLane| in $queueTypes" }
    val securityLaneGeneralQueueType: QueueSubtype? = queueTypeTypeSecurityLaneGeneral(queueTypes)
    return constructQueueTypeAndQueueSubtype(queueType, securityLaneGeneralQueueType!!)
}

fun convertDayRangeToDayList(rawStartDay: String, rawEndDay: String?): List<String> {
    return rawEndDay?.let{
        // When the end index is lower than the start index, the range wraps past the last
        // abbreviation back to index 0, so a range crossing the end of the week still lists every
        // day once.
        var startDayIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(rawStartDay)
        val endDayIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(rawEndDay)
        val result = ArrayList<String>()
        if (startDayIndex <= endDayIndex) {
            do {
                val currentDay = WEEKDAY_2_LETTER_ABBREVIATIONS[startDayIndex]
                result.add(currentDay)
                if (startDayIndex == endDayIndex)
                    break
                startDayIndex++
            } while (true)
        } else {
            while (startDayIndex < WEEKDAY_2_LETTER_ABBREVIATIONS.size) {
                val currentDay = WEEKDAY_2_LETTER_ABBREVIATIONS[startDayIndex]
                result.add(currentDay)
                startDayIndex++
            }

            var endingDayIndex = 0
            while (endingDayIndex <= endDayIndex) {
                val currentDay = WEEKDAY_2_LETTER_ABBREVIATIONS[endingDayIndex]
                result.add(currentDay)
                if (endingDayIndex == endDayIndex)
                    break
                endingDayIndex++
            }
        }
        result
    } ?: listOf(rawStartDay)
}

fun deriveDayNameFromAbbreviation(twoLetterDayAbbreviation: String, locale: Locale) : String {
    // Parsing only a weekday name gives a date that falls on that weekday, and formatting it with
    // "EEEE" turns it into the full day name in the requested locale. Parsing uses Locale.US so
    // the English three-letter names always parse.
    val simpleDateFormatDay3LetterUS = SimpleDateFormat("EE", Locale.US)
    // getValue throws NoSuchElementException for an abbreviation that is not in the map.
    val dayOfWeekDate3LetterUS: String = WEEKDAY_2_LETTER_ABBREVIATION_TO_3_LETTER.getValue(twoLetterDayAbbreviation)
    val thisDayOfMonthDate = simpleDateFormatDay3LetterUS.parse(dayOfWeekDate3LetterUS)!!
    val simpleDateFormatDayFullText = SimpleDateFormat("EEEE", locale)
    val dayOfWeekFullText = simpleDateFormatDayFullText.format(thisDayOfMonthDate)
    return dayOfWeekFullText
}

fun deriveHourOfDayFromTime(openHour: String?, locale: Locale) : Int {
    // -1 stands for no usable opening hour, either when the value is null or when it matches the
    // last-flight marker.
    return if( openHour==null || equalsLastFlight(openHour) ) {
        -1
    } else {
        // "H:mm" accepts values such as "9:30" or "17:05"; "9:30" yields 9. Text that does not fit
        // makes parse throw ParseException.
        val openHourFormatter = SimpleDateFormat("H:mm", Locale.US)
        val date = openHourFormatter.parse(openHour)!!
        val calendar = Calendar.getInstance(locale)
        calendar.time = date
        calendar.get(Calendar.HOUR_OF_DAY)
    }
}

fun deriveMapBoxLayerPropertySelectionRules(mapboxStyle: JsonObject): Map<String, Set<MapboxLayerPropertySelectionRule>> {
    // Only layers whose metadata holds a "selection" object get an entry, so a missing key means
    // the layer has no selection rules rather than an empty set.
    val result: MutableMap<String, Set<MapboxLayerPropertySelectionRule>> = mutableMapOf()
    for (layersJsonArrayMember in mapboxStyle["layers"].asJsonArray) {
        val layerJsonObject = layersJsonArrayMember.asJsonObject
        val layerId = layerJsonObject["id"].asString
        if (layerJsonObject.has("metadata")) {
            val metadataJsonObject = layerJsonObject["metadata"].asJsonObject
            if (metadataJsonObject.has("selection")) {
                val selectionJsonObject = metadataJsonObject["selection"].asJsonObject
                val selectionPropertyNameKeySet: Set<String> = selectionJsonObject.keySet()
                for (propertyName in selectionPropertyNameKeySet) {
                    val propertyJsonObject: JsonObject = selectionJsonObject[propertyName].asJsonObject
                    // The layer's own paint or layout value is kept as the default, so the rule
                    // can restore it when selection no longer applies.
                    val defaultJsonElement: JsonElement = getPaintOrLayoutProperty(layerJsonObject, propertyName)
                    val notSelectedJsonElement: JsonElement = propertyJsonObject["notSelected"]
                    val selectedJsonElement: JsonElement = propertyJsonObject["selected"]
                    val defaultExpressionForProperty = parseMapBoxExpression(defaultJsonElement)
                    val selectedExpressionForProperty = parseMapBoxExpression(selectedJsonElement)
                    val notSelectedExpressionForProperty = parseMapBoxExpression(notSelectedJsonElement)
                    val rule = MapboxLayerPropertySelectionRule(propertyName, defaultExpressionForProperty, selectedExpressionForProperty, notSelectedExpressionForProperty)
                    rule.isValid(true)
                    if (!result.containsKey(layerId)) {
                        result[layerId] = mutableSetOf()
                    }
                    // Each property adds to a fresh set built from the old one with plus, so the
                    // map always holds a new set per layer and never mutates a stored one.
                    result[layerId] = result.getValue(layerId) + rule
                }
            }
        }
    }
    return result
}

/**
 * Creates a point feature for a custom marker, carrying the marker id and image id as properties.
 */
fun createFeatureForCustomMarker(marker: Marker, imageID: String): Feature {
    val feature = Feature.fromGeometry(Point.fromLngLat(marker.position.longitude, marker.position.latitude))
    feature.addStringProperty("custom-marker-id", marker.id)
    feature.addStringProperty("custom-marker-image", imageID)
    return feature
}

fun convertEdgesToFeatureCollection(originNavNode: NavNode, shortestPath: NavPath, newFormatNeeded: Boolean): List<Feature> {
    val featureList = mutableListOf<Feature>()
    // Start badge first, then edge lines, then security and portal badges, then the end badge;
    // later features are added after earlier ones.
    featureList.add(createFeatureForBadge(originNavNode, "wayfinding.start"))
    for (navEdge in shortestPath.navEdges) {
        val lineStringFeature = convertNavEdgeToLineStringFeature(navEdge, newFormatNeeded)
        featureList.add(lineStringFeature)
    }
    featureList.addAll(createFeatureForBadgeForSecurityCheckpoints(shortestPath.navEdges))
    featureList.addAll(createFeaturesForPortalSegments(shortestPath.navEdges))
    // An empty path yields only the start badge, with no end badge.
    val endNavNode = shortestPath.navEdges.lastOrNull()?.destinationNavNode
    endNavNode?.let {
        val endFeature = createFeatureForBadge(endNavNode, "wayfinding.end")
        featureList.add(endFeature)
    }
    return featureList
}

fun createFeatureForBadge(navNode: NavNode, badgeProperty: String) : Feature {
    return createFeatureForBadge(navNode.latLng, navNode.level.ordinal, badgeProperty)
}

fun createFeaturesForPortalSegments(navEdges: List<NavEdge>) : List<Feature> {
    val portalSegmentFeatures = mutableListOf<Feature>()
    for (navEdge in navEdges) {
        if (navEdge.navEdgeType != NavEdgeType.Ground
                && navEdge.navEdgeType != NavEdgeType.SecurityCheckpoint) {
            // The badge name is derived from the edge type name in lowercase, so renaming an enum
            // constant changes the badge that is looked up.
            val badgeProperty = "wayfinding." + navEdge.navEdgeType.name.lowercase(Locale.getDefault())
            // Badges are not placed on the path's first origin or last destination, because those
            // nodes already get the start and end badges. An empty list never reaches first() or
            // last(), because the loop body does not run.
            if(navEdge.originNavNode != navEdges.first().originNavNode  ) portalSegmentFeatures.add(createFeatureForBadge(navEdge.originNavNode, badgeProperty))
            if(navEdge.destinationNavNode != navEdges.last().destinationNavNode)
                portalSegmentFeatures.add(createFeatureForBadge(navEdge.destinationNavNode, badgeProperty))
        }
    }
    return portalSegmentFeatures
}

fun createFeatureForBadge(latLng: LatLng, ordinal: Int, badgeProperty: String) : Feature {
    val point = createPointGeometryFromLatLng(latLng)
    val properties: JsonObject = com.google.gson.JsonObject()
    properties.addProperty("badge", badgeProperty)
    properties.addProperty("ordinalId", ordinal)
    return Feature.fromGeometry(point, properties)
}

fun createFeatureForBadgeForSecurityCheckpoints(navEdges: List<NavEdge>): List<Feature> {
    val result = mutableListOf<Feature>()
    var i = 0
    // After a checkpoint run is found, i jumps to that run's last edge and the following i++ moves
    // past it, so a run of consecutive checkpoint edges gets a single badge.
    while( i < navEdges.size ) {
        val navEdge = navEdges[i]
        if (NavEdgeType.SecurityCheckpoint == navEdge.navEdgeType) {
            val ordinal = navEdge.originNavNode.level.ordinal
            val index2 = findIndexOfLastEdgeOfSecurityCheckpoint(navEdges, i)
            result.add(createFeatureForBadgeForSecurityBadge(navEdges, i, index2, ordinal))
            i = index2
        }
        i++
    }
    return result.toList()
}

fun createFeatureForBadgeForSecurityBadge(navEdges: List<NavEdge>, index1: Int, index2: Int, ordinal: Int) : Feature {
    val latLngFirst = navEdges[index1].originNavNode.latLng
    val latLngSecond = navEdges[index2].destinationNavNode.latLng
    // The badge sits at the midpoint of the run's first origin and last destination; latitudes 10
    // and 12 give 11.
    val latLng = LatLng((latLngFirst.latitude + latLngSecond.latitude) / 2, (latLngFirst.longitude + latLngSecond.longitude) / 2)
    return createFeatureForBadge(latLng, ordinal, "security")
}

fun createPointGeometryFromLatLng(latLng: LatLng): Point {
    return Point.fromLngLat(latLng.longitude, latLng.latitude)
}

/**
 * Every location built here carries 5 as its third argument.
 */
fun createCurrentLocation(latLng:LatLng, level: Level): CurrentLocation {
    return CurrentLocation(latLng, level, 5)
}

fun createCustomAction(customActionBehaviorString:String, customActionValue:String, customActionName:String,
                       customActionIconString:String, customActionNormalColorString:String): CustomAction {
    var normalColor = customActionNormalColorString
    // Color.parseColor needs a leading "#", so one is added when it is absent; an invalid color
    // string still makes it throw IllegalArgumentException.
    if (!customActionNormalColorString.startsWith("#"))
        normalColor = "#" + customActionNormalColorString

    // The ".png" suffix is stripped so the value can be used as an icon name without its file
    // extension.
    val ll_icon: String = customActionIconString.removeSuffix(".png")

    val internalCustomActionBehaviour = CustomActionBehavior.parse(customActionBehaviorString)
    return CustomAction(internalCustomActionBehaviour, customActionValue, customActionName, ll_icon, Color.parseColor(normalColor))
}

fun createGrabFoodOrderingCustomAction(): CustomAction {
    val normalColor = "71983E"
    val name = llConfig().requireApplicationContext().resources.getString(R.string.ll_grab_button_label)
    return createCustomAction("grab", "order food", name, "ll_places_icon_grabordering.png", normalColor)
}

fun convertDarkMapThemePropertyNamesToRegularPropertyNames(rawPropertyName: String) : String {
    return if( isDarkMapThemePropertyName(rawPropertyName) ) {
        // The first four characters are dropped and the next one is lowercased, so the result
        // starts lowercase like a regular property name.
        val middlePart = rawPropertyName.substring(4)
        val properPart = middlePart[0].lowercaseChar() + middlePart.substring(1)
        return properPart
    } else {
        rawPropertyName
    }
}
