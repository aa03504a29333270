package com.dorvomex.sdk.llprivate

import android.util.Log
import b.e.e.k_2
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.dorvomex.sdk.llpublic.LLLatLng
import com.dorvomex.sdk.llpublic.LLLevel
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

internal fun extractQueueSubtypeForSecurityPOIs(
    securityPOIJsonObjectOrNull: JsonObject?,
    queueTypes: List<QueueType>
): Map.Entry<QueueType, QueueSubtype>? {
    val queueTypeAndQueueSubtype: Map.Entry<QueueType, QueueSubtype>?
    if (securityPOIJsonObjectOrNull != null) {
        queueTypeAndQueueSubtype =
            if (securityPOIJsonObjectOrNull.has("queueSubtype")) {
                // Presence of "queueSubtype" is taken to mean "queueType" is present too; without
                // it, get returns null and asString fails.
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
        // Strips the last part and then its dot, e.g. "dolor.sit.amet" loses "amet" to give
        // "dolor.sit.", then "dolor.sit". A category with no dot, such as "eat", gives an empty
        // string rather than null.
        category.removeSuffix(superCategoryParts.last()).removeSuffix(".")
    }

fun extractTagsIfExist(poiJsonObject: JsonObject): List<String> =
    extractTagTypeIfExist(poiJsonObject, "isUserSearchable", true)

internal fun extractVenueCategory(venueID: String, venueDataJsonObject: JsonObject) =
    venueDataJsonObject.getAsJsonObject(venueID).get("category").asString

internal fun extractVenueDetails(venueID: String, venueDataJsonObject: JsonObject) =
    venueDataJsonObject.getAsJsonObject(venueID).get("details").asString

internal fun extractVenueName(venueID: String, venueDataJsonObject: JsonObject) =
    venueDataJsonObject.getAsJsonObject(venueID).get("name").asString

internal fun extractWeeklyOperatingHours(
    poiJsonObject: JsonObject,
    locale: Locale
): WeeklyOperatingHours? {
    // A missing "operationHours" gives null hours rather than an error. A JSON null value is not
    // covered by the safe call, because get returns a JsonNull and asString then throws.
    val rawHours = poiJsonObject.get("operationHours")?.asString
    return rawHours?.let {
        deriveWeeklyOperatingHours(
            it,
            locale
        )
    }
}

internal fun filterOutSectionFeatures(
    featureCollection: FeatureCollection
): FeatureCollection {
    val features = featureCollection.features()
        ?.filter { !featureRepresentsASection(it) }
    return features?.let { FeatureCollection.fromFeatures(it) }
        ?: featureCollection
}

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

internal fun findPOIByPOIID(
    pois: List<POI>,
    poiID: String
): POI = pois.firstOrNull { poiID == it.id }
    ?: throw IllegalArgumentException("Could not find POI poiID=|$poiID|")

/**
 * Maps 0.0..1.0 to 0..255 by truncation, e.g. 0.5 gives 127. Values outside that range are not
 * clamped.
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
    // When "layout" or its "text-font" array is absent, the layer is returned untouched.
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
            // The layout object is edited in place, so the returned object is the same instance
            // that was passed in.
            layerJSONObject.getJSONObject("layout").apply {
                remove("text-font")
                put("text-font", newTextFontJSONArray)
            }
        }
    return layerJSONObject
}

fun formatHiddenSearchFeatureForPOIWithBrackets(poiID: String) =
    "[$poiID]"

fun formatHiddenSearchFeatureForPOIWithJSON(poiID: String) =
    JsonObject().also { it.add("poiId", JsonPrimitive(poiID)) }.toString()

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

internal fun getAllLevelsForOrdinal(llState: LLState, ordinal: Int): List<Level> {
    val mutableLevels = mutableListOf<Level>()
    // Requires a loaded venue; with none, the !! throws NullPointerException. Levels from every
    // building that share the ordinal are collected in building order.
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
    // Both "paint" and "layout" must exist as objects; a missing one makes asJsonObject throw
    // before the property checks.
    val paintJsonObject = layerJsonObject["paint"].asJsonObject
    val layoutJsonObject = layerJsonObject["layout"].asJsonObject
    // A property in both sections is only warned about, and paint takes precedence below. A
    // property in neither section fails the require with IllegalArgumentException.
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

internal fun getPaintProperty(
    layerJsonObject: JsonObject,
    property: String
): JsonElement =
    layerJsonObject["paint"].asJsonObject[property]

internal fun indexCustomBadgesByPOIID(
    customBadges: List<CustomBadge>
): Map<String, CustomBadge> =
    customBadges.associateBy { it.poi.id }

internal fun indexNavEdgesByHashId(navEdges: List<NavEdge>) =
    navEdges.associateBy { navEdgeHashId(it) }

internal fun indexNavEdgesByOrigin(navEdges: List<NavEdge>): Map<NavNode, List<NavEdge>> {
    val re = mutableMapOf<NavNode, List<NavEdge>>()
    navEdges.forEach { navEdge ->
        val originNavNode = navEdge.originNavNode
        // Copies the existing list, appends the edge and stores the copy, so edges keep their
        // input order per origin node.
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
    val customBadgesIndexedByPOIID: Map<String, CustomBadge> = indexCustomBadgesByPOIID(customBadges)
    val pois = customBadges.map(CustomBadge::poi)
    val poisIndexedByID = indexPOIsByID(pois)
    // The string is parsed, edited in place and re-serialized; features without "aiLayer" equal to
    // "poi" pass through unchanged.
    return JsonParser.parseString(featureCollection).asJsonObject.let { jsonObject ->
        val features = jsonObject["features"].asJsonArray
        features.forEach { featureAsJsonElement ->
            val feature = featureAsJsonElement.asJsonObject
            val properties = feature["properties"].asJsonObject
            // Only features whose aiLayer is "poi" are expected to carry an "id" property; reading
            // it on other features is avoided by this check.
            if (properties.has("aiLayer")
                && "poi" == properties["aiLayer"].asString
            ) {
                val id = properties["id"].asString
                val poi = lookupPOIById(poisIndexedByID, id)
                if (poi != null) {
                    // getValue cannot throw here: pois and the badge index both come from the same
                    // customBadges list, so a POI found by id always has a badge under that id.
                    // With two badges for one POI, the last one wins in associateBy.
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
                    // mapLabel takes priority; name is used only when mapLabel is null, so an
                    // empty mapLabel still wins over name.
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

internal fun isBoundingBox1BiggerThanBoundingBox2(
    boundingBox1: Pair<LatLng, LatLng>,
    boundingBox2: Pair<LatLng, LatLng>
) =
    boundingBoxArea(boundingBox1) > boundingBoxArea(boundingBox2)

internal fun isDarkMapThemePropertyName(rawPropertyName: String): Boolean =
    rawPropertyName.startsWith("dark") && 4 < rawPropertyName.length

/**
 * True when the structure id ends in neither "-global" nor "-default".
 */
internal fun isNotGlobalStructure(structureId: String) =
    !structureId.endsWith("-global") && !structureId.endsWith("-default")

internal fun levelToLLLevel(level: Level?): LLLevel? =
    level?.let { LLLevel(it) }

internal fun levelsToLLLevels(levels: List<Level>) =
    levels.map { levelToLLLevel(it)!! }

internal fun llLatLngToMapboxLatLng(coords: LLLatLng?) =
    coords?.let { LatLng(it.latitude, coords.longitude) }

/**
 * Load in CustomActions from customActionsFile and return them out
 * in a List of CustomAction objects.
 */
internal fun loadCustomActions(customActionsFilePath: String): List<CustomAction> {
    val customActions = mutableListOf<CustomAction>()
    try {
        val customActionsJsonFileAsString =
            readAssetFromAssetsDirectoryAsString(llConfig().requireApplicationContext(), customActionsFilePath)
        JsonParser.parseString(customActionsJsonFileAsString).asJsonObject.let { jsonObject ->
            if (!jsonObject.has("places")) {
                throw k_2("expected JSON to be a JsonObject containing key places")
            }
            val placesJsonArray = jsonObject["places"].asJsonArray
            // Any non-object entry in "places" aborts the whole load; no partial list is returned,
            // because the outer catch rethrows.
            placesJsonArray.forEachIndexed { index, element ->
                if (element !is JsonObject) {
                    throw k_2("expected JSON to contain key places of type JsonObject but received type |${element.javaClass}| at index |${index}|")
                }
                val placesJsonObject = element as JsonObject
                listOf(
                    "behavior",
                    "value",
                    "name",
                    "icon",
                    "normalColor"
                ).forEach {
                    // All five keys must be present before any is read, so the error names the
                    // first missing key and its index instead of failing on a null element.
                    if (!placesJsonObject.has(it)) {
                        throw k_2("expected JSON to contain key |${it}| of type String at index |${index}|")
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
        // Every failure inside the try, including the k_2 thrown for a missing "places" key or
        // field, is caught here and rethrown as a new k_2, so callers see only this message with
        // the cause's text folded into it.
        throw k_2("Expected custom actions file |${customActionsFilePath}| to be available and in proper form but got exception |${throwable}]")
    }
    return customActions
}

fun logPrimaryQueueIDNotFound(poi: POI, primaryQueueId: String) {
    Log.d(
        "dorvomex",
        "POI |${poi}| has |primaryQueueId| of |${primaryQueueId}| but no |queueType|"
    )

}
