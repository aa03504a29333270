package com.dorvomex.sdk.llprivate

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.TypedValue
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dorvomex.sdk.R
import com.mapbox.mapboxsdk.geometry.LatLng
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * These venue readers expect an object under venueID; extractBooleanPropertyIfExists supplies
 * false when the flag is absent.
 */
internal fun determineHasDynamicPOIs(venueID: String, venueDataJsonObject: JsonObject): Boolean {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return venueDataJsonObjectFirstValue.extractBooleanPropertyIfExists("hasDynamicPOIs", false)
}

internal fun determineHasDynamicSecurityWaitTimePOIs(venueID: String, venueDataJsonObject: JsonObject): Boolean {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return venueDataJsonObjectFirstValue.extractBooleanPropertyIfExists("hasDynamicSecurityWaitTimePOIs", false)
}

internal fun determineVenueCenterAsLatLng(venueID: String, venueDataJsonObject: JsonObject): LatLng {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val venueCenter = venueDataJsonObjectFirstValue.getAsJsonArray("venueCenter")
    // venueCenter is read as [latitude, longitude].
    val latitude = venueCenter[0].asDouble
    val longitude = venueCenter[1].asDouble
    return LatLng(latitude, longitude)
}

internal fun determineVenueRadius(venueID: String, venueDataJsonObject: JsonObject): Int {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return venueDataJsonObjectFirstValue["venueRadius"].asInt
}

internal fun extractAirportCode(venueID: String, venueDataJsonObject: JsonObject): String {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return venueDataJsonObjectFirstValue["airportCode"].asString
}

/**
 * Follows defaultStructureId to its structure, then defaultLevelId to its level; any missing id
 * throws.
 */
internal fun determineDefaultOrdinal(venueID: String, venueDataJsonObject: JsonObject): Int {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val defaultStructureIdFromAPI = venueDataJsonObjectFirstValue["defaultStructureId"].asString
    val defaultStructure = venueDataJsonObjectFirstValue.getAsJsonObject("structures").getAsJsonObject(defaultStructureIdFromAPI)
    val defaultLevelIdFromAPI = defaultStructure["defaultLevelId"].asString
    val defaultLevel = defaultStructure.getAsJsonObject("levels").getAsJsonObject(defaultLevelIdFromAPI)
    val defaultOrdinal = defaultLevel["ordinal"].asInt
    return defaultOrdinal
}

internal fun determineQueueTypes(venueID: String, venueDataJsonObject: JsonObject): List<QueueType> {
    val queueTypes = mutableListOf<QueueType>()
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val queueTypesJSONArray = venueDataJsonObjectFirstValue["queueTypes"]
    // A missing "queueTypes" gives an empty list; inside a supported type, every subtype field is
    // required.
    if (queueTypesJSONArray != null) {
        queueTypesJSONArray.asJsonArray.forEach { queueTypeJSONElement ->
            val queueTypeJSONObject = queueTypeJSONElement.asJsonObject
            val id = queueTypeJSONObject["id"].asString
            // Unsupported queue type ids are dropped silently, along with their subtypes.
            if (SUPPORTED_QUEUE_TYPES.contains(id)) {
                val queueSubtypes = mutableListOf<QueueSubtype>()
                val subtypes = queueTypeJSONObject["subtypes"].asJsonArray
                subtypes.forEach { subtype ->
                    val subtypeJSONObject = subtype.asJsonObject
                    val subtypeId = subtypeJSONObject["id"].asString
                    val displayText = subtypeJSONObject["displayText"].asString
                    val isDefault = subtypeJSONObject["default"].asBoolean
                    val queueSubtype = QueueSubtype(subtypeId, displayText, isDefault)
                    queueSubtypes.add(queueSubtype)
                }
                val queueType = QueueType(id, queueSubtypes)
                queueTypes.add(queueType)
            }
        }
    }
    return queueTypes
}

/**
 * Fractional pixels are truncated toward zero, e.g. 1.5dp at density 3.0 gives 4px.
 */
fun dpToPx(c: Context, dp: Float) : Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.resources.displayMetrics).toInt()

internal fun deriveSecurityLanesForSecurityPOIs(pois: List<POI>, poisByID: Map<String, POI>, queueTypes: List<QueueType>) {
    val checkpoints = extractCheckpoints(pois, poisByID, queueTypes)
    pois.forEach { poi ->
        if (poi.isSecurityCheckpoint) {
            val queueProperties = poi.queueProperties
            if (queueProperties != null && queueProperties.has("primaryQueueId")) {
                // has() was checked above, but a JSON null value would still fail here.
                val primaryQueueId = queueProperties["primaryQueueId"]?.asString!!
                val primaryQueuePOI = lookupPOIById(poisByID, primaryQueueId)
                primaryQueuePOI?.let { primaryQueuePOI_ ->
                    val checkpointsForLane = checkpoints[primaryQueuePOI_]?.toMutableList()
                    if (checkpointsForLane != null) {
                        checkpointsForLane.remove(poi)
                        // Holds every checkpoint sharing this primary queue except the POI itself.
                        poi.otherSecurityLanes = checkpointsForLane
                    }
                }
                ?: logPrimaryQueueIDNotFound(poi, primaryQueueId)
            }
        }
    }
}

internal fun determineLevel(buildings: List<Building>, levelId: String): Level {
    for (building in buildings) {
        for (level in building.levels) {
            if (level.id == levelId) {
                return level
            }
        }
    }
    // Callers must pass a level id that exists in some building.
    throw IllegalStateException("Could not find Level for |${levelId}|")
}

internal fun extractBezierPathDefinition(navJsonObject: JsonObject): List<BezierDefinition>? {
    // Without "p" this returns null, not an empty list, so callers can tell absence from an empty
    // path.
    if (navJsonObject.has("p")) {
        val bezierDefinitions = mutableListOf<BezierDefinition>()
        navJsonObject.get("p").asJsonArray.forEach { p ->
            val pJsonObject = p.asJsonObject
            // Each segment needs all four points s, i, o and e.
            val s = pJsonObject["s"].asJsonArray.extractLatLngFromJsonArray()
            val i = pJsonObject["i"].asJsonArray.extractLatLngFromJsonArray()
            val o = pJsonObject["o"].asJsonArray.extractLatLngFromJsonArray()
            val e = pJsonObject["e"].asJsonArray.extractLatLngFromJsonArray()
            val bezierDefinition = BezierDefinition(s, i, o, e)
            bezierDefinitions.add(bezierDefinition)
        }
        return bezierDefinitions
    } else {
        return null
    }
}

/**
 * Returns an empty string for null input; an unparsable time throws.
 */
fun deriveTime(isoTime: String?, locale: Locale): String {
    var derivedTime = ""
    if (isoTime != null) {
        val derivedTime_: String?
        if (isoTime.equalsLastFlight()) {
            derivedTime_ = llConfig().requireApplicationContext().getString(R.string.ll_last_flight)
        } else {
            // Input is a 24-hour "H:mm" string parsed with Locale.US so digits parse the same on
            // every device, e.g. "9:05" or "21:05".
            val timeInDate = SimpleDateFormat("H:mm", Locale.US).parse(isoTime)!!
            // Re-formats for display in the caller's locale, e.g. "21:05" becomes "9:05 PM" in
            // Locale.US.
            derivedTime_ = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(timeInDate)
        }
        derivedTime = derivedTime_ ?: ""
    }
    return derivedTime
}

internal fun deriveMinuteOfHourFromTime(isoTime: String?, locale: Locale): Int {
    // Returns -1 for null or the last-flight marker, so callers must treat -1 as no minute.
    val minuteOfHour = if (isoTime != null && !isoTime.equalsLastFlight()) {
        val timeInDate = SimpleDateFormat("H:mm", Locale.US).parse(isoTime)!!
        val calendar = Calendar.getInstance(locale)
        calendar.time = timeInDate
        // For "21:05" this yields 5.
        calendar[Calendar.MINUTE]
    } else {
        -1
    }
    return minuteOfHour
}

/**
 * Result maps true to dark rules and false to light rules; both keys are always present, possibly
 * with empty maps.
 */
internal fun deriveMapBoxThemeRules(themeJsonObject: JsonObject): Map<Boolean, Map<String, Map<String, Any>>> {
    val darkThemeRules = mutableMapOf<String, Map<String, Any>>()
    val lightThemeRules = mutableMapOf<String, Map<String, Any>>()
    for ((objectName, objectPropertiesJSONElement) in themeJsonObject.entrySet()) {
        val darkRuleObjectProperties = mutableMapOf<String, Any>()
        val lightRuleObjectProperties = mutableMapOf<String, Any>()
        if (objectPropertiesJSONElement.isJsonObject) {
            val objectPropertiesJSONObject = objectPropertiesJSONElement.asJsonObject
            for ((propertyName, propertyValueJSONElement) in objectPropertiesJSONObject.entrySet()) {
                // determine whether we're parsing the dark or light theme rule ...
                val isDarkThemeRule = isDarkMapThemePropertyName(propertyName)
                // ... so that dark map theme property names can be converted to regular property names:
                val propertyName_ = if (isDarkThemeRule) {
                    convertDarkMapThemePropertyNamesToRegularPropertyNames(propertyName)
                } else {
                    propertyName
                }
                // only keep theme rules for specified THEME_ATTRIBUTES
                if (THEME_ATTRIBUTES.contains(propertyName_)) {
                    if (propertyValueJSONElement.isJsonPrimitive) {
                        val bucket = if (isDarkThemeRule) darkRuleObjectProperties else lightRuleObjectProperties
                        val whichTheme = if (isDarkThemeRule) darkThemeRules else lightThemeRules
                        val propertyValue = propertyValueJSONElement.asJsonPrimitive
                        val value = when {
                            propertyValue.isBoolean -> propertyValue.asBoolean
                            propertyValue.isNumber -> propertyValue.asNumber
                            propertyValue.isString -> propertyValue.asString
                            else -> throw IllegalArgumentException("Unhandled JsonPrimitive |${propertyValue}| while parsing to Mapbox Expression")
                        }
                        bucket[propertyName_] = value
                        // Objects with no kept primitive property get no entry in either theme.
                        whichTheme[objectName] = bucket
                    } else {
                        // Non-primitive values are skipped with a warning rather than failing the
                        // whole theme.
                        Log.w("dorvomex", "Expected map theme rule |${objectName}.${propertyName}| to have JsonPrimitive value but got |${propertyValueJSONElement}|")
                    }
                }
            }
        }
    }
    val combinedMapBoxThemeRules = mutableMapOf<Boolean, Map<String, Map<String, Any>>>()
    combinedMapBoxThemeRules[true] = darkThemeRules
    combinedMapBoxThemeRules[false] = lightThemeRules
    return combinedMapBoxThemeRules
}

internal fun extractBoundsPolygon(boundsPolygonJsonArray: JsonArray): List<LatLng> {
    val boundsPolygon = boundsPolygonJsonArray.map { point ->
        val pointJsonArray = point.asJsonArray
        val latitude = extractLatitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray)
        val longitude = extractLongitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray)
        LatLng(latitude, longitude)
    }
    return boundsPolygon
}

internal fun extractBoundingBoxOfBoundsPolygon(boundsPolygonJsonArray: JsonArray): Pair<LatLng, LatLng> {
    // Each extreme starts at the opposite end of its valid range so the first point read replaces
    // all four.
    var lowestLatitude = 90.0
    var highestLatitude = -90.0
    var lowestLongitude = 180.0
    var highestLongitude = -180.0
    // The last point is skipped because a closed polygon repeats its first point; the loop covers
    // indices 0..size-2, so an array of 0 or 1 points leaves the starting extremes untouched.
    val lastCoordinateIndex = boundsPolygonJsonArray.size() - 1 // Skip last coordinate since repeated
    for (index in 0 until lastCoordinateIndex) {
        val pointJsonArray = boundsPolygonJsonArray[index].asJsonArray
        val latitude = extractLatitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray)
        val longitude = extractLongitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray)
        if (latitude > highestLatitude) {
            highestLatitude = latitude
        }
        if (latitude < lowestLatitude) {
            lowestLatitude = latitude
        }
        if (longitude < lowestLongitude) {
            lowestLongitude = longitude
        }
        if (longitude > highestLongitude) {
            highestLongitude = longitude
        }
    }
    // Returns (north-west, south-east) corners: e.g. points (10,20),(12,25) give (12,20) and
    // (10,25).
    return Pair(LatLng(highestLatitude, lowestLongitude), LatLng(lowestLatitude, highestLongitude))
}

internal fun extractBuildings(venueID: String, venueDataJsonObject: JsonObject): List<Building> {
    val buildings = mutableListOf<Building>()
    val venueDataJSONObjectForVenueFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val structuresJsonObject = venueDataJSONObjectForVenueFirstValue.getAsJsonObject("structures")
    for (structureId in structuresJsonObject.keySet()) {
        val levels = mutableListOf<Level>()
        // Structures rejected by isNotGlobalStructure never become buildings.
        if (isNotGlobalStructure(structureId)) {
            val thisBuildingJsonObject = structuresJsonObject[structureId].asJsonObject
            val buildingShortCode = thisBuildingJsonObject["name"].asString
            val defaultLevelId = thisBuildingJsonObject["defaultLevelId"].asString
            var defaultLevel: Level? = null
            val levelsJsonObject = thisBuildingJsonObject["levels"].asJsonObject
            for (levelId in levelsJsonObject.keySet()) {
                val ordinal = levelsJsonObject[levelId].asJsonObject["ordinal"].asInt
                val name = levelsJsonObject[levelId].asJsonObject["name"].asString
                val details = levelsJsonObject[levelId].asJsonObject["details"].asString
                val level = Level(levelId, ordinal, name, details)
                levels.add(level)
                // Matches the level's own "id" field, not its key, against defaultLevelId; a
                // building with no match throws below.
                if (levelsJsonObject[levelId].asJsonObject["id"].asString == defaultLevelId) {
                    defaultLevel = level
                }
            }
            if (defaultLevel == null) {
                throw b.e.e.k_2("Could not determine defaultLevel for |${structureId}|")
            }
            val orderedLevels = orderLevels(levels)
            val boundsPolygonJsonArray = thisBuildingJsonObject["boundsPolygon"].asJsonArray
            val centerOfBoundsPolygon = extractCenterOfBoundsPolygon(boundsPolygonJsonArray)
            val boundingBox = extractBoundingBoxOfBoundsPolygon(boundsPolygonJsonArray)
            val boundsPolygon = extractBoundsPolygon(boundsPolygonJsonArray)
            val building = Building(
                structureId,
                buildingShortCode,
                orderedLevels,
                defaultLevel,
                centerOfBoundsPolygon,
                boundingBox,
                boundsPolygon
            )
            buildings.add(building)
            // Back-links are set after the Building exists, since each Level needs the finished
            // object.
            for (level in building.levels) {
                level.building = building
            }
        }
    }
    // Order comes from orderBuildings, not from the key order of "structures".
    return orderBuildings(buildings, venueDataJsonObject.getAsJsonObject(venueID))
}

internal fun extractCategoryBitmapsFromSpriteSheet(spriteSheetPNGFile: File, spriteSheetJSONFile: File): Map<String, Bitmap> {
    return extractCategoryBitmapsFromSpriteSheet(spriteSheetJSONFile.loadJSONStringFromFile(), loadBitmapDrawableFromFile(spriteSheetPNGFile))
}
