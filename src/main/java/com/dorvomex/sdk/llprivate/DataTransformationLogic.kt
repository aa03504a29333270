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

fun QueueUpdate.simpleDescription() : String =
    "QueueUpdate(" +
            "poiId=" + queueSummary.poiId + "," +
            "publishedDate=" + queueSummary.publishedDate + "," +
            "queueDestinations=" + queueDestinations.map{it.poiId+"->"+it.position} + ")"

fun List<QueueUpdate>.simpleDescription() : String =
    joinToString(",\n", prefix="[", postfix = "]") { queueUpdate -> queueUpdate.simpleDescription() }

fun cleanUpWorkOrderStatementString(workOrderStatement: String) : String {
    val openHoursTextWithNewLines = workOrderStatement.split("\n")
    val openHoursTextWithNewLinesButJustNumbers = openHoursTextWithNewLines.filter { "\\d".toRegex().containsMatchIn(it) }

    // Holds one slot per weekday. Days never mentioned stay null, and joinToString renders them as
    // "null".
    val rawHoursList = WEEKDAY_2_LETTER_ABBREVIATIONS.map{null as String?}.toMutableList()

    openHoursTextWithNewLinesButJustNumbers.forEach {
        // Every line that contains a digit must have a space separating the day range from the
        // hours.
        val dayRangeToRemove = it.subSequence(0, it.indexOf(" "))
        //TODO: custom function
        val dayRange = WEEKDAY_2_LETTER_ABBREVIATIONS.filter { weekdayAbbreviation ->
            (weekdayAbbreviation in dayRangeToRemove)
        }
        val indicesToRemove = dayRange.map { day -> WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(day) }

        // If a later line names the same day, it overwrites the earlier hours.
        indicesToRemove.forEach{ index ->
            rawHoursList[index] = it.subSequence(it.indexOf(" ")+1, it.length).toString()
        }
    }

    return rawHoursList.joinToString("; ")
}

fun boundingBoxArea(boundingBox: Pair<LatLng, LatLng>): Double {
    val latitudeSpan = Math.abs(boundingBox.first.latitude - boundingBox.second.latitude)
    // The area is in square degrees, not in square meters.
    return Math.abs(boundingBox.first.longitude - boundingBox.second.longitude) * latitudeSpan
}

fun deriveWeeklyOperatingHours(
    rawHours: String,
    locale: Locale
): WeeklyOperatingHours {

    val weeklyOperatingHoursList = (0 until WEEKDAY_2_LETTER_ABBREVIATIONS.size).map{ ArrayList<OperatingHoursClause>() }

    rawHours.split(";").forEach { possiblySomeData ->

        val pattern = Regex("(su|mo|tu|we|th|fr|sa)-?(su|mo|tu|we|th|fr|sa)?\\s*(\\d+:\\d+)?-?((\\d+:\\d+)|lastflight)?")
        val matchResult = pattern.matchEntire(possiblySomeData.lowercase(locale).trim())

        if (matchResult != null) {
            val groupValues = matchResult.groupValues

            val rawStartDay = groupValues[1]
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
            // An unparseable clause is logged and skipped. The other clauses still apply.
            Log.w("mapsdk", "Could not parse rawHours |" + possiblySomeData + "|")
        }
    }

    return WeeklyOperatingHours(weeklyOperatingHoursList)
}

fun convertDayRangeToDayList(
    rawStartDay: String,
    rawEndDay: String?
): List<String> {

    // The regex limits days to known abbreviations, so indexOf finds them as long as the list
    // holds the same seven lowercase values.
    val startIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(rawStartDay)
    val endIndex = WEEKDAY_2_LETTER_ABBREVIATIONS.indexOf(rawEndDay ?: rawStartDay)

    val modulus = WEEKDAY_2_LETTER_ABBREVIATIONS.size

    // A range whose end index is before its start wraps past the last entry. With start 5 and end
    // 1 over seven entries, 5..8 gives indices 5, 6, 0, 1.
    val daysOfWeekList = if (startIndex <= endIndex) {
        (startIndex..endIndex).map{index -> WEEKDAY_2_LETTER_ABBREVIATIONS[index % modulus]}
    } else {
        (startIndex..endIndex+modulus).map{index -> WEEKDAY_2_LETTER_ABBREVIATIONS[index % modulus]}
    }
    return daysOfWeekList
}

fun extractOperatingHoursClause(
    rawDay: String,
    rawOpen: String?,
    rawClose: String?,
    locale: Locale
): OperatingHoursClause {
    val weekday = convertDayElementToDay(rawDay)

    val open = if (rawOpen == null) {
        null
    } else {
        // Only the hour is kept and minutes are dropped, so "9:30" becomes 9.
        val openHour = rawOpen.split(":")[0].toInt()
        openHour
    }

    val close = if (rawClose == null) {
        null
    } else if (rawClose == "lastflight") {
        // "lastflight" maps to the LAST_FLIGHT sentinel instead of an hour.
        LAST_FLIGHT
    } else {
        val closeHour = rawClose.split(":")[0].toInt()
        closeHour
    }

    val operatingHoursClause =
        OperatingHoursClause(
            weekday,
            open,
            close
        )
    return operatingHoursClause
}

fun nullIfBlank(s: String?): String? = if (s.isNullOrBlank()) null else s

private fun convertDayElementToDay(dayElement: String) : String {

    // Upper-cases only the first letter, so "mo" becomes "Mo". An empty string would throw.
    val capitalizedDay = Character.toUpperCase(dayElement[0]) + dayElement.substring(1)

    return capitalizedDay
}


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

fun extractTagTypeIfExist(
    poiJsonObject: JsonObject,
    keyForInclusionTest: String,
    output: Boolean
): List<String> {

    // A missing keywords array gives an empty list.
    val tags = if (poiJsonObject.has("keywords")) {
        val keywordsJSONArray = poiJsonObject.get("keywords").asJsonArray
        val tags2 = keywordsJSONArray.mapNotNull {
            val keywordJSONObject = it.asJsonObject
            // Every keyword object must contain keyForInclusionTest and "name", or the lookup
            // fails.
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

fun extractObjectStringProperty(poiJsonObject: JsonObject, key: String): String? {
    return if (poiJsonObject.has(key)) {
        poiJsonObject.get(key).asString
    } else {
        null
    }
}

/**
 * A null entry selects every venue category, while other entries contribute only their child
 * categories. Duplicates merge in the set.
 */
fun convertSelectedCategoriesToActiveCategoryIds(venue: Venue, selectedCategories: List<Category?>) : Set<String?> {
    val activeCategoryIds = selectedCategories.flatMap { selectedCategory ->
        if (selectedCategory == null) {
            venue.categories.map{it.id}
        } else {
            selectedCategory.childCategories.map { it.id }
        }
    }.toSet()
    return activeCategoryIds
}

@Throws(JSONException::class)
internal fun substituteSourceLayer(
    layersJSONObject: JSONObject,
    layerID: String
): String {
    val sourceLayerEntry = layersJSONObject.getJSONObject("sourceLayerMap").getJSONObject(layerID)
    val source = sourceLayerEntry.getString("source")
    return source
}

fun warnAboutSkippingVenueIDDueToMissingDate3Point0Format(venueID: String?) {
    Log.w("mapsdk","Skipping venue |" + venueID + "| which is not in the Date 3.0 format")
}

internal fun extractLLVenueFilesFromVenueListEntryJsonObject(venueListEntryJsonObject: JsonObject): LLVenueFiles? {
    val videosJSONArray = venueListEntryJsonObject["video"].asJsonArray
    val videoFiles = videosJSONArray.map { videoJSONObject -> videoJSONObject.asJsonObject["file"].asString }

    var objectVersionJSONObject = venueListEntryJsonObject["objectVersion"].asJsonObject
    val objectVersionEntries = objectVersionJSONObject.entrySet()

    var additionalEntries = objectVersionEntries.map{ entry ->
        entry.key to entry.value.asString
    }
    var mutableAdditionalEntries = additionalEntries.toMutableList()

    // Any objectVersion key containing "Version" is rejected outright, not passed through.
    if (mutableAdditionalEntries.filter{it.first.contains("Version")}.isNotEmpty()) {
        throw java.lang.IllegalStateException("TODO: Need to do the Version|"+ objectVersionEntries +"| programmatically as opposed to hardcoded.")
    }

    val recognizedObjectVersionEntryNames = listOf("source", "xml", "vectorType")

    val recognizedObjectVersionEntries = additionalEntries.filter{ objectVersionEntryName ->
        (objectVersionEntryName.first in recognizedObjectVersionEntryNames)
    }

    // All three recognized objectVersion keys must be present, or the entry is rejected.
    if (recognizedObjectVersionEntries.size!=recognizedObjectVersionEntryNames.size) {
        throw java.lang.IllegalStateException("TODO: Abstract further if necessary")
    }

    var simplifiedDataVersionJSONObject = venueListEntryJsonObject["dataVersion"].asJsonObject
    var simplifiedDataVersion = simplifiedDataVersionJSONObject.entrySet().map{ entry ->
        entry.key to entry.value.asString
    }

    // The third dot-separated field of each dataVersion value is taken as the source. Every
    // component must share one source; assert only checks this when JVM assertions are enabled.
    val dataVersionSources = simplifiedDataVersion.map{it.second.split(".")[2]}.distinct()
    assert(dataVersionSources.size.toInt() == 1)
    val venueDataVersionSource = dataVersionSources.single()
    mutableAdditionalEntries.add("source" to venueDataVersionSource)

    // Date 3.0 dates look like 202201411023
    val days = simplifiedDataVersion.map { it.second.substring(0, 8).toInt() }
    // Uses the newest day across all components. An empty dataVersion object has no maximum here
    // and fails.
    val venueDataDay = days.max()!!

    // Returning null tells venueListJSONtoObj to skip the venue with a warning instead of failing.
    return if (venueDataDay >= FIRST_DATE_3POINO_VERSION_NUMBER) {

        val assetVersionComparisonVersion = "202107182219"
        assert(assetVersionComparisonVersion.toInt() < FIRST_DATE_3POINO_VERSION_NUMBER.toInt())

        // Newer data keeps its dataVersion entries unchanged. Older data has its keys rewritten
        // with an assetVersionComparison prefix, and a "climb" source becomes "forge".
        val updatedSimplifiedDataVersion = if (venueDataDay >= 202107191952) {
            simplifiedDataVersion
        } else {
            mutableAdditionalEntries = mutableAdditionalEntries.map {
                if (it.first == "source" && it.second == "climb") {
                    "source" to "forge"
                } else {
                    it
                }
            }.toMutableList()

            simplifiedDataVersion.map {
                it.second.split(".")[0]
            }.map{
                it < assetVersionComparisonVersion
            }.let {
                // All components must fall on the same side of the comparison version, never a
                // mix.
                assert(it.all{it} || it.none{it})
            }

            simplifiedDataVersion.map{
                val assetVersionComparisonVersion = it.second.split(".")[0]
                "assetVersionComparison${it.first[0].uppercaseChar()+it.first.substring(1)}" to assetVersionComparisonVersion
            }
        }

        val venueFiles = assemblelateMicroversionForEachVenueComponent(updatedSimplifiedDataVersion, mutableAdditionalEntries).toTypedArray()

        LLVenueFiles(
            version=ByteBuffer.wrap(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(venueDataDay).array()).asIntBuffer().get(),
            files=venueFiles)


    } else {
        null
    }
}

private fun assemblelateMicroversionForEachVenueComponent(
    simplifiedDataVersion: List<Pair<String, String>>,
    additionalEntries: List<Pair<String, String>>
) : List<Pair<String, String>> {

    val entries = simplifiedDataVersion.map { dataVersionEntry ->

        val assetVersionComparisonPrefix = "assetVersionComparison"
        val venueComponentName = if (!dataVersionEntry.first.startsWith(assetVersionComparisonPrefix)) {
            dataVersionEntry.first
        } else {
            // Strips the prefix added for older data, so "assetVersionComparisonMapbox" yields
            // "Mapbox". The lowercase comparison below matches both spellings.
            dataVersionEntry.first.substringAfter(assetVersionComparisonPrefix)
        }

        // Each value must have at least three dot-separated fields, or get throws.
        val versionNumber = dataVersionEntry.second.split(".").get(0)
        val microversionNoise = dataVersionEntry.second.split(".").get(1)
        val microVersion = dataVersionEntry.second.split(".").get(2)

        // more noise
        val componentWithMicroversion = "v"+versionNumber+"."+microversionNoise+"."+microVersion

        // Only the mapbox component carries the source in its file name. For example, "mapbox"
        // with "12.34.x" and source "forge" gives "mapbox_forge_v12.34.x.json". Exactly one
        // "source" entry must exist for single() to succeed.
        val formattedComponent = if (venueComponentName.lowercase() == "mapbox") {
            val source = additionalEntries.filter{it.first == "source"}.single().second
            "${venueComponentName}_${source}_${componentWithMicroversion}.json"
        } else {
            "${venueComponentName}_${componentWithMicroversion}.json"
        }

        venueComponentName to formattedComponent
    }.toMap()

    val assetVersionComparisonEntries = entries.toMap()

    // The objectVersion-derived entries come first, followed by one file entry per component.
    val venueFiles = additionalEntries.plus(assetVersionComparisonEntries.toList())
    return venueFiles
}

@Throws(JSONException::class)
fun addSourceToLayerIfMissing(layerJSONObject: JSONObject): JSONObject? {
    if (!layerJSONObject.has("source")) {
        val hasID = layerJSONObject.has("id")
        if (hasID) {
            val layerID = layerJSONObject.getString("id")
            // The source is looked up through sourceLayerMap by layer id. A missing map or entry
            // throws JSONException.
            layerJSONObject.put("source", substituteSourceLayer(layerJSONObject, layerID))
        } else {
            throw JSONException("Missing key |id| in |" + layerJSONObject + "|")
        }
    }
    return layerJSONObject
}

internal fun getSearchResultPOIsForLevel(
    searchResultPOIs: List<POI>?,
    level: Level
): List<POI> =
    searchResultPOIs?.filter {
        it.level == level
    } ?: listOf()

internal fun calculateResultCountByLevel(searchResultPOIs: List<POI>?): Map<Level, Int>? =
    searchResultPOIs?.groupingBy { it.level }?.eachCount()


internal fun buildingRadiusApproximation(building: Building): Int {
    // Half the diagonal of the bounding box, truncated to whole meters.
    val radius = (distanceInMeters(building.boundingBox.first, building.boundingBox.second) / 2).toInt()
    return radius
}

internal fun buildingsToLLBuildings(buildings: List<Building>): List<LLBuilding> {
    val llBuildings = buildings.map{ building -> LLBuilding(building)}
    return llBuildings
}


fun venueListJSONtoObj(
    json: String
): LLVenueList {

    val llVenueList = LLVenueList()

    // The top-level keys are venue ids. Missing required fields such as airportCode throw and
    // abort the whole list.
    val venueListJsonObject = JsonParser.parseString(json).asJsonObject

    venueListJsonObject.keySet().forEach {
        val venueId: String = it
        val venueJsonObject = venueListJsonObject[venueId].asJsonObject

        val airportCode = venueJsonObject["airportCode"].asString

        val assetVersion = venueJsonObject["assetVersion"].asString

        // Venues without beaconRegions get an empty list.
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
            val llVenueListEntry = LLVenueListEntry(airportCode = airportCode, assetVersion = assetVersion, beaconRegions = beaconRegions, hasDynamicPOIs = hasDynamicPOIs, hasDynamicSecurityWaitTimePOIs = hasDynamicSecurityWaitTimePOIs, id = venueId, locale = locale, name = name, positioningSupported = positioningSupported, llVenueFiles = llVenueFiles)
            llVenueList[venueId] = llVenueListEntry
        } else {
            warnAboutSkippingVenueIDDueToMissingDate3Point0Format(venueId)
        }
    }
    return llVenueList
}


internal fun createFeatureCollectionForStructureLabels(llState: LLState): FeatureCollection {
    // Produce dynamic labels in-app for buildings
    val buildings = llState.venue!!.buildings

    var buildingFeatures = listOf<Feature>()

    buildings.forEach{ building ->
        val point = createPointGeometryFromLatLng(building.center)
        val propertiesJSONObject = com.google.gson.JsonObject()
        propertiesJSONObject.addProperty("id", building.id)
        // Derived from the building id with an "a" suffix, so it differs from id while staying
        // unique per building.
        propertiesJSONObject.addProperty("subid", building.id + "a")
        propertiesJSONObject.addProperty("dynamicLabel", "building")
        propertiesJSONObject.addProperty("text", building.name)
        propertiesJSONObject.addProperty("category", "dynamicLabel")
        propertiesJSONObject.addProperty("buildingIdToShow", building.id)

        val feature = Feature.fromGeometry(point, propertiesJSONObject)

        buildingFeatures += feature
    }

    val featureCollectionForStructureLabels = FeatureCollection.fromFeatures(buildingFeatures)
    // Labels are themed through the "dynamicLabel" category set above.
    return applyMapTheme(llState, featureCollectionForStructureLabels)
}


internal fun applyMapTheme(llState: LLState, rawFeatureCollection: FeatureCollection): FeatureCollection {

    // apply theme properties to features based on their category
    val setOfKeyValuePairs = llState.mapBoxThemeRules!!.getValue(llConfig().getDarkMode()).entries
    val mapBoxThemeRules = setOfKeyValuePairs.associate{ entry -> entry.key to entry.value }

    val updatedFeatures = rawFeatureCollection.features()!!.map{ feature ->
        val category = feature.getStringProperty("category")
        // Features without a category, or whose category has no rule, pass through unchanged.
        if (category != null) {
            val entry = mapBoxThemeRules[category]

            if (entry != null) {
                val keysAndValueList = entry.keys
                keysAndValueList.onEach { key ->
                    val value = entry.getValue(key)
                    // A blank string in a theme rule never overwrites a property the feature
                    // already has. It is only added where the property is absent.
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
            // Values of any other type, including null, make theming fail for the whole
            // collection.
            throw IllegalArgumentException("Can't apply map theme for unhandled type |$value|")
        }
    }
}

internal fun applyMapTheme(llState: LLState, rawGeoJsonString: String): FeatureCollection {

    val featureCollection = FeatureCollection.fromJson(rawGeoJsonString)

    return applyMapTheme(llState, featureCollection)
}

internal fun extractUniqueStringsFromStringMatches(matches: List<l.a.b.d.a<String>>, minimumIndex: Int): List<String> {
    val satisfyingStringMatches = matches.filter{ it.c >=  minimumIndex }
    // Keeps entries whose c is at least minimumIndex, then removes duplicate a values.
    return toUniqueList(satisfyingStringMatches.map{ it.a })
}

internal fun navPathToNavNodeList(navPath: NavPath): List<NavNode> {
    // An empty path yields no nodes, not just an origin.
    val navNodeList = if (navPath.navEdges.isEmpty()) {
        listOf()
    } else {
        // Edges must chain end to start. Only then does the fold give one node per edge plus the
        // origin.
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

internal fun convertExternalSelectedQueueSubtypesToInternal(
    selectedQueueSubtypes: Map<String, List<String>>,
    queueTypes: List<QueueType>
): Map<QueueType, List<QueueSubtype>> {
    val selectedQueueSubtypesPairs = selectedQueueSubtypes.entries.map {

        // Every external id must resolve to a known type and subtype, or an exception is thrown.
        // Nothing is silently dropped.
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

internal fun selectedQueueSubtypesObjToJSON(selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>): String {
    // Subtypes become sets and the entries are sorted, so the string does not depend on map or
    // list order. Duplicate subtypes collapse.
    val selectedQueueSubtypeIDs = selectedQueueSubtypes.mapValues{ it.value.map{ queueSubtype -> queueSubtype.id }.toSet() }.map{ "|"+it+"|" }.sorted().joinToString("")
    return selectedQueueSubtypeIDs
}

internal fun calculateCacheKeyForNavEdgesFiltered(
    selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>,
    accessibilityType: NavAccessibilityType
): String {

    // Equal queue selections and accessibility types always produce the same cache key.
    return "|" + selectedQueueSubtypesObjToJSON(selectedQueueSubtypes) + "||" + accessibilityType.toString() + "|"
}

// Read-only entry; setValue is not supported
internal fun constructQueueTypeAndQueueSubtype(
    queueType: QueueType,
    queueSubtype: QueueSubtype
): Map.Entry<QueueType, QueueSubtype> = object : Map.Entry<QueueType, QueueSubtype> {
    override val key: QueueType
        get() = queueType
    override val value: QueueSubtype
        get() = queueSubtype
}
