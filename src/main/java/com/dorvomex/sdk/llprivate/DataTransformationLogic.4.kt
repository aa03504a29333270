package com.dorvomex.sdk.llprivate

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dorvomex.sdk.R
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Locale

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

fun extractLatitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray: JsonArray): Double = pointJsonArray[0].asDouble

fun extractLongitudeFromBoundsPolygonJsonArrayPoint(pointJsonArray: JsonArray): Double = pointJsonArray[1].asDouble

fun extractEnableGrab(venueID: String, venueDataJsonObject: JsonObject): Boolean {
    val venueDataJsonObject2 = venueDataJsonObject.getAsJsonObject(venueID)
    return extractBooleanPropertyIfExists(venueDataJsonObject2, "enableGrab", false)
}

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

fun extractLLVenueFilesFromVenueListEntryJsonObject(venueListEntryJsonObject: JsonObject): LLVenueFiles? {
    val filesJsonObject = venueListEntryJsonObject.get("files").asJsonObject
    return extractLLVenueFilesFromFilesJsonObject(filesJsonObject)
}

fun extractPOIImages(poiJsonObject: JsonObject) : List<String> = extractJsonPropertyAsStringListIfExists(poiJsonObject, "images")

fun extractDisplayTagsIfExist(poiJsonObject: JsonObject) = extractTagTypeIfExist(poiJsonObject, "isDisplayed", true)

fun extractProgrammaticSearchTagsIfExist(poiJsonObject: JsonObject) = extractTagTypeIfExist(poiJsonObject, "isUserSearchable", false)

fun extractQueueProperties(poiJsonObject: JsonObject) : JsonObject? {
    val queueProperties = if (poiJsonObject.has("queue")) poiJsonObject.get("queue").asJsonObject else null
    return queueProperties
}

// Groups each POI with queue properties under the POI named by its primaryQueueId
fun extractCheckpoints (pois: List<POI>,
                        poisByID: Map<String, POI>,
                        queueTypes: List<QueueType>): Map<POI, List<POI>> {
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

fun extractMeetingRoomCapacity(poiJsonObject: JsonObject): String? {
    val v = poiJsonObject.get("capacity")?.asString
    val res = v?.replace("""\|""", "")
    return res
}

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
