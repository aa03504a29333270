/*
 * Converts downloaded venue JSON (the venue list, venue data, POIs, navigation graph, map style,
 * map theme and UI theme) into the SDK's models and Mapbox inputs, and writes a few models back
 * out as strings. Parsing builds on itself: buildings and their levels come first, POIs and nav
 * nodes then resolve their floor ids against those levels, and nav edges resolve their endpoints
 * and labelled POIs through id indexes of the nodes and POIs. On the map side, theme rules are
 * split into dark and light sets keyed by feature category and copied onto GeoJSON features. The
 * style JSON has its glyphs, sprite, layer sources and background color rewritten and its sources
 * section removed before use. The file holds no state of its own; several functions mutate the
 * POIs, levels, features or JSON objects passed in, and some read llConfig or an LLState.
 */
package com.dorvomex.sdk.llprivate

import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dorvomex.sdk.llprotected.LLBeaconRegionEntry
import com.dorvomex.sdk.llpublic.LLBuilding
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.dorvomex.sdk.llpublic.LLVenueList
import com.dorvomex.sdk.llpublic.LLVenueListEntry
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.geometry.LatLng
import org.json.JSONException
import org.json.JSONObject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import android.graphics.Color
import com.google.gson.JsonElement
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llpublic.LLNavAccessibilityType
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import java.text.SimpleDateFormat
import java.util.Calendar
import android.content.Context
import android.graphics.Bitmap
import android.util.TypedValue
import com.google.gson.JsonArray
import java.io.File
import java.text.DateFormat
import android.graphics.drawable.BitmapDrawable
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.dorvomex.sdk.llpublic.LLLatLng
import com.dorvomex.sdk.llpublic.LLLevel
import org.json.JSONArray
import android.graphics.Typeface
import android.location.Location
import android.os.Build
import com.dorvomex.sdk.llpublic.LLNavigationPoint
import com.dorvomex.sdk.llpublic.LLNavigationPointForCurrentLocation
import com.dorvomex.sdk.llpublic.LLNavigationPointForPOI
import com.dorvomex.sdk.llpublic.LLNavigationPointForPosition
import java.text.ParseException
import java.util.TimeZone
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.switchCase
import com.dorvomex.sdk.llprivate.ConstantsKt.*



fun cleanUpWorkOrderStatementString(workOrderStatement: String) : String {
    // Rebuilds a work-order hours statement as one slot per entry of
    // WEEKDAY_2_LETTER_ABBREVIATIONS, joined with "; ". Only lines holding a digit are read. Each
    // such line must contain a space: the text before the first space is taken as the day part and
    // everything after it as the hours. Every abbreviation that occurs as a substring of the day
    // part gets those hours, and a later line overwrites an earlier one for the same slot.
    val openHoursTextWithNewLines = workOrderStatement.split("\n")
    val openHoursTextWithNewLinesButJustNumbers = openHoursTextWithNewLines.filter { "\\d".toRegex().containsMatchIn(it) }

    // One nullable slot per abbreviation, in list order; a slot that no line fills stays null, and
    // joinToString renders it as the text "null".
    val rawHoursList = WEEKDAY_2_LETTER_ABBREVIATIONS.map{null as String?}.toMutableList()

    openHoursTextWithNewLinesButJustNumbers.forEach {
        val dayRangeToRemove = it.subSequence(0, it.indexOf(" "))
        //TODO: custom function
        val dayRange = WEEKDAY_2_LETTER_ABBREVIATIONS.filter { weekdayAbbreviation ->
            (weekdayAbbreviation in dayRangeToRemove)
        }
        // indexOf maps each matched abbreviation back to its slot; the filter walks the list in
        // order, so the slots come out in ascending order.
        val indicesToRemove = dayRange.map { day -> WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(day) }

        indicesToRemove.forEach{ index ->
            rawHoursList[index] = it.subSequence(it.indexOf(" ")+1, it.length).toString()
        }
    }

    return rawHoursList.joinToString("; ")
}

/**
 * Returns the box area in squared degrees, the product of the latitude span and the longitude
 * span, not a surface area in metres. For example, corners (10, 20) and (12, 25) give 2 × 5 = 10.
 * isBoundingBox1BiggerThanBoundingBox2 compares two boxes with it.
 */
fun boundingBoxArea(boundingBox: Pair<LatLng, LatLng>): Double {
    val latitudeSpan = Math.abs(boundingBox.first.latitude - boundingBox.second.latitude)
    return Math.abs(boundingBox.first.longitude - boundingBox.second.longitude) * latitudeSpan
}

/**
 * Parses a semicolon-separated hours string into one clause list per weekday slot. Each segment is
 * lowercased with the given locale, trimmed, and must match the whole pattern; otherwise it is
 * logged and skipped. A matched segment may name a single day or a wrapping range, and it adds one
 * OperatingHoursClause to every day it covers, so a day named by two segments gets two clauses.
 */
fun deriveWeeklyOperatingHours(
    rawHours: String,
    locale: Locale
): WeeklyOperatingHours {

    // The lists are indexed like WEEKDAY_2_LETTER_ABBREVIATIONS, so a day's position in that list
    // is its slot here.
    val weeklyOperatingHoursList = (0 until WEEKDAY_2_LETTER_ABBREVIATIONS.size).map{ ArrayList<OperatingHoursClause>() }

    rawHours.split(";").forEach { possiblySomeData ->

        val pattern = Regex("(su|mo|tu|we|th|fr|sa)-?(su|mo|tu|we|th|fr|sa)?\\s*(\\d+:\\d+)?-?((\\d+:\\d+)|lastflight)?")
        val matchResult = pattern.matchEntire(possiblySomeData.lowercase(locale).trim())

        if (matchResult != null) {
            val groupValues = matchResult.groupValues

            val rawStartDay = groupValues[1]
            // Optional groups that did not match come back as empty strings, so nullIfBlank turns
            // them into null, which the time helpers read as "no time".
            val rawEndDay = nullIfBlank(groupValues[2])
            val rawOpen = nullIfBlank(groupValues[3])
            val rawClose = nullIfBlank(groupValues[4])

            val daysOfWeekList = convertDayRangeToDayList(rawStartDay, rawEndDay)

            daysOfWeekList.forEach {
                val operatingHoursClause = extractOperatingHoursClause(it, rawOpen, rawClose, locale)
                val weeklyOperatingHoursIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(it)
                weeklyOperatingHoursList[weeklyOperatingHoursIndex].add(operatingHoursClause)
            }
        } else {
            Log.w("mapsdk", "Could not parse rawHours |" + possiblySomeData + "|")
        }
    }

    return WeeklyOperatingHours(weeklyOperatingHoursList)
}

/**
 * Expands a day range into the abbreviations it covers, inclusive at both ends, walking forward
 * and wrapping past the end of WEEKDAY_2_LETTER_ABBREVIATIONS. A missing end day means a single
 * day. The indices come from indexOf, so both names must be entries of that list.
 */
fun convertDayRangeToDayList(
    rawStartDay: String,
    rawEndDay: String?
): List<String> {

    val startIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(rawStartDay)
    val endIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(rawEndDay ?: rawStartDay)

    val modulus = WEEKDAY_2_LETTER_ABBREVIATIONS.size

    // When the start comes after the end, the range wraps: the end is shifted up by the list size
    // and every index is taken modulo that size. With seven entries, start index 5 and end index 1
    // give 5..8, which maps to slots 5, 6, 0, 1. A start equal to the end gives just that one
    // slot.
    val daysOfWeekList = if (startIndex <= endIndex) {
        (startIndex..endIndex).map{index -> WEEKDAY_2_LETTER_ABBREVIATIONS[index % modulus]}
    } else {
        (startIndex..endIndex+modulus).map{index -> WEEKDAY_2_LETTER_ABBREVIATIONS[index % modulus]}
    }
    return daysOfWeekList
}


/**
 * Maps null, empty and whitespace-only strings to null and returns any other string unchanged,
 * e.g. " " → null and "9:00" → "9:00".
 */
fun nullIfBlank(s: String?): String? = if (s.isNullOrBlank()) null else s

/**
 * Upper-cases only the first character and keeps the rest as given, e.g. "monday" → "Monday". The
 * input must be non-empty, because index 0 is read.
 */
private fun convertDayElementToDay(dayElement: String) : String {

    val capitalizedDay = Character.toUpperCase(dayElement[0]) + dayElement.substring(1)

    return capitalizedDay
}


/**
 * Reads the optional "amenities" array as plain strings in array order. A POI without the key gets
 * an empty list, and each element must be a JSON primitive for asString to succeed.
 */
fun extractAmenities(poiJsonObject: JsonObject): List<String> {

    val amenities = if (poiJsonObject.has("amenities")) {
        val amenitiesJSONArray = poiJsonObject.get("amenities").asJsonArray
        val amenities2 = amenitiesJSONArray.map {
            val amenityJSONObject = it.asString
            amenityJSONObject
        }
        amenities2

    } else {
        emptyList<String>()
    }

    return amenities
}

/**
 * Collects the "name" of every object in the POI's "keywords" array whose boolean flag
 * keyForInclusionTest equals output, keeping array order. The same keyword list yields three
 * views: user-searchable tags (isUserSearchable true), programmatic search tags (isUserSearchable
 * false) and display tags (isDisplayed true). Each keyword object is expected to carry the tested
 * flag and a name.
 */
fun extractTagTypeIfExist(
    poiJsonObject: JsonObject,
    keyForInclusionTest: String,
    output: Boolean
): List<String> {

    val tags = if (poiJsonObject.has("keywords")) {
        val keywordsJSONArray = poiJsonObject.get("keywords").asJsonArray
        val tags2 = keywordsJSONArray.mapNotNull {
            val keywordJSONObject = it.asJsonObject
            if (output == keywordJSONObject.get(keyForInclusionTest).asBoolean) {
                val keyword = keywordJSONObject.get("name").asString
                keyword
            } else {
                null
            }
        }
        tags2

    } else {
        emptyList<String>()
    }

    return tags
}

/**
 * Returns the value at key as a string, or null when the key is absent; a value that is present
 * must be a primitive.
 */
fun extractObjectStringProperty(poiJsonObject: JsonObject, key: String): String? {
    return if (poiJsonObject.has(key)) {
        poiJsonObject.get(key).asString
    } else {
        null
    }
}





/**
 * Turns version entries into venue file names. A leading "assetVersionComparison" is stripped from
 * the component name, and the version must have at least three dot-separated parts. The file name
 * becomes name_vA.B.C.json, e.g. ("assetVersionComparisonnav", "3.1.7") → ("nav",
 * "nav_v3.1.7.json"). A component named mapbox, in any letter case, also embeds the value of the
 * "source" entry of additionalEntries, which must occur exactly once. The additional entries come
 * first in the result, followed by one pair per distinct component name, where a repeated name
 * keeps its last file.
 */
private fun assemblelateMicroversionForEachVenueComponent(
    simplifiedDataVersion: List<Pair<String, String>>,
    additionalEntries: List<Pair<String, String>>
) : List<Pair<String, String>> {

    val entries = simplifiedDataVersion.map { dataVersionEntry ->

        val assetVersionComparisonPrefix = "assetVersionComparison"
        val venueComponentName = if (!dataVersionEntry.first.startsWith(assetVersionComparisonPrefix)) {
            dataVersionEntry.first
        } else {
            dataVersionEntry.first.substringAfter(assetVersionComparisonPrefix)
        }

        val versionNumber = dataVersionEntry.second.split(".").get(0)
        val microversionNoise = dataVersionEntry.second.split(".").get(1)
        val microVersion = dataVersionEntry.second.split(".").get(2)

        // more noise
        val componentWithMicroversion = "v"+versionNumber+"."+microversionNoise+"."+microVersion

        val formattedComponent = if (venueComponentName.lowercase() == "mapbox") {
            val source = additionalEntries.filter{it.first == "source"}.single().second
            "${venueComponentName}_${source}_${componentWithMicroversion}.json"
        } else {
            "${venueComponentName}_${componentWithMicroversion}.json"
        }

        venueComponentName to formattedComponent
    }.toMap()

    val assetVersionComparisonEntries = entries.toMap()

    val venueFiles = additionalEntries.plus(assetVersionComparisonEntries.toList())
    return venueFiles
}

/**
 * Fills in "source" for a layer that lacks one, using substituteSourceLayer keyed by the layer's
 * id, and returns the same object, now mutated. A layer that already has a source is returned
 * unchanged; a layer with neither a source nor an id fails with JSONException.
 */
@Throws(JSONException::class)
fun addSourceToLayerIfMissing(layerJSONObject: JSONObject): JSONObject? {
    if (!layerJSONObject.has("source")) {
        val hasID = layerJSONObject.has("id")
        if (hasID) {
            val layerID = layerJSONObject.getString("id")
            layerJSONObject.put("source", substituteSourceLayer(layerJSONObject, layerID))
        } else {
            throw JSONException("Missing key |id| in |" + layerJSONObject + "|")
        }
    }
    return layerJSONObject
}

/**
 * Keeps the results on exactly the given level, in input order; a null result list gives an empty
 * list rather than null.
 */
internal fun getSearchResultPOIsForLevel(
    searchResultPOIs: List<POI>?,
    level: Level
): List<POI> =
    searchResultPOIs?.filter {
        it.level == level
    } ?: listOf()

/**
 * Counts results per level. Levels without any result are absent from the map rather than mapped
 * to zero, and a null input gives null.
 */
internal fun calculateResultCountByLevel(searchResultPOIs: List<POI>?): Map<Level, Int>? =
    searchResultPOIs?.groupingBy { it.level }?.eachCount()


/**
 * Approximates the radius as half of distanceInMeters between the two corners of the bounding box,
 * that is half its diagonal, truncated toward zero by toInt.
 */
internal fun buildingRadiusApproximation(building: Building): Int {
    val radius = (distanceInMeters(building.boundingBox.first, building.boundingBox.second) / 2).toInt()
    return radius
}

internal fun buildingsToLLBuildings(buildings: List<Building>): List<LLBuilding> {
    val llBuildings = buildings.map{ building -> LLBuilding(building)}
    return llBuildings
}


/**
 * Parses the venue list JSON, an object keyed by venue ID, into an LLVenueList. The key, not any
 * field inside the entry, becomes the entry's id. airportCode, assetVersion, locale, name and
 * files are required. beaconRegions and positioningSupported may be absent, and the two
 * dynamic-POI flags default to false. A venue whose files are not in the 3.0 format is left out
 * with a warning instead of failing the whole list.
 */
fun venueListJSONtoObj(
    json: String
): LLVenueList {

    val llVenueList = LLVenueList()

    val venueListJsonObject = JsonParser.parseString(json).asJsonObject

    venueListJsonObject.keySet().forEach {
        val venueId: String = it
        val venueJsonObject = venueListJsonObject[venueId].asJsonObject

        val airportCode = venueJsonObject["airportCode"].asString

        val assetVersion = venueJsonObject["assetVersion"].asString

        // Each beacon region object contributes only its "uuid"; a missing array gives an empty
        // list.
        val beaconRegions = if (venueJsonObject.has("beaconRegions")) {
            val bluetoothVendors = venueJsonObject["beaconRegions"].asJsonArray
            val bluetoothUUIDs = bluetoothVendors.map {
                val uuid = it.asJsonObject["uuid"].asString
                val llBeaconRegionEntry = LLBeaconRegionEntry(uuid)
                llBeaconRegionEntry
            }
            bluetoothUUIDs
        } else {
            listOf()
        }

        val hasDynamicPOIs = extractBooleanPropertyIfExists(venueJsonObject, "hasDynamicPOIs", false)
        val hasDynamicSecurityWaitTimePOIs = extractBooleanPropertyIfExists(venueJsonObject, "hasDynamicSecurityWaitTimePOIs", false)

        val locale = venueJsonObject["locale"].asString

        val name = venueJsonObject["name"].asString

        val positioningSupported = extractJsonPropertyAsStringListIfExists(venueJsonObject, "positioningSupported")

        val llVenueFiles = extractLLVenueFilesFromVenueListEntryJsonObject(venueJsonObject)

        if (llVenueFiles != null) {
            val llVenueListEntry = LLVenueListEntry(airportCode = airportCode, assetVersion = assetVersion, beaconRegions = beaconRegions, hasDynamicPOIs = hasDynamicPOIs, hasDynamicSecurityWaitTimePOIs = hasDynamicSecurityWaitTimePOIs, id = venueId, locale = locale, name = name, positioningSupported = positioningSupported, files = llVenueFiles)
            llVenueList[venueId] = llVenueListEntry
        } else {
            warnAboutSkippingVenueIDDueToMissingDate3Point0Format(venueId)
        }
    }
    return llVenueList
}


/**
 * Builds one point feature per building of the loaded venue, placed at the building's center and
 * labelled with its name, then themes them; llState.venue must be set. Every label carries the
 * category "dynamicLabel", so applyMapTheme styles all of them with that category's rules.
 */
internal fun createFeatureCollectionForStructureLabels(llState: LLState): FeatureCollection {
    // Produce dynamic labels in-app for buildings
    val buildings = llState.venue!!.buildings

    var buildingFeatures = listOf<Feature>()

    buildings.forEach{ building ->
        val point = createPointGeometryFromLatLng(building.center)
        val propertiesJSONObject = com.google.gson.JsonObject()
        propertiesJSONObject.addProperty("id", building.id)
        propertiesJSONObject.addProperty("subid", building.id + "a")
        propertiesJSONObject.addProperty("dynamicLabel", "building")
        propertiesJSONObject.addProperty("text", building.name)
        propertiesJSONObject.addProperty("category", "dynamicLabel")
        propertiesJSONObject.addProperty("buildingIdToShow", building.id)

        val feature = Feature.fromGeometry(point, propertiesJSONObject)

        buildingFeatures += feature
    }

    val featureCollectionForStructureLabels = FeatureCollection.fromFeatures(buildingFeatures)
    return applyMapTheme(llState, featureCollectionForStructureLabels)
}


/**
 * Copies theme rule properties onto each feature whose "category" has a rule entry in the current
 * mode's rule set, which is chosen by llConfig().darkMode. The features are mutated in place and
 * collected into a new FeatureCollection. Features without a category, or without a matching rule,
 * pass through unchanged. The input collection must have a feature list.
 */
internal fun applyMapTheme(llState: LLState, rawFeatureCollection: FeatureCollection): FeatureCollection {

    // apply theme properties to features based on their category
    val setOfKeyValuePairs = llState.mapBoxThemeRules!!.getValue(llConfig().darkMode).entries
    val mapBoxThemeRules = setOfKeyValuePairs.associate{ entry -> entry.key to entry.value }

    val updatedFeatures = rawFeatureCollection.features()!!.map{ feature ->
        val category = feature.getStringProperty("category")
        if (category != null) {
            val entry = mapBoxThemeRules[category]

            if (entry != null) {
                val keysAndValueList = entry.keys
                keysAndValueList.onEach { key ->
                    val value = entry.getValue(key)
                    // A blank string rule never overwrites a value the feature already has, but it
                    // is still added when the feature lacks the key. For example, a rule text = ""
                    // leaves a feature's existing "text" intact.
                    if (value is String && value.isBlank() && feature.hasProperty(key)) {
                        // Don't override
                    } else {
                        addOrReplaceFeatureProperty(feature, key, value)
                    }
                }
            }
        }
        feature
    }

    val featureCollection = FeatureCollection.fromFeatures(updatedFeatures)

    return featureCollection
}

/**
 * Writes value under key with the Feature setter that matches its runtime type; the underlying
 * Gson object replaces any earlier value for the key. Only Number, String and Boolean are
 * accepted, which are exactly the types deriveMapBoxThemeRules puts into rules. Anything else,
 * null included, throws IllegalArgumentException.
 */
private fun addOrReplaceFeatureProperty(feature: Feature, key: String, value: Any?) {
    when (value) {
        is Number -> {
            feature.addNumberProperty(key, value)
        }
        is String -> {
            feature.addStringProperty(key, value)
        }
        is Boolean -> {
            feature.addBooleanProperty(key, value)
        }
        else -> {
            throw IllegalArgumentException("Can't apply map theme for unhandled type |$value|")
        }
    }
}

/**
 * Parses the GeoJSON text, which must be a FeatureCollection, and themes it in the same way as the
 * object overload.
 */
internal fun applyMapTheme(llState: LLState, rawGeoJsonString: String): FeatureCollection {

    val featureCollection = FeatureCollection.fromJson(rawGeoJsonString)

    return applyMapTheme(llState, featureCollection)
}

/**
 * Keeps matches scoring at least minimumIndex, inclusive, and hands their referent strings to
 * toUniqueList. For example, with minimumIndex 80, scores of 92 and 80 pass and 79 is dropped.
 */
internal fun extractUniqueStringsFromStringMatches(matches: List<me.xdrop.fuzzywuzzy.model.BoundExtractedResult<String>>, minimumIndex: Int): List<String> {
    val satisfyingStringMatches = matches.filter{ it.score >=  minimumIndex }
    return toUniqueList(satisfyingStringMatches.map{ it.referent })
}

/**
 * Turns a path into the sequence of nodes it visits: the first edge's origin followed by each
 * edge's destination, so n edges give n + 1 nodes, e.g. A→B, B→C gives [A, B, C]. An empty path
 * gives an empty list, and a path that isPathFromOriginToDestination rejects throws
 * IllegalArgumentException.
 */
internal fun navPathToNavNodeList(navPath: NavPath): List<NavNode> {
    val navNodeList = if (navPath.navEdges.isEmpty()) {
        listOf()
    } else {
        if (!isPathFromOriginToDestination(
                navPath.navEdges,
                navPath.navEdges.first().originNavNode,
                navPath.navEdges.last().destinationNavNode
            )
        ) {
            throw IllegalArgumentException("Expected contiguous path but got |" + navPath.navEdges + "|")
        } else {
            navPath.navEdges.fold(
                listOf(navPath.navEdges.first().originNavNode),
                { acc: List<NavNode>, navEdge : NavEdge -> acc + navEdge.destinationNavNode })
        }
    }
    return navNodeList
}

/**
 * Resolves string ids from the public API into the venue's QueueType and QueueSubtype objects. It
 * keeps the input's key order and, within each list, the id order and any duplicates. An unknown
 * type id or subtype id throws IllegalArgumentException naming the candidates, so either every id
 * resolves or nothing is returned.
 */
internal fun convertExternalSelectedQueueSubtypesToInternal(
    selectedQueueSubtypes: Map<String, List<String>>,
    queueTypes: List<QueueType>
): Map<QueueType, List<QueueSubtype>> {
    val selectedQueueSubtypesPairs = selectedQueueSubtypes.entries.map {

        val queueType = queueTypes.firstOrNull { queueType ->
            it.key == queueType.id
        }
                ?: throw IllegalArgumentException("No queueType exists for |${it.key}| in queueTypes |$queueTypes|")

        val queueSubtypeIds = it.value
        val queueSubtypes = queueSubtypeIds.map allQueueSubtypeIds@ { queueSubtypeId ->

            val queueSubtype = queueType.queueSubtypes.firstOrNull { queueSubtype ->
                queueSubtypeId == queueSubtype.id
            }
                    ?: throw IllegalArgumentException("No queueSubtype exists for |$queueSubtypeId| in queueSubtypes |" + queueType.queueSubtypes + "|")

            return@allQueueSubtypeIds queueSubtype
        }.toList()

        queueType to queueSubtypes
    }.toList()

    return selectedQueueSubtypesPairs.toMap()
}

/**
 * Builds an order-independent key for a selection. Each entry becomes its map-entry text,
 * "type=[subtype ids]" using the type's toString, wrapped in pipes; these strings are sorted and
 * concatenated. Sorting makes the order of map entries irrelevant. toSet keeps each list's own
 * order and drops repeats, so [a, a, b] and [a, b] match but [b, a] differs.
 */
internal fun selectedQueueSubtypesObjToJSON(selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>): String {
    val selectedQueueSubtypeIDs = selectedQueueSubtypes.mapValues{ it.value.map{ queueSubtype -> queueSubtype.id }.toSet() }.map{ "|"+it+"|" }.sorted().joinToString("")
    return selectedQueueSubtypeIDs
}

/**
 * Cache key for filtered nav edges, shaped "|<selection>||<accessibility type>|". Two calls yield
 * the same key only when their sorted selection strings and their accessibility types' text match.
 */
internal fun calculateCacheKeyForNavEdgesFiltered(
    selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>,
    accessibilityType: NavAccessibilityType
): String {

    return "|" + selectedQueueSubtypesObjToJSON(selectedQueueSubtypes) + "||" + accessibilityType.toString() + "|"
}

// Read-only entry; setValue is not supported
internal fun constructQueueTypeAndQueueSubtype(
    queueType: QueueType,
    queueSubtype: QueueSubtype
): Map.Entry<QueueType, QueueSubtype> = object : Map.Entry<QueueType, QueueSubtype> {
    // The anonymous object does not override equals or hashCode, so two entries built from the
    // same pair compare unequal; compare key and value instead.
    override val key: QueueType
        get() = queueType
    override val value: QueueSubtype
        get() = queueSubtype
}

// These are public API

fun convertNavEdgeToLineStringFeature(navEdge: NavEdge, newFormatNeeded: Boolean) : Feature {
    // Builds the edge's line from the origin, then the sampled Bezier points when the edge has a
    // curve definition, then the destination; without a definition the line is the straight
    // segment between the two nodes. newFormatNeeded is passed as
    // makeFeaturePropertiesForNavEdge's pathHasAlternatives, so true gives a per-type category and
    // false gives "nav.alternative".
    val coordinateLatLngsList = ArrayList<Point>()
    val latLng = navEdge.originNavNode.latLng
    // Point.fromLngLat takes longitude first, the reverse of LatLng's argument order.
    val originPoint: Point = Point.fromLngLat(latLng.longitude, latLng.latitude)
    coordinateLatLngsList.add(originPoint)
    if (navEdge.bezierPathDefinition != null) {
        val coordinateBetweenLatLngs: List<Point> = convertBezierPathDefinitionToPoints(navEdge.bezierPathDefinition)
        coordinateLatLngsList.addAll(coordinateBetweenLatLngs)
    }
    val destinationLatLng = navEdge.destinationNavNode.latLng
    val destinationPoint2: Point = Point.fromLngLat(destinationLatLng.longitude, destinationLatLng.latitude)
    coordinateLatLngsList.add(destinationPoint2)
    return Feature.fromGeometry(LineString.fromLngLats(coordinateLatLngsList), makeFeaturePropertiesForNavEdge(navEdge, newFormatNeeded))
}

/**
 * A one-to-one mapping of the public accessibility enum onto the internal one. The when is
 * exhaustive, so any new public value must be mapped here before the code compiles.
 */
fun convertExternalAccessibilityTypeToInternal(accessibilityType: LLNavAccessibilityType) : NavAccessibilityType {
    return when(accessibilityType) {
        LLNavAccessibilityType.Accessible -> NavAccessibilityType.Accessible
        LLNavAccessibilityType.Direct -> NavAccessibilityType.Direct
    }
}

/**
 * Flattens each cubic Bezier definition into points for a LineString. For each definition it
 * appends the start, the start again, 40 samples at t = 1/40, 2/40 … 1 (the last sample equals the
 * end) and then the end. Each definition therefore contributes 43 points, and consecutive
 * definitions are simply concatenated.
 */
fun convertBezierPathDefinitionToPoints(bezierPathDefinition: List<BezierDefinition>) : List<Point> {
    val coordinateBetweenLatLngsList = ArrayList<Point>()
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
        // Forty segments fix the curve's resolution; raising the number adds points to every
        // curved nav edge.
        val segmentsOnCurve = 40
        var segmentCount = 1
        while (segmentCount <= segmentsOnCurve) {
            // point on the cubic Bezier curve at parameter t
            val t: Double = segmentCount / segmentsOnCurve.toDouble()
            // These are the cubic Bezier weights (1−t)³, 3(1−t)²t, 3(1−t)t² and t³, applied to the
            // start, in, out and end points, with longitude and latitude interpolated separately.
            // At t = 0.5 the weights are 0.125, 0.375, 0.375 and 0.125.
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

/**
 * Themes the stored background collection. llState.mapboxFeatureCollectionForBackground must be
 * loaded first, or the !! throws.
 */
fun createFeatureCollectionForBackground(llState: LLState) : FeatureCollection {
    val mapboxFeatureCollectionForBackground = llState.mapboxFeatureCollectionForBackground
    return applyMapTheme(llState, mapboxFeatureCollectionForBackground!!)
}

/**
 * Frames the camera on the bounds of all the given points, with padding of 100 on the left and
 * right, 180 on top and 380 at the bottom. The paddings are passed to
 * CameraUpdateFactory.newLatLngBounds in its left, top, right, bottom order.
 */
fun createCameraUpdateFromLatLngs(latLngs: List<LatLng>) : CameraUpdate {
    val bounds = LatLngBounds.Builder()
            .includes(latLngs)
            .build()
    val paddingLeft = 100
    val paddingRight = 100
    val paddingTop = 180
    val paddingBottom = 380
    val cameraUpdate: CameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingLeft, paddingTop, paddingRight, paddingBottom)
    return cameraUpdate
}

/**
 * Picks the SecurityLane queue type and its general subtype as the fallback selection. A missing
 * SecurityLane type fails the require with IllegalArgumentException, and a missing general subtype
 * fails the !! with NullPointerException.
 */
fun defaultQueueTypeAndQueueSubtype(queueTypes: List<QueueType>): Map.Entry<QueueType, QueueSubtype> {
    val queueType: QueueType? = queueTypeTypeSecurityLane(queueTypes)
    require(queueType != null) { "Could not find Queue Type type |SecurityLane| in $queueTypes" }
    val securityLaneGeneralQueueType: QueueSubtype? = queueTypeTypeSecurityLaneGeneral(queueTypes)
    return constructQueueTypeAndQueueSubtype(queueType, securityLaneGeneralQueueType!!)
}


/**
 * Turns a two-letter day into the full localized weekday name. The code is mapped to a
 * three-letter English name, parsed with the US "EE" pattern into a date falling on that weekday,
 * then formatted with "EEEE" in the target locale. For example, a code mapped to "Mon" gives
 * "Monday" in Locale.US and "lundi" in Locale.FRENCH. An unmapped code throws from getValue.
 */
fun deriveDayNameFromAbbreviation(twoLetterDayAbbreviation: String, locale: Locale) : String {
    val simpleDateFormatDay3LetterUS = SimpleDateFormat("EE", Locale.US)
    val dayOfWeekDate3LetterUS: String = WEEKDAY_2_LETTER_ABBREVIATION_TO_3_LETTER.getValue(twoLetterDayAbbreviation)
    val thisDayOfMonthDate = simpleDateFormatDay3LetterUS.parse(dayOfWeekDate3LetterUS)!!
    val simpleDateFormatDayFullText = SimpleDateFormat("EEEE", locale)
    val dayOfWeekFullText = simpleDateFormatDayFullText.format(thisDayOfMonthDate)
    return dayOfWeekFullText
}

/**
 * Returns the hour, 0 to 23, from an "H:mm" time, or -1 for a missing time or the last-flight
 * marker, e.g. "9:30" → 9 and "17:05" → 17. Parsing and reading both use the default time zone, so
 * the hour comes back as written.
 */
fun deriveHourOfDayFromTime(openHour: String?, locale: Locale) : Int {
    return if( openHour==null || equalsLastFlight(openHour) ) {
        -1
    } else {
        val openHourFormatter = SimpleDateFormat("H:mm", Locale.US)
        val date = openHourFormatter.parse(openHour)!!
        val calendar = Calendar.getInstance(locale)
        calendar.time = date
        calendar.get(Calendar.HOUR_OF_DAY)
    }
}

/**
 * Collects selection rules from the style's layers. Each property listed under a layer's
 * metadata.selection gets a rule holding the layer's current paint or layout value as the default,
 * plus its "selected" and "notSelected" values, each parsed into a Mapbox expression. A selection
 * entry looks like {"icon-size": {"selected": 1.5, "notSelected": 1}}. Rules are grouped into a
 * set per layer id; layers without metadata or selection add nothing, and a repeated layer id adds
 * to the same set.
 */
fun deriveMapBoxLayerPropertySelectionRules(mapboxStyle: JsonObject): Map<String, Set<MapboxLayerPropertySelectionRule>> {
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
    // Only the two string properties are set. The point carries no "category", so applyMapTheme
    // would leave it unchanged.
    val feature = Feature.fromGeometry(Point.fromLngLat(marker.position.longitude, marker.position.latitude))
    feature.addStringProperty("custom-marker-id", marker.id)
    feature.addStringProperty("custom-marker-image", imageID)
    return feature
}

/**
 * Assembles every feature for a route in a fixed order: a start badge at originNavNode, one line
 * per edge, one security badge per run of checkpoint edges, the portal badges, then an end badge
 * at the last edge's destination. The start badge is added even for an empty path, which then gets
 * no end badge.
 */
fun convertEdgesToFeatureCollection(originNavNode: NavNode, shortestPath: NavPath, newFormatNeeded: Boolean): List<Feature> {
    val featureList = mutableListOf<Feature>()
    featureList.add(createFeatureForBadge(originNavNode, "wayfinding.start"))
    for (navEdge in shortestPath.navEdges) {
        val lineStringFeature = convertNavEdgeToLineStringFeature(navEdge, newFormatNeeded)
        featureList.add(lineStringFeature)
    }
    featureList.addAll(createFeatureForBadgeForSecurityCheckpoints(shortestPath.navEdges))
    featureList.addAll(createFeaturesForPortalSegments(shortestPath.navEdges))
    val endNavNode = shortestPath.navEdges.lastOrNull()?.destinationNavNode
    endNavNode?.let {
        val endFeature = createFeatureForBadge(endNavNode, "wayfinding.end")
        featureList.add(endFeature)
    }
    return featureList
}

/**
 * Places a badge at the node's position, tagged with its level's ordinal so that per-floor
 * filtering can pick it.
 */
fun createFeatureForBadge(navNode: NavNode, badgeProperty: String) : Feature {
    return createFeatureForBadge(navNode.latLng, navNode.level.ordinal, badgeProperty)
}

/**
 * Adds badges for edges that are neither Ground nor SecurityCheckpoint, named "wayfinding." plus
 * the lowercased type name, e.g. an Elevator edge gives "wayfinding.elevator". A badge goes at the
 * edge's origin and at its destination, except where that node is the path's overall start or end,
 * which already carry the start and end badges.
 */
fun createFeaturesForPortalSegments(navEdges: List<NavEdge>) : List<Feature> {
    val portalSegmentFeatures = mutableListOf<Feature>()
    for (navEdge in navEdges) {
        if (navEdge.navEdgeType != NavEdgeType.Ground
                && navEdge.navEdgeType != NavEdgeType.SecurityCheckpoint) {
            val badgeProperty = "wayfinding." + navEdge.navEdgeType.name.lowercase(Locale.getDefault())
            if(navEdge.originNavNode != navEdges.first().originNavNode  ) portalSegmentFeatures.add(createFeatureForBadge(navEdge.originNavNode, badgeProperty))
            if(navEdge.destinationNavNode != navEdges.last().destinationNavNode)
                portalSegmentFeatures.add(createFeatureForBadge(navEdge.destinationNavNode, badgeProperty))
        }
    }
    return portalSegmentFeatures
}

/**
 * ordinalId is stored as an Int, which navigationFeaturesForOrdinal needs in order to match the
 * feature.
 */
fun createFeatureForBadge(latLng: LatLng, ordinal: Int, badgeProperty: String) : Feature {
    val point = createPointGeometryFromLatLng(latLng)
    val properties: JsonObject = com.google.gson.JsonObject()
    properties.addProperty("badge", badgeProperty)
    properties.addProperty("ordinalId", ordinal)
    return Feature.fromGeometry(point, properties)
}

/**
 * Adds one "security" badge for each run of consecutive SecurityCheckpoint edges. For the types
 * [Ground, Checkpoint, Checkpoint, Ground, Checkpoint], the runs are indices 1–2 and 4–4, giving
 * two badges. After a run, i jumps to the run's last edge, so the loop's increment resumes just
 * past it.
 */
fun createFeatureForBadgeForSecurityCheckpoints(navEdges: List<NavEdge>): List<Feature> {
    val result = mutableListOf<Feature>()
    var i = 0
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

/**
 * Places the badge at the plain average of the run's first origin and last destination, e.g. (10,
 * 20) and (12, 24) give (11, 22), on the level ordinal passed in.
 */
fun createFeatureForBadgeForSecurityBadge(navEdges: List<NavEdge>, index1: Int, index2: Int, ordinal: Int) : Feature {
    val latLngFirst = navEdges[index1].originNavNode.latLng
    val latLngSecond = navEdges[index2].destinationNavNode.latLng
    val latLng = LatLng((latLngFirst.latitude + latLngSecond.latitude) / 2, (latLngFirst.longitude + latLngSecond.longitude) / 2)
    return createFeatureForBadge(latLng, ordinal, "security")
}

fun createPointGeometryFromLatLng(latLng: LatLng): Point {
    return Point.fromLngLat(latLng.longitude, latLng.latitude)
}

fun createCurrentLocation(latLng:LatLng, level: Level): CurrentLocation {
    return CurrentLocation(latLng, level, 5)
}

/**
 * Builds a CustomAction from the string fields of the custom actions file. A color without a
 * leading "#" gets one, e.g. "71983E" → "#71983E", before Color.parseColor, which throws
 * IllegalArgumentException for text it cannot parse. A ".png" suffix is dropped from the icon
 * name, e.g. "ll_places_icon_grabordering.png" → "ll_places_icon_grabordering".
 */
fun createCustomAction(customActionBehaviorString:String, customActionValue:String, customActionName:String,
                       customActionIconString:String, customActionNormalColorString:String): CustomAction {
    var normalColor = customActionNormalColorString
    if (!customActionNormalColorString.startsWith("#"))
        normalColor = "#" + customActionNormalColorString

    val ll_icon: String = customActionIconString.removeSuffix(".png")

    val internalCustomActionBehaviour = CustomActionBehavior.parse(customActionBehaviorString)
    return CustomAction(internalCustomActionBehaviour, customActionValue, customActionName, ll_icon, Color.parseColor(normalColor))
}

/**
 * Builds the Grab ordering action with a fixed color and the localized button label; the label is
 * read through llConfig()'s application context.
 */
fun createGrabFoodOrderingCustomAction(): CustomAction {
    val normalColor = "71983E"
    val name = llConfig().requireApplicationContext().resources.getString(R.string.ll_grab_button_label)
    return createCustomAction("grab", "order food", name, "ll_places_icon_grabordering.png", normalColor)
}

/**
 * Strips the "dark" prefix from a dark-theme property name and lowercases the next letter, e.g.
 * "darkFillColor" → "fillColor". Names that isDarkMapThemePropertyName rejects, such as
 * "fillColor" or just "dark", come back unchanged.
 */
fun convertDarkMapThemePropertyNamesToRegularPropertyNames(rawPropertyName: String) : String {
    return if( isDarkMapThemePropertyName(rawPropertyName) ) {
        val middlePart = rawPropertyName.substring(4)
        val properPart = middlePart[0].lowercaseChar() + middlePart.substring(1)
        return properPart
    } else {
        rawPropertyName
    }
}

/**
 * Reads the venue's object under its venueID key and returns its hasDynamicPOIs flag, or false
 * when the flag is absent. The other venueID-taking helpers here use the same lookup and expect
 * that key to exist.
 */
internal fun determineHasDynamicPOIs(venueID: String, venueDataJsonObject: JsonObject): Boolean {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return extractBooleanPropertyIfExists(venueDataJsonObjectFirstValue, "hasDynamicPOIs", false)
}

internal fun determineHasDynamicSecurityWaitTimePOIs(venueID: String, venueDataJsonObject: JsonObject): Boolean {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return extractBooleanPropertyIfExists(venueDataJsonObjectFirstValue, "hasDynamicSecurityWaitTimePOIs", false)
}

/**
 * venueCenter is a two-element array in latitude, longitude order.
 */
internal fun determineVenueCenterAsLatLng(venueID: String, venueDataJsonObject: JsonObject): LatLng {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val venueCenter = venueDataJsonObjectFirstValue.getAsJsonArray("venueCenter")
    val latitude = venueCenter[0].asDouble
    val longitude = venueCenter[1].asDouble
    return LatLng(latitude, longitude)
}

/**
 * asInt truncates a fractional radius, e.g. 12.7 → 12.
 */
internal fun determineVenueRadius(venueID: String, venueDataJsonObject: JsonObject): Int {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return venueDataJsonObjectFirstValue["venueRadius"].asInt
}

internal fun extractAirportCode(venueID: String, venueDataJsonObject: JsonObject): String {
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    return venueDataJsonObjectFirstValue["airportCode"].asString
}

/**
 * Follows two id references: the venue's defaultStructureId selects a structure, whose
 * defaultLevelId selects a level, whose ordinal is returned. Any missing key along that chain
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

/**
 * Reads the venue's queue types, keeping only those whose id is in SUPPORTED_QUEUE_TYPES; with no
 * "queueTypes" key the result is an empty list. Each kept type must list subtypes with id,
 * displayText and default, and their array order is kept.
 */
internal fun determineQueueTypes(venueID: String, venueDataJsonObject: JsonObject): List<QueueType> {
    val queueTypes = mutableListOf<QueueType>()
    val venueDataJsonObjectFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val queueTypesJSONArray = venueDataJsonObjectFirstValue["queueTypes"]
    if (queueTypesJSONArray != null) {
        queueTypesJSONArray.asJsonArray.forEach { queueTypeJSONElement ->
            val queueTypeJSONObject = queueTypeJSONElement.asJsonObject
            val id = queueTypeJSONObject["id"].asString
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
 * Converts dp to pixels with the display density and truncates toward zero, e.g. 10 dp at a
 * density of 2.625 gives 26.25 → 26.
 */
fun dpToPx(c: Context, dp: Float) : Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.resources.displayMetrics).toInt()

/**
 * Fills otherSecurityLanes on each security checkpoint POI with the other lanes that share its
 * primary queue POI, mutating the POIs. With lanes A, B and C grouped under primary P, A gets [B,
 * C]. Lanes are grouped once by extractCheckpoints, and a copy of the group is taken before the
 * POI itself is removed, so the shared group stays intact for the next lane.
 */
internal fun deriveSecurityLanesForSecurityPOIs(pois: List<POI>, poisByID: Map<String, POI>, queueTypes: List<QueueType>) {
    val checkpoints = extractCheckpoints(pois, poisByID, queueTypes)
    pois.forEach { poi ->
        if (poi.isSecurityCheckpoint) {
            val queueProperties = poi.queueProperties
            if (queueProperties != null && queueProperties.has("primaryQueueId")) {
                val primaryQueueId = queueProperties["primaryQueueId"]?.asString!!
                val primaryQueuePOI = lookupPOIById(poisByID, primaryQueueId)
                primaryQueuePOI?.let { primaryQueuePOI_ ->
                    val checkpointsForLane = checkpoints[primaryQueuePOI_]?.toMutableList()
                    if (checkpointsForLane != null) {
                        checkpointsForLane.remove(poi)
                        poi.otherSecurityLanes = checkpointsForLane
                    }
                }
                ?: logPrimaryQueueIDNotFound(poi, primaryQueueId)
            }
        }
    }
}

/**
 * Searches every building's levels linearly for the level id; the first hit wins and no hit throws
 * IllegalStateException. findLevelById does the same search but throws IllegalArgumentException,
 * and lookupLevelById returns null.
 */
internal fun determineLevel(buildings: List<Building>, levelId: String): Level {
    for (building in buildings) {
        for (level in building.levels) {
            if (level.id == levelId) {
                return level
            }
        }
    }
    throw IllegalStateException("Could not find Level for |${levelId}|")
}

/**
 * Reads the optional "p" array of curve segments, each holding s, i, o and e coordinate arrays
 * that are passed to BezierDefinition in that order. A missing "p" gives null rather than an empty
 * list, which convertNavEdgeToLineStringFeature treats as a straight edge.
 */
internal fun extractBezierPathDefinition(navJsonObject: JsonObject): List<BezierDefinition>? {
    if (navJsonObject.has("p")) {
        val bezierDefinitions = mutableListOf<BezierDefinition>()
        navJsonObject.get("p").asJsonArray.forEach { p ->
            val pJsonObject = p.asJsonObject
            val s = extractLatLngFromJsonArray(pJsonObject["s"].asJsonArray)
            val i = extractLatLngFromJsonArray(pJsonObject["i"].asJsonArray)
            val o = extractLatLngFromJsonArray(pJsonObject["o"].asJsonArray)
            val e = extractLatLngFromJsonArray(pJsonObject["e"].asJsonArray)
            val bezierDefinition = BezierDefinition(s, i, o, e)
            bezierDefinitions.add(bezierDefinition)
        }
        return bezierDefinitions
    } else {
        return null
    }
}

/**
 * Formats an "H:mm" time as a localized short time, e.g. "17:00" → "5:00 PM" in Locale.US. The
 * last-flight marker becomes the localized last-flight label, and null becomes an empty string. A
 * non-null value in any other form makes parse throw ParseException.
 */
fun deriveTime(isoTime: String?, locale: Locale): String {
    var derivedTime = ""
    if (isoTime != null) {
        val derivedTime_: String?
        if (equalsLastFlight(isoTime)) {
            derivedTime_ = llConfig().requireApplicationContext().getString(R.string.ll_last_flight)
        } else {
            val timeInDate = SimpleDateFormat("H:mm", Locale.US).parse(isoTime)!!
            derivedTime_ = DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(timeInDate)
        }
        derivedTime = derivedTime_ ?: ""
    }
    return derivedTime
}

/**
 * Minute counterpart of deriveHourOfDayFromTime, with the same -1 for missing or last-flight
 * input, e.g. "9:05" → 5.
 */
internal fun deriveMinuteOfHourFromTime(isoTime: String?, locale: Locale): Int {
    val minuteOfHour = if (isoTime != null && !equalsLastFlight(isoTime)) {
        val timeInDate = SimpleDateFormat("H:mm", Locale.US).parse(isoTime)!!
        val calendar = Calendar.getInstance(locale)
        calendar.time = timeInDate
        calendar[Calendar.MINUTE]
    } else {
        -1
    }
    return minuteOfHour
}

/**
 * Splits the theme JSON into two rule maps, keyed true for dark and false for light, each mapping
 * an object name such as a feature category to property values. A property named with the dark
 * prefix goes to the dark map under its regular name. Only names in THEME_ATTRIBUTES and only
 * primitive values are kept. Assuming fillColor is among THEME_ATTRIBUTES, {"x": {"fillColor":
 * "#fff", "darkFillColor": "#000"}} gives false → {x: {fillColor: "#fff"}} and true → {x:
 * {fillColor: "#000"}}. An object appears in a map only if at least one of its properties lands
 * there, and dark and light values are never merged.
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
                        whichTheme[objectName] = bucket
                    } else {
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

/**
 * Converts every polygon point, the repeated closing point included, from a [latitude, longitude]
 * array into a LatLng, in order.
 */
internal fun extractBoundsPolygon(boundsPolygonJsonArray: JsonArray): List<LatLng> {
    val boundsPolygon = boundsPolygonJsonArray.map { point ->
        val pointJsonArray = point.asJsonArray
        val latitude = extractLatitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray)
        val longitude = extractLongitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray)
        LatLng(latitude, longitude)
    }
    return boundsPolygon
}

/**
 * Computes the polygon's bounding box as (north-west, south-east) corners: (highest latitude,
 * lowest longitude) and (lowest latitude, highest longitude). For [[1, 2], [3, 5], [2, 4], [1, 2]]
 * it reads the first three points and returns ((3, 2), (1, 5)). The extremes start at the opposite
 * limits, so an empty array leaves them there.
 */
internal fun extractBoundingBoxOfBoundsPolygon(boundsPolygonJsonArray: JsonArray): Pair<LatLng, LatLng> {
    var lowestLatitude = 90.0
    var highestLatitude = -90.0
    var lowestLongitude = 180.0
    var highestLongitude = -180.0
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
    return Pair(LatLng(highestLatitude, lowestLongitude), LatLng(lowestLatitude, highestLongitude))
}

/**
 * Builds a Building for each structure except those whose id ends in -global or -default. Every
 * level needs ordinal, name, details and id. The default level is matched on the level object's
 * own "id" field against defaultLevelId, and if none matches a JsonParseException is thrown.
 * Levels are created before their building, so each gets its building back-reference only after
 * the Building exists. The result is ordered by orderBuildings using the venue object.
 */
internal fun extractBuildings(venueID: String, venueDataJsonObject: JsonObject): List<Building> {
    val buildings = mutableListOf<Building>()
    val venueDataJSONObjectForVenueFirstValue = venueDataJsonObject.getAsJsonObject(venueID)
    val structuresJsonObject = venueDataJSONObjectForVenueFirstValue.getAsJsonObject("structures")
    for (structureId in structuresJsonObject.keySet()) {
        val levels = mutableListOf<Level>()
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
                if (levelsJsonObject[levelId].asJsonObject["id"].asString == defaultLevelId) {
                    defaultLevel = level
                }
            }
            if (defaultLevel == null) {
                throw JsonParseException("Could not determine defaultLevel for |${structureId}|")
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
            for (level in building.levels) {
                level.building = building
            }
        }
    }
    return orderBuildings(buildings, venueDataJsonObject.getAsJsonObject(venueID))
}

/**
 * File-based entry point: loads the sprite JSON text and the PNG, then cuts them as the overload
 * below does.
 */
internal fun extractCategoryBitmapsFromSpriteSheet(spriteSheetPNGFile: File, spriteSheetJSONFile: File): Map<String, Bitmap> {
    return extractCategoryBitmapsFromSpriteSheet(loadJSONStringFromFile(spriteSheetJSONFile), loadBitmapDrawableFromFile(spriteSheetPNGFile))
}

/**
 * Cuts one bitmap per key of the sprite JSON, using that entry's x, y, width and height as a
 * sub-rectangle of the sheet. For example, {"cafe": {"x": 0, "y": 32, "width": 24, "height": 24}}
 * yields a 24×24 bitmap for "cafe". Any failure, such as a rectangle outside the sheet, is
 * rethrown as IllegalArgumentException naming the entry and the whole sheet JSON.
 */
fun extractCategoryBitmapsFromSpriteSheet(spriteSheetJsonString: String,
                                          spriteBitmapDrawable: BitmapDrawable): Map<String, Bitmap> {
    val spriteSheetJsonObject = JsonParser.parseString(spriteSheetJsonString).asJsonObject
    // Cut one bitmap per category out of the sprite sheet
    return spriteSheetJsonObject.entrySet().associateBy({ it.key }, {
        try {
            val spriteJsonObject = it.value.asJsonObject
            Bitmap.createBitmap(spriteBitmapDrawable.bitmap,
                    spriteJsonObject.get("x").asInt,
                    spriteJsonObject.get("y").asInt,
                    spriteJsonObject.get("width").asInt,
                    spriteJsonObject.get("height").asInt)
        } catch (e: Throwable) {
            throw IllegalArgumentException("Could not extract bitmap because |$e| for entry |$it| from sprite sheet |$spriteSheetJsonString|")
        }
    })
}

/**
 * For example, [[1, 2], [3, 5], [2, 4], [1, 2]] gives (2, 11/3 ≈ 3.667). The last point repeats
 * the first, so counting it would pull the mean toward that point. A single-point array yields
 * NaN, from 0.0 / 0.
 */
fun extractCenterOfBoundsPolygon(boundsPolygonJsonArray: JsonArray): LatLng {
    // Averages all points of the polygon except the last one
    val numPoints = boundsPolygonJsonArray.size() - 1
    var latitudeSum = 0.0
    var longitudeSum = 0.0
    for (i in 0 until numPoints) {
        latitudeSum += extractLatitudeFromBoundsPolygonJsonArrayPoint(boundsPolygonJsonArray[i].asJsonArray)
        longitudeSum += extractLongitudeFromBoundsPolygonJsonArrayPoint(boundsPolygonJsonArray[i].asJsonArray)
    }
    return LatLng(latitudeSum / numPoints, longitudeSum / numPoints)
}

/**
 * Bounds polygon points are stored latitude first, and the two accessors here encode that order
 * for every polygon reader.
 */
fun extractLatitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray: JsonArray): Double = pointJsonArray[0].asDouble

fun extractLongitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray: JsonArray): Double = pointJsonArray[1].asDouble

/**
 * Defaults to false when the venue has no enableGrab key.
 */
fun extractEnableGrab(venueID: String, venueDataJsonObject: JsonObject): Boolean {
    val venueDataJsonObject2 = venueDataJsonObject.getAsJsonObject(venueID)
    return extractBooleanPropertyIfExists(venueDataJsonObject2, "enableGrab", false)
}

/**
 * Returns null, which makes venueListJSONtoObj skip the venue, unless "pois" is present and passes
 * validPOISFileNameForData3Point0Format; in that case geoJson, nav, spritesheet, style, theme and
 * venueData must all be present. The "MISSING_POIS_FILE" placeholder that venueFilesObjToJSON
 * writes fails that check, so an entry saved without a POIs file reads back as null.
 */
fun extractLLVenueFilesFromFilesJsonObject(filesJsonObject: JsonObject): LLVenueFiles? {
    var venueFiles: LLVenueFiles? = null
    if (filesJsonObject.has("pois")) {
        val poisFile = filesJsonObject.get("pois").asString
        // Files are only read when the POIs file name is in the 3.0 data format
        if (validPOISFileNameForData3Point0Format(poisFile)) {
            venueFiles = LLVenueFiles(
                    filesJsonObject.get("geoJson").asString,
                    filesJsonObject.get("nav").asString,
                    poisFile,
                    filesJsonObject.get("spritesheet").asString,
                    filesJsonObject.get("style").asString,
                    filesJsonObject.get("theme").asString,
                    filesJsonObject.get("venueData").asString
            )
        }
    }
    return venueFiles
}

/**
 * The "files" object itself is required; only its contents decide between a result and null.
 */
fun extractLLVenueFilesFromVenueListEntryJsonObject(venueListEntryJsonObject: JsonObject): LLVenueFiles? {
    val filesJsonObject = venueListEntryJsonObject.get("files").asJsonObject
    return extractLLVenueFilesFromFilesJsonObject(filesJsonObject)
}

fun extractPOIImages(poiJsonObject: JsonObject) : List<String> = extractJsonPropertyAsStringListIfExists(poiJsonObject, "images")

fun extractDisplayTagsIfExist(poiJsonObject: JsonObject) = extractTagTypeIfExist(poiJsonObject, "isDisplayed", true)

/**
 * Programmatic search tags are the keywords with isUserSearchable false, the complement of
 * extractTagsIfExist.
 */
fun extractProgrammaticSearchTagsIfExist(poiJsonObject: JsonObject) = extractTagTypeIfExist(poiJsonObject, "isUserSearchable", false)

/**
 * The "queue" object, when present, later drives the queue subtype, the security lane grouping and
 * the primary queue lookup; otherwise the result is null.
 */
fun extractQueueProperties(poiJsonObject: JsonObject) : JsonObject? {
    val queueProperties = if (poiJsonObject.has("queue")) poiJsonObject.get("queue").asJsonObject else null
    return queueProperties
}

// Groups each POI with queue properties under the POI named by its primaryQueueId
fun extractCheckpoints (pois: List<POI>,
                        poisByID: Map<String, POI>,
                        queueTypes: List<QueueType>): Map<POI, List<POI>> {
    // A POI is grouped only when it has queue properties with a primaryQueueId, a queueType that
    // is among the venue's queueTypes, and a primary POI that exists. Unknown queue types are
    // skipped silently, and the other misses are logged. Groups keep the order of pois.
    val checkpoints = HashMap<POI, ArrayList<POI>>()
    for (poi in pois) {
        val queueProperties = poi.queueProperties ?: continue
        val primaryQueueId = queueProperties.get("primaryQueueId")?.asString ?: continue
        if (queueProperties.has("queueType")) {
            val queueTypeId = queueProperties.get("queueType")?.asString!!
            if (queueTypes.find { queueType -> queueType.id == queueTypeId } != null) {
                val primaryPOI = lookupPOIById(poisByID, primaryQueueId)
                if (primaryPOI != null) {
                    if (!checkpoints.containsKey(primaryPOI)) {
                        checkpoints[primaryPOI] = ArrayList()
                    }
                    checkpoints.getValue(primaryPOI).add(poi)
                } else {
                    Log.d("dorvomex","primaryQueueId |$primaryQueueId| could not be found")
                }
            }
        } else {
            logPrimaryQueueIDNotFound(poi, primaryQueueId)
        }
    }
    return checkpoints
}

/**
 * Builds a POI from one POI JSON object. poiId, name, category, zoomRadius and position (latitude,
 * longitude, floorId) are required, and floorId must name a level of the given buildings.
 * isSecurityPOI follows the resolved queue type, so a POI with a "queue" object but no
 * "queueSubtype" receives the default SecurityLane pair and counts as a security POI.
 */
internal fun extractPOI(buildings: List<Building>,
                        poiJsonObject: JsonObject,
                        locale: Locale,
                        queueTypes: List<QueueType>): POI {
    val id = poiJsonObject.get("poiId").asString

    val poiPositionJsonObject = poiJsonObject.get("position").asJsonObject
    val attributes = poiJsonObject.get("additionalAttributes")?.asJsonObject ?: null

    val queueProperties = extractQueueProperties(poiJsonObject)

    val latitude = poiPositionJsonObject.get("latitude").asDouble
    val longitude = poiPositionJsonObject.get("longitude").asDouble
    val latlng = LatLng(latitude, longitude)

    val images = extractPOIImages(poiJsonObject)

    val capacity = extractMeetingRoomCapacity(poiJsonObject)

    val hoursEncodedAsString = extractWeeklyOperatingHours(poiJsonObject, locale)
    val amenities = extractAmenities(poiJsonObject)

    val type = extractQueueSubtypeForSecurityPOIs(queueProperties, queueTypes)
    val isSecurityPOI =
            if (type != null && "SecurityLane" == type.key.id) true else false

    val name = poiJsonObject.get("name").asString
    val description =
            extractStringPropertyIfExists(poiJsonObject, "description")
    val mapLabel =
            extractStringPropertyIfExists(poiJsonObject, "mapLabel")
    val category = poiJsonObject.get("category").asString
    val icon =
            extractStringPropertyIfExists(poiJsonObject, "icon")
    val floorId = poiPositionJsonObject.get("floorId").asString
    val level = determineLevel(buildings, floorId)

    val nearbyLandmark =
            extractStringPropertyIfExists(poiJsonObject, "nearbyLandmark")

    val isAfterSecurity =
            extractBooleanPropertyIfExists(poiJsonObject, "isAfterSecurity", false)
    val zoomRadius = poiJsonObject.get("zoomRadius").asInt

    val tags = extractTagsIfExist(poiJsonObject)
    val displayTags = extractDisplayTagsIfExist(poiJsonObject)
    val programmaticSearchTags = extractProgrammaticSearchTagsIfExist(poiJsonObject)

    val phoneNumber =
            extractStringPropertyIfExists(poiJsonObject, "phone")

    val links = extractLinksIfExist(poiJsonObject)
    val isNavigable =
            extractBooleanPropertyIfExists(poiJsonObject, "isNavigable", true)

    return POI(id,
            name,
            description,
            mapLabel,
            category,
            icon,
            latlng,
            level,
            nearbyLandmark,
            isAfterSecurity,
            isSecurityPOI,
            false,
            false,
            0,
            null,
            zoomRadius,
            tags,
            displayTags,
            programmaticSearchTags,
            images,
            phoneNumber,
            links,
            capacity,
            hoursEncodedAsString,
            amenities,
            type,
            isNavigable,
            false,
            attributes,
            queueProperties
    )
}

/**
 * Maps the optional "links" array into Links. The type must be primary, shop, grab or menu,
 * otherwise an Exception is thrown; the url is repaired, and the label may be absent. A missing
 * "links" key gives null, not an empty list.
 */
fun extractLinksIfExist(poiJsonObject: JsonObject): List<Link>? {
    if (poiJsonObject.has("links")) {
        val links = poiJsonObject.get("links").asJsonArray
        return links.map { jsonLinkElement ->
            val jsonLink = jsonLinkElement.asJsonObject
            val linkTypeString = jsonLink.get("type").asString
            val url = jsonLink.get("url").asString
            val label = extractStringPropertyIfExists(jsonLink, "label")
            val linkType = when (linkTypeString) {
                "primary" -> LinkType.PRIMARY
                "shop" -> LinkType.SHOP
                "grab" -> LinkType.GRAB
                "menu" -> LinkType.MENU
                else -> null
            }

            if (linkTypeString == null || linkType == null) {
                throw Exception("Unrecognized URL type |$linkTypeString|")
            }
            val urlFixed = repairInvalidURL(url)
            Link(linkType, urlFixed, label)
        }
    }
    return null
}

/**
 * Returns the capacity text with each backslash-pipe sequence removed, because replace with a
 * String argument matches literally; a missing capacity gives null.
 */
fun extractMeetingRoomCapacity(poiJsonObject: JsonObject): String? {
    val v = poiJsonObject.get("capacity")?.asString
    val res = v?.replace("""\|""", "")
    return res
}

/**
 * Builds a POI for every value in the POI object, ignoring the keys, and drops those that
 * poiRepresentsASection identifies as sections. Any malformed POI aborts the whole extraction.
 */
internal fun extractPOIs(buildings: List<Building>,
                         poiJsonObjects: JsonObject,
                         locale: Locale,
                         queueTypes: List<QueueType>): List<POI> {
    val results = mutableListOf<POI>()
    val keyValueIterator = poiJsonObjects.entrySet().iterator()
    for ((_, value) in keyValueIterator) {
        val poi = extractPOI(buildings, value.asJsonObject, locale, queueTypes)
        if (!poiRepresentsASection(poi)) {
            results.add(poi)
        }
    }
    return results
}

/**
 * Builds edges from the nav JSON "edges" array. s and d are node ids that must exist in navNodes,
 * l is the length, t the type name, o an optional POI id that must exist in pois, x the
 * accessibility flag (default false), h the routable flag (default true) and p the optional curve.
 * Nodes must therefore be extracted first and passed in. Transit time comes from
 * calculateTransitTime, given the length and both endpoints.
 */
fun extractNavEdges(navJsonObjects: JsonObject, navNodes: List<NavNode>, pois: List<POI>): List<NavEdge> {
    val nodeMap = indexNavNodesById(navNodes)
    val poiMap = indexPOIsById(pois)

    // Next, the edges need to be mapped together!!
    val edges: MutableList<NavEdge> = ArrayList()
    val navEdges = navJsonObjects.get("edges").asJsonArray
    navEdges.forEach {
        val jsonEdge = it.asJsonObject
        val sourceNodeId = jsonEdge.get("s").asString
        val destinationNodeId = jsonEdge.get("d").asString
        val edgeLength = jsonEdge.get("l").asDouble
        val edgeTypeString = jsonEdge.get("t").asString
        val edgeLabel = extractStringPropertyIfExists(jsonEdge, "o")
        val forAccessibility = extractBooleanPropertyIfExists(jsonEdge, "x", false)
        val routable = extractBooleanPropertyIfExists(jsonEdge, "h", true)
        val bezierDefinitions = extractBezierPathDefinition(jsonEdge)
        val sourceNode = nodeMap[sourceNodeId]!!
        val destinationNode = nodeMap[destinationNodeId]!!
        val poi = if (edgeLabel == null) null else poiMap[edgeLabel]!!
        val type = NavEdgeType.navEdgeTypeFor(edgeTypeString, forAccessibility)
        val transitTime = calculateTransitTime(edgeLength, sourceNode.latLng, destinationNode.latLng)
        val edge = NavEdge(sourceNode, destinationNode, transitTime, type, poi, forAccessibility, routable, bezierDefinitions)
        edges.add(edge)
    }
    return edges
}

/**
 * Builds nodes from the nav JSON "nodes" array, each needing floorId, id, lat and lng; a floorId
 * that matches no building level makes determineLevel throw.
 */
fun extractNavNodes(navJsonObjects: JsonObject, buildings: List<Building>): List<NavNode> {
    val navNodes = mutableListOf<NavNode>()
    val jsonNavNodes = navJsonObjects.get("nodes").asJsonArray

    jsonNavNodes.forEach {
        val jsonNavNode = it.asJsonObject

        val floorId = jsonNavNode.get("floorId").asString
        val id = jsonNavNode.get("id").asString
        val lat = jsonNavNode.get("lat").asDouble
        val lng = jsonNavNode.get("lng").asDouble

        val pointLatLng = LatLng(lat, lng)
        val level = determineLevel(buildings, floorId)

        val navNode = NavNode(id, level, pointLatLng)
        navNodes.add(navNode)
    }
    return navNodes
}

/**
 * Builds one day's clause, with -1 hours and minutes standing for a missing or last-flight time.
 * The text is chosen in this order. Equal start and end hour and minute give the 24-hour label, as
 * for 0:00-0:00 or for a day with no times at all (-1 = -1). Otherwise, a non-empty end text gives
 * "from start to end", which covers a last-flight end. Otherwise only the start text is used, as
 * for a lone opening time.
 */
fun extractOperatingHoursClause(rawDay: String,
                                openingTime: String?,
                                closingTime: String?,
                                locale: Locale): OperatingHoursClause {
    val startTimeFormatted = deriveTime(openingTime, locale)
    val startHour = deriveHourOfDayFromTime(openingTime, locale)
    val startMinute = deriveMinuteOfHourFromTime(openingTime, locale)
    val endTimeFormatted = deriveTime(closingTime, locale)
    val endHour = deriveHourOfDayFromTime(closingTime, locale)
    val endMinute = deriveMinuteOfHourFromTime(closingTime, locale)
    val hoursText = when {
        startHour == endHour && startMinute == endMinute ->
            llConfig().requireApplicationContext().getString(R.string.ll_open_24_hours)
        "" != endTimeFormatted -> llConfig().requireApplicationContext().getString(R.string.ll_from_start_time_to_end_time, startTimeFormatted, endTimeFormatted)
        else -> startTimeFormatted
    }
    val day = deriveDayNameFromAbbreviation(rawDay, locale)

    val operatingHoursClause = OperatingHoursClause(startHour, endHour, startMinute, endMinute, startTimeFormatted, endTimeFormatted, day, hoursText)
    return operatingHoursClause
}

/**
 * Resolves a POI's queue properties to its queue type and subtype pair. When "queueSubtype" is
 * present, "queueType" must be present too, and an unknown id for either logs a warning and gives
 * null. Without "queueSubtype", the SecurityLane default is used, which throws if the venue has no
 * such type. Null properties give null.
 */
internal fun extractQueueSubtypeForSecurityPOIs(
    securityPOIJsonObjectOrNull: JsonObject?,
    queueTypes: List<QueueType>
): Map.Entry<QueueType, QueueSubtype>? {
    val queueTypeAndQueueSubtype: Map.Entry<QueueType, QueueSubtype>?
    if (securityPOIJsonObjectOrNull != null) {
        queueTypeAndQueueSubtype =
            if (securityPOIJsonObjectOrNull.has("queueSubtype")) {
                val queueTypeId = securityPOIJsonObjectOrNull.get("queueType").asString
                val queueSubtypeId =
                    securityPOIJsonObjectOrNull.get("queueSubtype").asString
                val queueType = queueTypes.firstOrNull {
                    it.id == queueTypeId
                }
                if (queueType != null) {
                    // queueType recognized
                    val queueSubtype = queueType.queueSubtypes.firstOrNull {
                        it.id == queueSubtypeId
                    }
                    if (queueSubtype != null) {
                        // queueSubType recognized
                        constructQueueTypeAndQueueSubtype(queueType, queueSubtype)
                    } else {
                        // unrecognized subtype id
                        Log.w("dorvomex", "Unsupported Queue Subtype |${queueSubtypeId}|")
                        null
                    }
                } else {
                    // unrecognized queue type id
                    Log.w("dorvomex", "Unsupported Queue Type |${queueTypeId}|")
                    null
                }
            } else {
                // no queueSubtype given, fall back to the default queue type and subtype
                defaultQueueTypeAndQueueSubtype(queueTypes)
            }
    } else {
        // without a JSON object there is nothing to look up
        queueTypeAndQueueSubtype = null
    }
    return queueTypeAndQueueSubtype
}

/**
 * Given a dot-notation category,
 * extract and return the category without the last dot-notation part
 *
 * blank -> null
 * "eat.restaurant" -> "eat"
 * "dolor.sit.amet" -> "dolor.sit"
 */

internal fun extractSuperCategoryFromCategory(category: String) =
    if (category.isBlank()) {
        null
    } else {
        val superCategoryParts = splitDotNotation(category)
        category.removeSuffix(superCategoryParts.last()).removeSuffix(".")
    }

/**
 * Searchable tags are the keywords with isUserSearchable true.
 */
fun extractTagsIfExist(poiJsonObject: JsonObject): List<String> =
    extractTagTypeIfExist(poiJsonObject, "isUserSearchable", true)

internal fun extractVenueCategory(venueID: String, venueDataJsonObject: JsonObject) =
    venueDataJsonObject.getAsJsonObject(venueID).get("category").asString

internal fun extractVenueDetails(venueID: String, venueDataJsonObject: JsonObject) =
    venueDataJsonObject.getAsJsonObject(venueID).get("details").asString

internal fun extractVenueName(venueID: String, venueDataJsonObject: JsonObject) =
    venueDataJsonObject.getAsJsonObject(venueID).get("name").asString

/**
 * An absent operationHours gives null. Text that is present goes through
 * deriveWeeklyOperatingHours, whose unparsable segments are skipped rather than failing the POI.
 */
internal fun extractWeeklyOperatingHours(
    poiJsonObject: JsonObject,
    locale: Locale
): WeeklyOperatingHours? {
    val rawHours = poiJsonObject.get("operationHours")?.asString
    return rawHours?.let {
        deriveWeeklyOperatingHours(
            it,
            locale
        )
    }
}

/**
 * Drops section features; a collection with no feature list is returned as it is.
 */
internal fun filterOutSectionFeatures(
    featureCollection: FeatureCollection
): FeatureCollection {
    val features = featureCollection.features()
        ?.filter { !featureRepresentsASection(it) }
    return features?.let { FeatureCollection.fromFeatures(it) }
        ?: featureCollection
}

/**
 * Starting from a checkpoint edge index, returns the index of the last edge of its consecutive
 * SecurityCheckpoint run, e.g. the types [C, C, G] from index 0 give 1. The start index itself is
 * not checked, and tail recursion keeps long runs from growing the stack.
 */
internal tailrec fun findIndexOfLastEdgeOfSecurityCheckpoint(
    navEdges: List<NavEdge>,
    securityCheckPointIndex: Int
): Int =
    if (securityCheckPointIndex + 1 < navEdges.size) {
        if (NavEdgeType.SecurityCheckpoint ==
            navEdges[securityCheckPointIndex + 1].navEdgeType
        ) {
            findIndexOfLastEdgeOfSecurityCheckpoint(navEdges, securityCheckPointIndex + 1)
        } else securityCheckPointIndex
    } else securityCheckPointIndex

fun findLevelById(buildings: List<Building>, levelID: String): Level =
    lookupLevelById(buildings, levelID)
        ?: throw IllegalArgumentException(
            "No level matching |${levelID}| found among buildings |${buildings}|"
        )

/**
 * Searches linearly for the first POI with the id; if none matches, it throws
 * IllegalArgumentException.
 */
internal fun findPOIByPOIID(
    pois: List<POI>,
    poiID: String
): POI = pois.firstOrNull { poiID == it.id }
    ?: throw IllegalArgumentException("Could not find POI poiID=|$poiID|")

/**
 * Scales a 0–1 alpha to 0–255 and truncates, e.g. 0.5 → 127.5 → 127 and 1.0 → 255; inputs outside
 * 0–1 are not clamped.
 */
internal fun floatAlphaToIntAlpha(floatAlpha: Float): Int =
    (floatAlpha * 255).toInt()

/**
 * When the layer's layout has a "text-font" array, replaces it with a single font:
 * "Noto Sans Regular" when that font was among the listed ones, else "Noto Sans Bold".
 */
internal fun forceFontGlyphsToNotoSans(
    layerJSONObject: JSONObject
): JSONObject {
    // Mutates the layer in place and returns it; a layer without a layout object or a text-font
    // array is returned unchanged. For example, ["Noto Sans Regular", "Other Font"] becomes ["Noto
    // Sans Regular"], and ["Other Font"] becomes ["Noto Sans Bold"].
    layerJSONObject
        .optJSONObject("layout")
        ?.optJSONArray("text-font")
        ?.let {
            val notSoSansRegular = "Noto Sans Regular"
            val useNotoSansRegular =
                (0 until it.length()).any { textFontIndex ->
                    notSoSansRegular == it.getString(textFontIndex)
                }
            val newTextFontJSONArray = JSONArray().apply {
                put(if (useNotoSansRegular) notSoSansRegular else "Noto Sans Bold")
            }
            layerJSONObject.getJSONObject("layout").apply {
                remove("text-font")
                put("text-font", newTextFontJSONArray)
            }
        }
    return layerJSONObject
}

fun formatHiddenSearchFeatureForPOIWithBrackets(poiID: String) =
    "[$poiID]"

/**
 * The JSON form {"poiId":"<id>"} is what maybeExtractHiddenPOIIDFromQuery reads back when its
 * regex does not match.
 */
fun formatHiddenSearchFeatureForPOIWithJSON(poiID: String) =
    JsonObject().also { it.add("poiId", JsonPrimitive(poiID)) }.toString()

/**
 * Serializes a simulated position as {"simPosition":{"lat":…,"lng":…,"levelID":…}}, the shape that
 * maybeExtractSimPositionFromString reads back.
 */
internal fun formatSimPositionString(
    latLng: LatLng,
    levelID: String
): String =
    com.google.gson.JsonObject().apply {
        add(
            "simPosition",
            JsonObject().apply {
                add("lat", JsonPrimitive(latLng.latitude))
                add("lng", JsonPrimitive(latLng.longitude))
                add("levelID", JsonPrimitive(levelID))
            }
        )
    }.toString()

/**
 * Collects every level, across all buildings, that has the ordinal, so one floor number can span
 * several buildings; llState.venue must be set.
 */
internal fun getAllLevelsForOrdinal(llState: LLState, ordinal: Int): List<Level> {
    val mutableLevels = mutableListOf<Level>()
    val buildings = llState.venue!!.buildings
    for (building in buildings) {
        val levels = building.levels
        for (level in levels) {
            if (ordinal == level.ordinal) {
                mutableLevels.add(level)
            }
        }
    }
    return mutableLevels
}

/**
 * Returns a property that could be in the paint or the layout portion
 * of a mapData layer.
 *
 * This function assumes the property will exist only in one or the other
 * and this assumption is acknowledged with a warning to the console
 * if the case is found where a property is found in both.
 */
internal fun getPaintOrLayoutProperty(
    layerJsonObject: JsonObject,
    property: String
): JsonElement {
    // Both the "paint" and "layout" objects must exist on the layer, since each is read before any
    // check. When both hold the property, the paint value is returned.
    val paintJsonObject = layerJsonObject["paint"].asJsonObject
    val layoutJsonObject = layerJsonObject["layout"].asJsonObject
    if (paintJsonObject.has(property) && layoutJsonObject.has(property)) {
        Log.w("dorvomex", "Metadata/selection contains property |${property}| that's in both paint and layout")
    } else {
        require(paintJsonObject.has(property) || layoutJsonObject.has(property)) {
            "Metadata/selection missing property |${property}| from paint or layout"
        }
    }
    return if (paintJsonObject.has(property)) {
        getPaintProperty(layerJsonObject, property)
    } else {
        layoutJsonObject[property]
    }
}

/**
 * Returns null, not JsonNull, when paint lacks the property.
 */
internal fun getPaintProperty(
    layerJsonObject: JsonObject,
    property: String
): JsonElement =
    layerJsonObject["paint"].asJsonObject[property]

/**
 * If two badges share a POI id, the later one in the list wins.
 */
internal fun indexCustomBadgesByPOIID(
    customBadges: List<CustomBadge>
): Map<String, CustomBadge> =
    customBadges.associateBy { it.poi.id }

/**
 * Keys are the text of the (origin, destination) pair, so direction matters, and a repeated pair
 * keeps the last edge.
 */
internal fun indexNavEdgesByHashId(navEdges: List<NavEdge>) =
    navEdges.associateBy { navEdgeHashId(it) }

/**
 * Groups edges by origin node, keeping input order within each group; nodes with no outgoing edge
 * are absent.
 */
internal fun indexNavEdgesByOrigin(navEdges: List<NavEdge>): Map<NavNode, List<NavEdge>> {
    val re = mutableMapOf<NavNode, List<NavEdge>>()
    navEdges.forEach { navEdge ->
        val originNavNode = navEdge.originNavNode
        val listOfNavEdges = re.get(originNavNode)?.toMutableList() ?: mutableListOf<NavEdge>()
        listOfNavEdges.add(navEdge)
        re.put(originNavNode, listOfNavEdges)
    }
    return re
}

/**
 * indexes navNodes into map by their navNode.id field
 */
internal fun indexNavNodesById(navNodes: List<NavNode>): Map<String, NavNode> =
    navNodes.associateBy { it.id }

/**
 * Gives the same result as indexPOIsById; a repeated id keeps the last POI.
 */
internal fun indexPOIsByID(pois: List<POI>) =
    pois.associateBy { it.id }

/**
 * indexes POIs into map by their id field
 */
internal fun indexPOIsById(pois: List<POI>): Map<String, POI> =
    pois.associateBy { it.id }

/**
 * Iterates over the features looking for features
 * with the "aiLayer" property
 * where value is equal to "poi".
 *
 * When such a feature is found and a customBadge exists for its POI,
 * a customBadge property is injected into the feature properties
 * with the mapbox image ID of that customBadge.
 *
 * The geoJSON string argument is returned with the properties
 * injected back into the geoJSON string.
 */
@Suppress("UNCHECKED_CAST")
internal fun injectCustomBadges(
    featureCollection: String,
    customBadges: List<CustomBadge>
): String {
    // The POI index is built from the badges' own POIs, so a feature's id is found exactly when a
    // badge exists for it, which keeps the getValue below from failing.
    val customBadgesIndexedByPOIID: Map<String, CustomBadge> = indexCustomBadgesByPOIID(customBadges)
    val pois = customBadges.map(CustomBadge::poi)
    val poisIndexedByID = indexPOIsByID(pois)
    return JsonParser.parseString(featureCollection).asJsonObject.let { jsonObject ->
        val features = jsonObject["features"].asJsonArray
        features.forEach { featureAsJsonElement ->
            val feature = featureAsJsonElement.asJsonObject
            val properties = feature["properties"].asJsonObject
            // Every feature must have a "properties" object; only POI-layer features are touched.
            if (properties.has("aiLayer")
                && "poi" == properties["aiLayer"].asString
            ) {
                val id = properties["id"].asString
                val poi = lookupPOIById(poisIndexedByID, id)
                if (poi != null) {
                    val customBadge = customBadgesIndexedByPOIID.getValue(id)
                    properties.addProperty(
                        "customBadge",
                        customBadge.mapboxImageID
                    )
                }
            }
        }
        jsonObject
    }.toString()
}

/**
 * Iterates over the features looking for features
 * with the "aiLayer" property
 * where value is equal to "poi".
 *
 * The id read from the feature is used to find the
 * POI with the same id in the passed-in pois argument.
 *
 * When such a POI is found, its mapLabel (or its name when it has
 * no mapLabel) is injected into the "text" property.
 *
 * The geoJSON string argument is returned with the properties
 * injected back into the geoJSON string.
 */
@Suppress("UNCHECKED_CAST")
fun injectPOILabels(featureCollection: String, pois: List<POI>): String {
    // Any existing "text" property is overwritten, and features whose id matches no POI keep their
    // original text.
    val poisIndexedByID = indexPOIsByID(pois)
    return JsonParser.parseString(featureCollection).asJsonObject.let { jsonObject ->
        val features = jsonObject["features"].asJsonArray
        features.forEach { featureAsJsonElement ->
            val feature = featureAsJsonElement.asJsonObject
            val properties = feature["properties"].asJsonObject
            if (properties.has("aiLayer")
                && "poi" == properties["aiLayer"].asString
            ) {
                val id = properties["id"].asString
                val poi = lookupPOIById(poisIndexedByID, id)
                if (poi != null) {
                    val caption = poi.mapLabel ?: poi.name
                    properties.addProperty(
                        "text",
                        caption
                    )
                }
            }
        }
        jsonObject
    }.toString()
}

/**
 * The comparison is strict, so equal areas give false.
 */
internal fun isBoundingBox1BiggerThanBoundingBox2(
    boundingBox1: Pair<LatLng, LatLng>,
    boundingBox2: Pair<LatLng, LatLng>
) =
    boundingBoxArea(boundingBox1) > boundingBoxArea(boundingBox2)

/**
 * True for names that start with "dark" and are longer than four characters, e.g. "darkFillColor";
 * "dark" alone counts as a regular name.
 */
internal fun isDarkMapThemePropertyName(rawPropertyName: String): Boolean =
    rawPropertyName.startsWith("dark") && 4 < rawPropertyName.length

/**
 * True when the structure id ends in neither "-global" nor "-default".
 */
internal fun isNotGlobalStructure(structureId: String) =
    !structureId.endsWith("-global") && !structureId.endsWith("-default")

internal fun levelToLLLevel(level: Level?): LLLevel? =
    level?.let { LLLevel(it) }

/**
 * The !! cannot fail here, because every element passed in is non-null.
 */
internal fun levelsToLLLevels(levels: List<Level>) =
    levels.map { levelToLLLevel(it)!! }

internal fun llLatLngToMapboxLatLng(coords: LLLatLng?) =
    coords?.let { LatLng(it.latitude, coords.longitude) }

/**
 * Load in CustomActions from customActionsFile and return them out
 * in a List of CustomAction objects.
 */
internal fun loadCustomActions(customActionsFilePath: String): List<CustomAction> {
    // Expects a file shaped {"places": [{"behavior": …, "value": …, "name": …, "icon": …,
    // "normalColor": …}, …]}, with every field a string. All five keys are checked before any of
    // them is read, and the actions keep the array order.
    val customActions = mutableListOf<CustomAction>()
    try {
        val customActionsJsonFileAsString =
            readAssetFromAssetsDirectoryAsString(llConfig().requireApplicationContext(), customActionsFilePath)
        JsonParser.parseString(customActionsJsonFileAsString).asJsonObject.let { jsonObject ->
            if (!jsonObject.has("places")) {
                throw JsonParseException("expected JSON to be a JsonObject containing key places")
            }
            val placesJsonArray = jsonObject["places"].asJsonArray
            placesJsonArray.forEachIndexed { index, element ->
                if (element !is JsonObject) {
                    throw JsonParseException("expected JSON to contain key places of type JsonObject but received type |${element.javaClass}| at index |${index}|")
                }
                val placesJsonObject = element as JsonObject
                listOf(
                    "behavior",
                    "value",
                    "name",
                    "icon",
                    "normalColor"
                ).forEach {
                    if (!placesJsonObject.has(it)) {
                        throw JsonParseException("expected JSON to contain key |${it}| of type String at index |${index}|")
                    }
                }
                val customActionBehaviorString = placesJsonObject["behavior"].asString
                val customActionValue = placesJsonObject["value"].asString
                val customActionName = placesJsonObject["name"].asString
                val customActionIconString = placesJsonObject["icon"].asString
                val customActionNormalColorString = placesJsonObject["normalColor"].asString
                customActions.add(
                    createCustomAction(
                        customActionBehaviorString,
                        customActionValue,
                        customActionName,
                        customActionIconString,
                        customActionNormalColorString
                    )
                )
            }
        }
    } catch (throwable: Throwable) {
        // Every failure inside the try, including the JsonParseException thrown for a missing "places" key or
        // field, is caught here and rethrown as a new JsonParseException, so callers see only this message with
        // the cause's text folded into it.
        throw JsonParseException("Expected custom actions file |${customActionsFilePath}| to be available and in proper form but got exception |${throwable}]")
    }
    return customActions
}

fun logPrimaryQueueIDNotFound(poi: POI, primaryQueueId: String) {
    Log.d(
        "dorvomex",
        "POI |${poi}| has |primaryQueueId| of |${primaryQueueId}| but no |queueType|"
    )

}

/**
 * Null or blank input means there is no simulated position and gives null. Otherwise the text must
 * be JSON with a "simPosition" object holding lat, lng and levelID. A missing field throws
 * IllegalArgumentException, malformed JSON throws from the parser, and an unknown levelID throws
 * from determineLevel.
 */
internal fun maybeExtractSimPositionFromString(
    buildings: List<Building>,
    possibleGoodJsonString: String?
): CurrentLocation? {
    var currentLocation: CurrentLocation? = null
    if (possibleGoodJsonString != null && possibleGoodJsonString.isNotBlank()) {
        var lat : Double? = null
        var lng : Double? = null
        var levelId : String? = null
        val jsonElement: JsonElement = JsonParser.parseString(possibleGoodJsonString)
        val simPosition = jsonElement.asJsonObject.get("simPosition").asJsonObject
        if (simPosition.has("lat")) {
            lat = simPosition.get("lat").asDouble
        }
        if (simPosition.has("lng")) {
            lng = simPosition.get("lng").asDouble
        }
        if (simPosition.has("levelID")) {
            levelId = simPosition.get("levelID").asString
        }
        if (lat != null && lng != null && levelId != null) {
            val latLng = LatLng(lat, lng)
            currentLocation = createCurrentLocation(latLng, determineLevel(buildings, levelId))
        } else {
            throw IllegalArgumentException("Could not extract a valid simulated position from |$possibleGoodJsonString|")
        }
    }
    return currentLocation
}

/**
 * Extracts a POI id from a search query: first through HIDDEN_POI_ID_QUERY_REGEX, taking group 1,
 * and otherwise by reading a string "poiId" from a JSON object. Text that is not a JSON object
 * returns null. "coffee shop" fails to parse, throwing JsonSyntaxException, which is a
 * JsonParseException. "coffee" parses leniently into a string primitive, and asJsonObject then
 * throws IllegalStateException. Both exceptions are caught. A non-string poiId also gives null.
 */
internal fun maybeExtractHiddenPOIIDFromQuery(str: String): String? {
	val trimmed = str.trim()
	return when {
		trimmed.contains(HIDDEN_POI_ID_QUERY_REGEX) -> {
			val matchResult = HIDDEN_POI_ID_QUERY_REGEX.find(trimmed)
			val matchValue = matchResult!!.groupValues[1]
			matchValue
		}
		else -> {
			var poiID : String? = null
			try {
				val jsonElement: JsonElement = JsonParser.parseString(trimmed)
				val poiElement = jsonElement.asJsonObject.get("poiId")
				if (poiElement != null) {
					val poiElementPrimitive = poiElement as? JsonPrimitive
					if (poiElementPrimitive != null) {
						if (poiElementPrimitive.isString) {
							val maybePoiID = poiElement.asString
							if(maybePoiID != null) {
								poiID = maybePoiID
							}
						}
					}
				}
			} catch(dontCare: JsonParseException) {
				// ignore
			} catch(dontCare: IllegalStateException) {
				// ignore
			}
			poiID
		}
	}
}

internal fun lookupBuildingById(buildings: List<Building>, id: String): Building? =
	buildings.firstOrNull {
		it.id == id
	}

/**
 * Returns the first level with the id, in building order, or null.
 */
internal fun lookupLevelById(buildings: List<Building>, levelID: String): Level? =
	buildings.flatMap {
		it.levels.filter {
			levelID == it.id
		}
	}.firstOrNull()

/**
 * Keys edges by the text form of the node pair, e.g. "(A, B)" built from the nodes' toString; A→B
 * and B→A give different keys.
 */
internal fun navEdgeHashId(originNavNode: NavNode, destinationNavNode: NavNode) =
	Pair(originNavNode, destinationNavNode).toString()

internal fun navEdgeHashId(navEdge: NavEdge) =
	navEdgeHashId(navEdge.originNavNode, navEdge.destinationNavNode)

/**
 * Joins the text of the path's way points with "->", e.g. A, B, C gives "A->B->C"; an empty path
 * gives an empty string.
 */
internal fun navEdgesToString(navPath: NavPath): String {
	var result = ""
	navPath.wayPoints.forEach {
		val sep = if (result.isBlank()) "" else "->"
		result = "$result$sep${it}"
	}
	return result
}

/**
 * Falls back to the building's default level when no level has the ordinal.
 */
internal fun lookupLevelInBuildingForOrdinalOrBuildingDefault(
	building: Building,
	ordinal: Int
) =
	building
		.levels
		.firstOrNull {
			it.ordinal == ordinal
		} ?: building.defaultLevel

/**
 * Mapbox image id for a POI's custom image, e.g. "P1" → "llcustom:P1".
 */
internal fun mapboxImageID(poiID: String): String {
	return "llcustom:$poiID"
}

internal fun lookupPOIById(poisByID: Map<String, POI>, id: String): POI? =
	poisByID[id]


/**
 * Builds the properties for a route line. When pathHasAlternatives is true, the category follows
 * the edge type: Train gives nav.train, Bus gives nav.transit, SecurityCheckpoint gives
 * nav.secure, and all others give nav.primary. When it is false, every edge is nav.alternative.
 * ordinalId comes from the origin's level, so navigationFeaturesForOrdinal keeps an edge that
 * spans floors only on its starting floor; s and d carry the node ids.
 */
internal fun makeFeaturePropertiesForNavEdge(
	navEdge: NavEdge,
	pathHasAlternatives: Boolean
): JsonObject {
	val category = if (pathHasAlternatives) {
		when (navEdge.navEdgeType) {
			NavEdgeType.Elevator, NavEdgeType.Escalator, NavEdgeType.Stairs -> "nav.primary"
			NavEdgeType.Ground -> "nav.primary"
			NavEdgeType.Train -> "nav.train"
			NavEdgeType.Bus -> "nav.transit"
			NavEdgeType.SecurityCheckpoint -> "nav.secure"
			else -> "nav.primary"
		}
	} else {
		"nav.alternative"
	}
	val properties = JsonObject()
	properties.addProperty("ordinalId", navEdge.originNavNode.level.ordinal)
	properties.addProperty("s", navEdge.originNavNode.id)
	properties.addProperty("d", navEdge.destinationNavNode.id)
	properties.addProperty("strokeColor", "#ff00ff")
	properties.addProperty("category", category)
	return properties
}

/**
 * Only latitude and longitude are set; every other Location field keeps its default.
 */
internal fun makeLocationFromLatLng(latLng: LatLng): Location = Location("").apply {
	latitude = latLng.latitude
	longitude = latLng.longitude
}

internal fun mapboxLatLngToLLatLng(incoming: LatLng?): LLLatLng? = incoming?.let { LLLatLng(it) }

/**
 * Resolves a public navigation point to a location. The current location is returned as given and
 * may be null. A POI id must match a POI, and the POI itself serves as the location. A position
 * must name an existing level. The when covers each subtype without an else, so a new subtype must
 * be handled here.
 */
fun makeLLLocationForLLNavigationPoint(
	llNavigationPoint: LLNavigationPoint,
	pois: List<POI>,
	buildings: List<Building>,
	currentLocation: CurrentLocation?
): LLLocation? =
	when(llNavigationPoint) {
		is LLNavigationPointForCurrentLocation -> currentLocation
		is LLNavigationPointForPOI -> {
			val poi = findPOIByPOIID(pois, llNavigationPoint.poiID)
			poi
		}
		is LLNavigationPointForPosition -> {
			makeLLLocationForPosition(llNavigationPoint, buildings)
		}
	}

/**
 * Themes and merges every level's GeoJSON whose level has the ordinal, across buildings, into one
 * collection.
 */
internal fun mergeFeatureCollectionsForOrdinal(llState: LLState, ordinal: Int): FeatureCollection {
	val mapboxFeatureCollectionForLevel =
		llState.mapboxFeatureCollectionForLevel.filter { entry: Map.Entry<Level, String> ->
			ordinal == entry.key.ordinal
		}
	val list = mapboxFeatureCollectionForLevel.map { entry: Map.Entry<Level, String> ->
		entry.value
	}.map { applyMapTheme(llState, it) }
	val mergedMapboxFeatureCollection = mergeThemedGeoJSONFeatureCollections(list)
	return mergedMapboxFeatureCollection
}

/**
 * Keeps only features whose ordinalId equals the ordinal and is held as an Int, as the badges and
 * nav edge properties built here store it. A feature without ordinalId, or with another numeric
 * type such as 2.0 as a Double, is dropped. The collection must have a feature list.
 */
internal fun navigationFeaturesForOrdinal(
	featureCollectionForNavigation: FeatureCollection,
	ordinal: Int
): FeatureCollection {
	val featuresForOrdinal =
		featureCollectionForNavigation.features()!!.filter { feature ->
			feature.hasProperty("ordinalId").let { hasOrdinalIdProp ->
				if (hasOrdinalIdProp) {
					val numberProperty = feature.getNumberProperty("ordinalId")
					if (numberProperty is Int && ordinal == numberProperty) {
						true
					} else {
						false
					}
				} else {
					false
				}
			}
		}
	return FeatureCollection.fromFeatures(featuresForOrdinal)
}

/**
 * Concatenates the features in list order; collections without a feature list add nothing.
 */
internal fun mergeThemedGeoJSONFeatureCollections(themedGeoJSONFeatureCollections: List<FeatureCollection>): FeatureCollection {
	val features = mutableListOf<Feature>()
	themedGeoJSONFeatureCollections.forEach { themedGeoJSONFeatureCollection ->
		themedGeoJSONFeatureCollection.features()?.let { features.addAll(it) }
	}
	val result: FeatureCollection = FeatureCollection.fromFeatures(features)
	return result
}

/**
 * Parses an asset version in yyyy-MM-dd'T'HH:mm:ss form as UTC. Appending "-0000" supplies the
 * zone offset that the trailing Z in the pattern requires. Text that does not fit makes
 * SimpleDateFormat.parse throw ParseException.
 */
internal fun parseAssetVersion(assetVersion: String) : Calendar {
	val mostlyParsable = "$assetVersion-0000"
	val mostlyParsableCalendar = Calendar.getInstance()
	mostlyParsableCalendar.timeZone = TimeZone.getTimeZone("UTC")
	val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
	val date = dateFormat.parse(mostlyParsable) ?: throw ParseException("Could not parse $assetVersion", 0)
	mostlyParsableCalendar.time = date
	return mostlyParsableCalendar
}

/**
 * levelID must name an existing level, or findLevelById throws IllegalArgumentException.
 */
internal fun makeLLLocationForPosition(
	llNavigationPoint: LLNavigationPointForPosition,
	buildings: List<Building>
) = LatLng(llNavigationPoint.latitude, llNavigationPoint.longitude).let {
	val levelForId =
		findLevelById(buildings, llNavigationPoint.levelID)
	LLLocation(it, levelForId, 0, llNavigationPoint.name)
}

/**
 * Reads a color from the override object when it has the key, and from the base colors otherwise.
 * The base must contain the key even when it is overridden, because the base is read first. The
 * chosen text goes through Color.parseColor, so it must be in a form such as #RRGGBB.
 */
fun parseLLUIThemeColorForKey(
	colorsJsonObject: JsonObject,
	darkModeColors: JsonObject?,
	key: String
): Int {
	val colorValueDefault: String = colorsJsonObject[key].asString
	val darkColorsKey = key
	var darkColorTest = darkModeColors?.get(darkColorsKey)?.asString
	if (darkColorTest == null) {
		darkColorTest = colorValueDefault
	}
	val color = Color.parseColor(darkColorTest)
	return color
}

/**
 * Font counterpart of parseLLUIThemeColorForKey, with the same override-first rule and the same
 * requirement that the base hold the key.
 */
fun parseLLUIThemeFontForKey(
	fontsJsonObject: JsonObject,
	darkModeFonts: JsonObject?,
	key: String
): LLUIFont {
	val fontDefault: JsonObject = fontsJsonObject[key].asJsonObject

	val darkColorsKey = key
	val darkColorTest = darkModeFonts?.get(darkColorsKey)?.asJsonObject

	val fontJsonObject = if (darkColorTest != null) {
		darkColorTest
	} else {
		fontDefault
	}

	return parseLLUIThemeFontJsonObject(fontJsonObject)
}

/**
 * A fontWeight of "normal" or "bold" maps to those styles. Any other value is read as a numeric
 * weight on API 28 and above, e.g. "500", and falls back to normal below 28, where non-numeric
 * text is also accepted. fontSize may end in "sp", which is stripped, e.g. "14sp" → 14.0; the
 * remaining number must parse as a float.
 */
fun parseLLUIThemeFontJsonObject(fontJsonObject: JsonObject): LLUIFont {
	val fontWeight = fontJsonObject.get("fontWeight").asString
	val typeface = when (fontWeight) {
		"normal" -> Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
		"bold" -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
		else -> {
			if (Build.VERSION.SDK_INT >= 28) {
				val parsedStyle = fontWeight.toInt()
				Typeface.create(Typeface.DEFAULT, parsedStyle, false)
			} else {
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
			}
		}
	}

	var fontSize = fontJsonObject.get("fontSize").asString
	if (fontSize.endsWith("sp")) {
		fontSize = fontSize.subSequence(0, fontSize.length - 2).toString()
	}
	val fontSizeFloat = fontSize.toFloat()
	return LLUIFont(typeface, fontSizeFloat)
}

/**
 * Builds the UI theme from the base JSON's colors and fonts, letting the "colors" and "fonts"
 * objects of an optional override JSON replace single keys. Every listed key must exist in the
 * base, and the order of the arguments to LLUITheme must match its constructor.
 */
internal fun parseLLUIThemeJson(jsonString: String, overrideUIThemeString: String?): LLUITheme {
    val parser = JsonParser()
    val initialParse: JsonObject = parser.parse(jsonString).asJsonObject
    val colorsJsonObject = initialParse.getAsJsonObject("colors")
    val fontsJsonObject = initialParse.getAsJsonObject("fonts")
    val overrideUIThemeJsonObject = overrideUIThemeString?.let { parser.parse(it).asJsonObject }
    val overridesColorsJsonObject = overrideUIThemeJsonObject?.getAsJsonObject("colors")
    val overridesFontsJsonObject = overrideUIThemeJsonObject?.getAsJsonObject("fonts")
    val globalPrimary = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalPrimary")
    val globalPrimaryText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalPrimaryText")
    val globalPrimaryButton = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalPrimaryButton")
    val globalPrimaryButtonHover = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalPrimaryButtonHover")
    val globalPrimaryButtonText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalPrimaryButtonText")
    val globalSecondary = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalSecondary")
    val globalSecondaryText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalSecondaryText")
    val globalSecondaryButton = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalSecondaryButton")
    val globalSecondaryButtonHover = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalSecondaryButtonHover")
    val globalSecondaryButtonText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalSecondaryButtonText")
    val globalBackground = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalBackground")
    val globalOverlay = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "globalOverlay")
    val mapNavBackground = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "mapNavBackground")
    val mapNavText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "mapNavText")
    val mapNavSearchResults = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "mapNavSearchResults")
    val mapNavSearchResultsText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "mapNavSearchResultsText")
    val widgetBackground = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "widgetBackground")
    val widgetText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "widgetText")
    val widgetIcons = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "widgetIcons")
    val myLocationPrimaryButton = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "myLocationPrimaryButton")
    val myLocationPrimaryButtonHover = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "myLocationPrimaryButtonHover")
    val statusWaitTimeBackground = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "statusWaitTimeBackground")
    val statusWaitTimeText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "statusWaitTimeText")
    val statusOnTimeAndOpenBackground = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "statusOnTimeAndOpenBackground")
    val statusOnTimeAndOpenText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "statusOnTimeAndOpenText")
    val statusClosedDepartedArrivedOccupiedBackground = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "statusClosedDepartedArrivedOccupiedBackground")
    val statusClosedDepartedArrivedOccupiedText = parseLLUIThemeColorForKey(colorsJsonObject, overridesColorsJsonObject, "statusClosedDepartedArrivedOccupiedText")
    val h1regular: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H1_Regular")
    val h1medium: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H1_Medium")
    val h2light: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H2_Light")
    val h2regular: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H2_Regular")
    val h2medium: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H2_Medium")
    val h2bold: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H2_Bold")
    val h3regular: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H3_Regular")
    val h3medium: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H3_Medium")
    val h3bold: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H3_Bold")
    val h4regular: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H4_Regular")
    val h4medium: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H4_Medium")
    val h5regular: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H5_Regular")
    val h5medium: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H5_Medium")
    val h6regular: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H6_Regular")
    val h6medium: LLUIFont = parseLLUIThemeFontForKey(fontsJsonObject, overridesFontsJsonObject, "H6_Medium")
    return LLUITheme(globalPrimary, globalPrimaryText, globalPrimaryButton, globalPrimaryButtonHover,
        globalPrimaryButtonText, globalSecondary, globalSecondaryText, globalSecondaryButton,
        globalSecondaryButtonHover, globalSecondaryButtonText, globalBackground, globalOverlay,
        mapNavBackground, mapNavText, mapNavSearchResults, mapNavSearchResultsText,
        widgetBackground, widgetText, widgetIcons, myLocationPrimaryButton,
        myLocationPrimaryButtonHover, statusWaitTimeBackground, statusWaitTimeText,
        statusOnTimeAndOpenBackground, statusOnTimeAndOpenText,
        statusClosedDepartedArrivedOccupiedBackground,
        statusClosedDepartedArrivedOccupiedText, h1regular, h1medium,
        h2light, h2regular, h2medium, h2bold, h3regular, h3medium, h3bold, h4regular, h4medium,
        h5regular, h5medium, h6regular, h6medium)
}

/**
 * Arrays and objects become raw expressions built from their JSON text, and string and number
 * primitives become literals. Boolean primitives and JsonNull are not handled and throw
 * IllegalArgumentException.
 */
internal fun parseMapBoxExpression(jsonElement: JsonElement): Expression {
    if (jsonElement.isJsonArray) {
        return Expression.raw(jsonElement.asJsonArray.toString())
    } else if (jsonElement.isJsonObject) {
        return Expression.raw(jsonElement.asJsonObject.toString())
    } else if (jsonElement.isJsonPrimitive) {
        val jsonPrimitive = jsonElement.asJsonPrimitive
        val actualVal = if (jsonPrimitive.isString) {
            jsonPrimitive.asString
        } else if (jsonPrimitive.isNumber) {
            jsonPrimitive.asNumber
        } else {
            throw IllegalArgumentException("Unhandled JsonPrimitive |${jsonPrimitive}| while parsing to Mapbox Expression")
        }
        return Expression.literal(actualVal)
    } else {
        throw IllegalArgumentException("Unhandled JsonElement |${jsonElement}| while parsing to Mapbox Expression")
    }
}

internal fun prependHTTPSIfMissingFromURL(url: String): String {
    val missingHTTPS = !url.startsWith("https://") && !url.startsWith("http://")
    val newUrl = if (missingHTTPS) {
        "https://$url"
    } else {
        url
    }
    return newUrl
}

/**
 * Reverses queueSubtypesObjToJSON: each id in the JSON string array is resolved against
 * availableQueueSubtypes, keeping array order. An unknown id throws NoSuchElementException from
 * first.
 */
internal fun queueSubtypesJSONToObj(json: String, availableQueueSubtypes: List<QueueSubtype>): List<QueueSubtype> {
    val queueSubtypesArray = JsonParser().parse(json).asJsonArray
    val selectedQueueSubtypes = mutableListOf<QueueSubtype>()
    queueSubtypesArray.forEach {
        val aQueueSubtypeId = it.asString
        val parsedQueueSubtype = availableQueueSubtypes.first { it.id == aQueueSubtypeId }
        selectedQueueSubtypes.add(parsedQueueSubtype)
    }
    return selectedQueueSubtypes
}

/**
 * Writes the ids as a JSON string array, e.g. ids a and b → ["a","b"], and an empty list → []. Ids
 * are inserted between quotes as they are.
 */
internal fun queueSubtypesObjToJSON(selectedQueueSubtypes: List<QueueSubtype>): String {
    val sb = StringBuilder()
    sb.append("[")
    for ((theIndex, aQueueSubtype) in selectedQueueSubtypes.withIndex()) {
        sb.apply {
            append("\"")
            append(aQueueSubtype.id)
            append("\"")
            // Build the string ...,...,... but not putting a comma after the final item
            // because appending a comma there would make the array invalid
            // to anything parsing it based upon the JSON's closing ']'
            if (theIndex != selectedQueueSubtypes.lastIndex) {
                append(",")
            }
        }
    }
    sb.append("]")
    return sb.toString()
}

/**
 * Reverses recentSearchesObjToJSON. Each element needs a type and a value. A POI result whose id
 * is not in poisByID fails the !!, and an unknown type throws IllegalArgumentException.
 */
internal fun recentSearchesJSONToObj(json: String, poisByID: Map<String, POI>): List<SearchResult> {
    val recentSearches: MutableList<SearchResult> = ArrayList()
    val searchResultsJsonArray = JsonParser().parse(json).asJsonArray
    searchResultsJsonArray.forEach {
        // Sample JSON array:
        //
        // [{ "type": "SearchSuggestion", "value": "Bathroom" }, { "type": "SearchResultPOI", "value": "LLABCD" }, { "type": "SearchSuggestion", "value": "coffee cubs" }, { "type": "SearchResultPOI", "value": "LLEFGH" }]
        //
        val searchResultJsonObj = it.asJsonObject
        val type = searchResultJsonObj.get("type").asString
        val value = searchResultJsonObj.get("value").asString!!
        val searchResult: SearchResult = when (type) {
            "SearchSuggestion" -> {
                SearchSuggestion(value)
            }
            "SearchResultPOI" -> {
                val poi = lookupPOIById(poisByID, value)!!
                SearchResultPOI(poi)
            }
            else -> {
                throw IllegalArgumentException("Can't instantiate SearchResult for |${it}|")
            }
        }
        recentSearches.add(searchResult)
    }
    return recentSearches
}

/**
 * Writes each result as {"type":…,"value":…}. Suggestions store their text and POI results store
 * their POI id, which recentSearchesJSONToObj resolves back.
 */
internal fun recentSearchesObjToJSON(recentSearches: List<SearchResult>): String {
    val sb = StringBuilder()
    sb.append("[")
    for ((theIndex, aSearchResult) in recentSearches.withIndex()) {
        sb.apply {
            append("{")
            append("\"")
            append("type")
            append("\"")
            append(":")
            append("\"")
            val type = when (aSearchResult) {
                is SearchSuggestion -> "SearchSuggestion"
                is SearchResultPOI -> "SearchResultPOI"
                else -> {
                    throw IllegalArgumentException("Can't get type for SearchResult subclass |${aSearchResult}|")
                }
            }
            append(type)
            append("\"")
            append(",")
            append("\"")
            append("value")
            append("\"")
            append(":")
            append("\"")
            val value = when (aSearchResult) {
                is SearchSuggestion -> aSearchResult.searchSuggestion
                is SearchResultPOI -> aSearchResult.poi.id
                else -> {
                    throw IllegalArgumentException("Can't get value for SearchResult subclass |${aSearchResult}|")
                }
            }

            append(value)
            append("\"")
            append("}")
            // Build the string ...,...,... but not putting a comma after the final item
            // because appending a comma there would make the array invalid
            // to anything parsing it based upon the JSON's closing ']'
            if (theIndex != recentSearches.lastIndex) {
                append(",")
            }
        }
    }
    sb.append("]")
    return sb.toString()
}

// @param layerJSONObject: JSONObject e.g.
//
// { "source": "composite"
// , "id": "General - labels - big - Symbol"
// , "source-layer": "caption"
// , "minzoom": 8
// , "type": "symbol"
// , "filter": [ ... ]
// , "layout": { ... }
// , "paint": { ... }
// }
//
// @return JSONObject
//
// Removes `source-layer` from the layer when it has a non-empty one.
internal fun removeSourceLayer(layerJSONObject: JSONObject): JSONObject {
    // optString gives an empty string for a missing key, so only a non-empty source-layer is
    // removed; the object is mutated and returned.
    val sourceLayerValue = layerJSONObject.optString("source-layer")
    if (sourceLayerValue.isNotEmpty()) {
        layerJSONObject.remove("source-layer")
    }
    return layerJSONObject
}

// Removes the `sources` section from the style JSON, if present.
internal fun removeSourcesSectionFromStyleJSON(styleJSONObject: JSONObject) {
    if (styleJSONObject.has("sources")) {
        styleJSONObject.remove("sources")
    }
}

// Replaces spaces and prepends a missing "https://", then logs a warning if the URL is still invalid.
internal fun repairInvalidURL(urlOriginal: String): String {
    // The URL is returned even when it is still invalid; the warning goes to llLogWarning and
    // never stops parsing.
    val urlRepaired1 = replaceSpacesInURL(urlOriginal)
    val urlRepaired2 = prependHTTPSIfMissingFromURL(urlRepaired1)
    if (!isURLValid(urlRepaired2)) {
        llLogWarning(IllegalArgumentException("Found invalid URL |$urlRepaired2| in POI links"))
    }
    return urlRepaired2
}

/**
 * Only spaces are encoded, each one as %20.
 */
internal fun replaceSpacesInURL(url: String): String {
    return url.replace(" ", "%20")
}


// @param layerJSONObject: JSONObject e.g. `{ "id": "background", "type": "background", "layout": { ... }, "paint": { ... } }
//
// @param darkModeEnabled: Boolean
//
// @param mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>
//
// @return JSONObject e.g.
//
// (added after call to `setPaintProperty()`)
//
// { ...
// , "paint": { "background-color": "rgba(var(--theme-basemap-venue-fill-color), 1)", "background-opacity": 0 }
// }
@Throws(JSONException::class)
internal fun setMapboxBackgroundLayerBackgroundColorToBaseMapVenueFillColor(layerJSONObject: JSONObject, darkModeEnabled: Boolean, mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>): JSONObject {
    /*
    Example themeRules:

    { false:
      { ... "basemap.venue":
        { "fillColor": "rgba: 43, 77, 72, 1"
        , ...
        }
      }
    , true:
      { ... "basemap.venue":
        { "fillColor": "rgba: 142, 200, 197, 1"
        , ...
        }
      }
    }

    Example "style.json":

    { ...
    , "layers": [
      { "id": "background", "type": "background", "layout": { "visibility": "none" }, "paint": { "background-color": "white", "background-opacity": "1" } }
      ...
      ]
    , ...
    }
     */

    /*
     Get the "fillColor" for "basemap.venue" and assign it to the background-color in the JSON object for the "background" layer within the array of layers
     */

    val layersJSONObjectID = layerJSONObject.getString("id")
    // Only the layer with the id "background" is changed; other layers are returned as the same
    // object. The rules must hold a "basemap.venue" entry with a "fillColor" for the chosen mode,
    // or getValue throws NoSuchElementException. For the dark map, that value comes from
    // darkFillColor after deriveMapBoxThemeRules renames it.
    val layersJSONObjectIsBackgroundLayer = "background" == layersJSONObjectID
    if (layersJSONObjectIsBackgroundLayer) {
        val result = mapBoxThemeRules.getValue(darkModeEnabled).getValue("basemap.venue").getValue("fillColor")

        // The paint is edited through a Gson object by setPaintProperty, and the result is
        // converted back to a JSONObject.
        val gsonJsonObject = convertJSONObjectToGsonJsonObject(layerJSONObject)
        setPaintProperty(gsonJsonObject, "background-color", Expression.ExpressionLiteral(result))
        val returnedLayerJSONObject = convertGsonJsonObjectToJSONObject(gsonJsonObject)

        return returnedLayerJSONObject
    } else {
        return layerJSONObject
    }
}

// @param layerJsonObject: JsonObject e.g.
//
// { "source": "composite"
// , "id": "Landmarks - background - Symbol"
// , "source-layer": "caption"
// , "type": "symbol"
// , "metadata": { ... }
// , "minzoom": 10
// , "filter": [ ... ]
// , "layout": { ... }
// }
internal fun setPaintProperty(layerJsonObject: JsonObject, property: String, expression: Expression) {
    // Creates the paint object when the layer has none, and otherwise drops any existing value for
    // the property; it then stores the expression by parsing its text form back into JSON.
    val isNew = !layerJsonObject.has("paint")
    val paintJsonObject = if (isNew) {
        val newPaintJsonObject = JsonObject()
        layerJsonObject.add("paint", newPaintJsonObject)
        newPaintJsonObject
    } else {
        layerJsonObject.get("paint").asJsonObject.apply {
            // Remove from the Set<String, JsonElement> entries in the JsonObject's internal `members` field value.
            remove(property)
        }
    }
    paintJsonObject.add(property, JsonParser().parse(expression.toString()))
}

/**
 * Works like dpToPx but also scales by the user's font size setting, truncating toward zero.
 */
internal fun spToPx(sp: Float, context: Context): Int {
    val rtn = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    return rtn
}

internal fun spriteSheetFileBaseNameInCacheDir(accountID: String, venueID: String, venueVersion: String): String {
    val filePath = spriteSheetFilesPathInCacheDir(accountID, venueID, venueVersion)
    return filePath + "spritesheet"
}

// @param sourceLayer: String e.g.
//
// * nav
// * building
// * caption
// * background
@Throws(JSONException::class)
internal fun substituteLegacySourceLayer(sourceLayer: String, layerID: String): String {
    // Two layer ids map directly to fixed sources. Otherwise the source-layer is matched against
    // the nav, ordinal and background patterns in that order, the first match winning, and no
    // match throws JSONException.
    return when (layerID) {
        "building labels" -> {
            "llBuildingLabelsSource"
        }
        "nav - line animation" -> {
            "llAnimatedNavSource"
        }
        else -> {
            if (SOURCE_LEGACY_LAYER_NAV_REGEX.matches(sourceLayer)) {
                "llNavSource"
            } else if (SOURCE_LEGACY_LAYER_ORDINAL_REGEX.matches(sourceLayer)) {
                "llOrdinalSource"
            } else if (SOURCE_LEGACY_LAYER_BACKGROUND_REGEX.matches(sourceLayer)) {
                "llBackgroundSource"
            } else {
                throw JSONException("Don't understand |source-layer| |${sourceLayer}| in layer |${layerID}|")
            }
        }
    }
}

// @param layersJSONObject: JSONObject e.g.
//
// { "source": "composite", "id": "General - labels - big - Symbol", "source-layer": "caption", "minzoom": 8, "type": "symbol", "filter": [ ... ], "layout": { ... }, "paint": { ... }  }
//
// @return String e.g.
//
// the substituted source: llBuildingLabelsSource, llAnimatedNavSource, llNavSource, llOrdinalSource, llBackgroundSource, composite
@Throws(JSONException::class)
internal fun substituteSourceLayer(layersJSONObject: JSONObject, layerID: String): String {
    // A layer with a non-empty source-layer takes its substituted source. Without one, ids in
    // SOURCE_IDS_TO_IGNORE get "composite", which transformStyleLayersJSON then drops unless the
    // id is background, and any other layer throws.
    val layersJSONObjectSourceLayerValue = layersJSONObject.optString("source-layer")
    return if (layersJSONObjectSourceLayerValue.isNotEmpty()) {
        substituteLegacySourceLayer(layersJSONObjectSourceLayerValue, layerID)
    } else if (SOURCE_IDS_TO_IGNORE.contains(layerID)) {
        "composite"
    } else {
        throw JSONException("Expected each layer to contain a |source-layer| but none for |id| in |${layersJSONObject}|")
    }
}

// Points the style's `glyphs` at the glyph files in the assets dir.
@Throws(JSONException::class)
internal fun transformStyleGlyphs(styleJSONObject: JSONObject) {
    styleJSONObject.put("glyphs", glyphsFilesBaseNameInAssetsDir())
}

/**
 * Rewrites the raw style for local use: glyphs come from the assets, the sprite from the venue's
 * cache, layers are re-sourced and themed for the given mode, and the sources section is removed.
 * The result is the style as JSON text.
 */
fun transformStyleJSON(
    accountID: String,
    venueID: String,
    venueVersion: String,
    rawStyleJSON: String,
    darkMode: Boolean,
    mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>): String {
    val styleJSONObject = JSONObject(rawStyleJSON)
    transformStyleGlyphs(styleJSONObject)
    transformStyleSprite(accountID, venueID, venueVersion, styleJSONObject)
    transformStyleLayersJSON(styleJSONObject, darkMode, mapBoxThemeRules)
    removeSourcesSectionFromStyleJSON(styleJSONObject)
    return styleJSONObject.toString()
}

/**
 * Rebuilds the layers array. Each layer gets a source, and composite layers other than background
 * are dropped. The rest are validated, lose their source-layer and have their font forced; the
 * background layer also takes the themed fill color. Layer order is kept.
 */
@Throws(JSONException::class)
fun transformStyleLayersJSON(
    styleJSONObject: JSONObject,
    darkMode: Boolean,
    mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>) {
    val layersJSONArray = styleJSONObject.getJSONArray("layers")
    val transformedLayersJSONArray = JSONArray()
    for (i in 0 until layersJSONArray.length()) {
        var layerJSONObject = layersJSONArray.getJSONObject(i)
        layerJSONObject = addSourceToLayerIfMissing(layerJSONObject)
        val sourceName = layerJSONObject.getString("source")
        val layerID = layerJSONObject.getString("id")
        if ("composite" == sourceName && "background" != layerID) {
            Log.i("dorvomex", "Filtered out a layer with |source| == |composite|")
        } else {
            validateSourceName(layerJSONObject)
            layerJSONObject = removeSourceLayer(layerJSONObject)
            layerJSONObject = forceFontGlyphsToNotoSans(layerJSONObject)
            if ("background" == layerID) {
                layerJSONObject = setMapboxBackgroundLayerBackgroundColorToBaseMapVenueFillColor(layerJSONObject, darkMode, mapBoxThemeRules)
            }
            transformedLayersJSONArray.put(layerJSONObject)
        }
    }
    styleJSONObject.put("layers", transformedLayersJSONArray)
}

@Throws(JSONException::class)
fun transformStyleSprite(accountID: String, venueID: String, venueVersion: String, styleJSONObject: JSONObject) {
    styleJSONObject.put("sprite", spriteSheetFileBaseNameInCacheDir(accountID, venueID, venueVersion))
}

/**
 * Downloads dynamic POI data and applies it. On success, each entry updates the POI with its id in
 * poisByID, which must contain every id returned, and postUpdateFunction then receives pois. On
 * failure, the error goes to the warning listener and postUpdateFunction still receives the
 * unchanged pois. pois and poisByID must hold the same POI objects for the updates to show in the
 * list passed on. Null account or venue ids throw before the download starts.
 */
suspend fun updateDynamicPOIs(accountID: String?, venueID: String?, poisByID: Map<String, POI>, pois: List<POI>, postUpdateFunction: suspend (List<POI>) -> Unit) {

    Log.d("dorvomex", "Updating dynamic POIs for accountID |$accountID| and venueID |$venueID|")

    val updatePOIsFunction: suspend (Map<String, LLDynamicPOIListEntry>) -> Unit = { dynamicPOIsList: Map<String, LLDynamicPOIListEntry> ->

        // First fold the dynamicPOI data into the existing POI data
        dynamicPOIsList.forEach {

            val dynamicPOIID = it.key
            val dynamicPOIEntry = it.value

            val poi = poisByID.getValue(dynamicPOIID)
            determineQueueStatusOpenOrClosedAndMaybeQueueTime(poi, dynamicPOIEntry)

        }

        // Then hand the updated POIs on
        Log.d("dorvomex", "Updating dynamic POIs succeeded")
        postUpdateFunction(pois)
    }

    val errorHandlingFunction: suspend (Throwable) -> Unit = { throwable: Throwable ->
        Log.d("dorvomex", "Updating dynamic POIs failed so logging warning |${throwable}| and continuing program flow")
        llPublicDI().onWarningListener?.onWarning(throwable)

        postUpdateFunction(pois)
    }

    llPrivateDI().dynamicPOIsDownloader.downloadDynamicPOIs(accountID!!, venueID!!, updatePOIsFunction, errorHandlingFunction)
}

/**
 * Rejects null, the text "null" and the "MISSING_POIS_FILE" placeholder that venueFilesObjToJSON
 * writes for a missing POIs file.
 */
fun validPOISFileNameForData3Point0Format(poisFileName: String?): Boolean {
    return (poisFileName != null) && ("null" != poisFileName) && ("MISSING_POIS_FILE" != poisFileName)
}

/**
 * Every layer except background must use a source in SOURCES_LL, or an IllegalArgumentException is
 * thrown.
 */
@Throws(JSONException::class)
fun validateSourceName(layerJSONObject: JSONObject) {
    val sourceName = layerJSONObject.getString("source")
    val layerID = layerJSONObject.getString("id")
    if (!SOURCES_LL.contains(sourceName) && ("background" != layerID)) {
        throw IllegalArgumentException("Unrecognized source |$sourceName| on layer")
    }
}

/**
 * Writes the files object as JSON with keys in the order nav, geoJson, pois, spritesheet, style,
 * theme, venueData. A null pois is written as "MISSING_POIS_FILE", so the entry reads back as not
 * in the 3.0 format. Values are placed between quotes as they are.
 */
fun venueFilesObjToJSON(venueFiles: LLVenueFiles): String {

    val venueFilesJSONBuilder = StringBuilder()

    venueFilesJSONBuilder.apply {
        append("{")
        append("\"")
    }.apply {
        append("nav")
        append("\"")
        append(":")
    }.apply {
        append("\"")
        append(venueFiles.nav)
        append("\"")
        append(",")
        append("\"")
    }.apply {
        append("geoJson")
        append("\"")
        append(":")
        append("\"")
        append(venueFiles.geoJson)
        append("\"")
        append(",")
    }.apply {

        val poisFieldValue = venueFiles.pois ?: "MISSING_POIS_FILE"

        append("\"")
        append("pois")
        append("\"")
        append(":")

        append("\"")
        append(poisFieldValue)
        append("\"")

        append(",")
    }.apply {
        append("\"")
        append("spritesheet")
        append("\"")
        append(":")
        append("\"")
        append(venueFiles.spritesheet)
        append("\"")
        append(",")
    }.apply {
        append("\"")
        append("style")
        append("\"")
        append(":")
        append("\"")
        append(venueFiles.style)
        append("\"")
        append(",")
    }.apply {
        append("\"")
        append("theme")
        append("\"")
        append(":")
        append("\"")
        append(venueFiles.theme)
        append("\"")
        append(",")
    }.apply {
        append("\"")
        append("venueData")
        append("\"")
        append(":")
        append("\"")
        append(venueFiles.venueData)
        append("\"")
        append("}")
    }

    return venueFilesJSONBuilder.toString()
}

/**
 * Kotlin's lowercase() uses the invariant locale, so the result does not depend on the device
 * language.
 */
fun venueIDToLowerCase(venueID: String): String {
    return venueID.lowercase()
}

/**
 * Writes the venue list as a JSON object keyed by each entry's id, mirroring the fields that
 * venueListJSONtoObj reads. beaconRegions and positioningSupported are written only when present
 * and non-empty, and the two dynamic-POI flags are written as quoted text such as "true". Commas
 * go between entries but not after the last one.
 */
fun venueListObjToJSON(venueList: LLVenueList): String {

    val stringBuilder = StringBuilder()

    stringBuilder.append("{")

    val venueIDs = venueList.keys.toList()
    for (venueIndex in venueIDs.indices) {

        val venueID = venueIDs[venueIndex]
        val venueListEntryObj = venueList.getValue(venueID)

        // {"id": {

        stringBuilder.append("\"").append(venueListEntryObj.id).append("\"").append(":").apply {

            append("{")
            append("\"").apply {

                append("airportCode").append("\"")
                append(":")
                append("\"").append(venueListEntryObj.airportCode).append("\"")
                append(",")
                append("\"").apply {
                    append("assetVersion")
                    append("\"")
                    append(":")
                    append("\"").append(venueListEntryObj.assetVersion).append("\"")
                    append(",")

                    // beaconRegions
                    venueListEntryObj.beaconRegions?.let { beaconRegionsObj ->
                        if (beaconRegionsObj.isNotEmpty()) {
                            append("\"").apply {
                                append("beaconRegions")
                                append("\"")
                                append(":")
                                append("[")
                                beaconRegionsObj.forEachIndexed { index, beaconRegionEntryObj ->
                                    append("{")
                                    append("\"").apply {
                                        append("uuid")
                                        append("\"")
                                        append(":")
                                        append("\"").append(beaconRegionEntryObj.uuid).append("\"")

                                        append("}")
                                        if (index != (beaconRegionsObj.size - 1)) append(",") // avoid putting trailing comma after last element
                                    }
                                }
                                append("]")
                                append(",")
                            }
                        }
                    }

                    append("\"").apply {
                        append("hasDynamicPOIs")
                        append("\"")
                        append(":")
                        append("\"").append(venueListEntryObj.hasDynamicPOIs).append("\"")
                        append(",")
                    }.apply {

                        // hasDynamicSecurityWaitTimePOIs
                        append("\"").apply {
                            append("hasDynamicSecurityWaitTimePOIs")

                            append("\"")
                            append(":")
                            append("\"").append(venueListEntryObj.hasDynamicSecurityWaitTimePOIs).append("\"")
                            append(",")

                        }.apply {
                            append("\"")
                            append("id").append("\"")
                            append(":")
                            append("\"").append(venueListEntryObj.id).append("\"")
                            append(",")
                        }.apply {
                            append("\"")
                            append("locale").append("\"")
                            append(":")
                            append("\"").append(venueListEntryObj.locale).append("\"")
                            append(",")

                            venueListEntryObj.positioningSupported?.let { positioningSupportedObj ->
                                if (positioningSupportedObj.isNotEmpty()) {
                                    append("\"").apply {
                                        append("positioningSupported").append("\"")
                                        append(":")
                                        append("[")
                                        positioningSupportedObj.forEachIndexed { index, it ->
                                            append("\"").append(it).append("\"")
                                            if (index != (positioningSupportedObj.size - 1)) append(",")
                                        }
                                        append("]")
                                        append(",")
                                    }
                                }
                            }

                        }.apply {
                            append("\"")
                            append("name").append("\"")
                            append(":")
                            append("\"").append(venueListEntryObj.name).append("\"")
                            append(",")
                        }.apply {
                            append("\"")
                            append("files").append("\"")
                            append(":")
                            append(venueFilesObjToJSON(venueListEntryObj.files))
                        }.apply {
                            append("}")

                            if (venueIndex != venueIDs.lastIndex) append(",")
                        }

                    }

                }

            }

        }

    }

    stringBuilder.append("}")

    return stringBuilder.toString()
}

fun warnAboutSkippingVenueIDDueToMissingDate3Point0Format(venueID: String) {
    Log.w("dorvomex", "Skipping venueID |$venueID| because its assets need to be regenerated to 'Data 3.0' format")
}

fun workAroundMapboxErrorForBlankLiteralExpressions(expression: Expression): Expression {

    // A blank literal makes Mapbox fail with 'expected a literal expression', so it is replaced by a switch that always yields ""
    if (Expression.literal("") == expression) {
        Log.d("dorvomex", "Overriding blank literal to |$expression| to prevent Mapbox error 'expected a literal expression'")
        return switchCase(
                        eq(get("id"), "0"),
            literal(""),
            literal(""))
    } else {
       return expression
    }
}
