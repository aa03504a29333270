package com.dorvomex.sdk.llprivate

import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.os.Build
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.dorvomex.sdk.llpublic.LLLatLng
import com.dorvomex.sdk.llpublic.LLNavigationPoint
import com.dorvomex.sdk.llpublic.LLNavigationPointForCurrentLocation
import com.dorvomex.sdk.llpublic.LLNavigationPointForPOI
import com.dorvomex.sdk.llpublic.LLNavigationPointForPosition
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.geometry.LatLng
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

internal fun maybeExtractSimPositionFromString(
    buildings: List<Building>,
    possibleGoodJsonString: String?
): CurrentLocation? {
    var currentLocation: CurrentLocation? = null
    if (possibleGoodJsonString != null && possibleGoodJsonString.isNotBlank()) {
        var lat : Double? = null
        var lng : Double? = null
        var levelId : String? = null
        // Unlike the hidden POI query parser, parse failures and a missing "simPosition" object
        // propagate to the caller; only null or blank input returns null.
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
        // All three of lat, lng and levelID must be present; a partial position is rejected rather
        // than defaulted.
        if (lat != null && lng != null && levelId != null) {
            val latLng = LatLng(lat, lng)
            currentLocation = createCurrentLocation(latLng, determineLevel(buildings, levelId))
        } else {
            throw IllegalArgumentException("Could not extract a valid simulated position from |$possibleGoodJsonString|")
        }
    }
    return currentLocation
}

internal fun maybeExtractHiddenPOIIDFromQuery(str: String): String? {
	val trimmed = str.trim()
	return when {
		// The regex form wins over JSON; the non-null assertion holds because contains() has just
		// confirmed a match, and group 1 is the ID.
		trimmed.contains(HIDDEN_POI_ID_QUERY_REGEX) -> {
			val matchResult = HIDDEN_POI_ID_QUERY_REGEX.find(trimmed)
			val matchValue = matchResult!!.groupValues[1]
			matchValue
		}
		else -> {
			var poiID : String? = null
			// Input that is not a JSON object, or whose "poiId" is not a string primitive, yields
			// null instead of throwing.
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
			} catch(dontCare: b.e.e.k_2) {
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
 * When several buildings hold levels with the same ID, the first building in list order wins.
 */
internal fun lookupLevelById(buildings: List<Building>, levelID: String): Level? =
	buildings.flatMap {
		it.levels.filter {
			levelID == it.id
		}
	}.firstOrNull()

/**
 * The key is the Pair's string form, so it depends on NavNode's toString and is
 * direction-sensitive: A->B and B->A differ.
 */
internal fun navEdgeHashId(originNavNode: NavNode, destinationNavNode: NavNode) =
	Pair(originNavNode, destinationNavNode).toString()

internal fun navEdgeHashId(navEdge: NavEdge) =
	navEdgeHashId(navEdge.originNavNode, navEdge.destinationNavNode)

internal fun navEdgesToString(navPath: NavPath): String {
	var result = ""
	navPath.wayPoints.forEach {
		// The first waypoint gets no separator, so three waypoints give "a->b->c"; a waypoint
		// whose text is blank also suppresses the next separator.
		val sep = if (result.isBlank()) "" else "->"
		result = "$result$sep${it}"
	}
	return result
}

/**
 * Falls back to the building's default level when no level has the requested ordinal.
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

internal fun mapboxImageID(poiID: String): String {
	return "llcustom:$poiID"
}

internal fun lookupPOIById(poisByID: Map<String, POI>, id: String): POI? =
	poisByID[id]

internal fun nullIfBlank(s: String): String? {
	// Only the blank test uses the trimmed text; a non-blank input is returned untrimmed, so " x "
	// stays " x ".
	val t = s.trim()
	return if (t.isBlank()) {
		null
	} else {
		s
	}
}

internal fun makeFeaturePropertiesForNavEdge(
	navEdge: NavEdge,
	pathHasAlternatives: Boolean
): JsonObject {
	// Without alternatives every edge is "nav.alternative"; only when alternatives exist does the
	// edge type pick the category, and unlisted types fall back to "nav.primary".
	val category = if (pathHasAlternatives) {
		when (navEdge.navEdgeType) {
			NavEdgeType.ELEVATOR, NavEdgeType.ESCALATOR, NavEdgeType.STAIRS -> "nav.primary"
			NavEdgeType.GROUND -> "nav.primary"
			NavEdgeType.TRAIN -> "nav.train"
			NavEdgeType.TRANSIT -> "nav.transit"
			NavEdgeType.SECURE -> "nav.secure"
			else -> "nav.primary"
		}
	} else {
		"nav.alternative"
	}
	val properties = JsonObject()
	// The ordinal comes from the origin node, so an edge between levels is filtered under its
	// starting level.
	properties.addProperty("ordinalId", navEdge.originNavNode.level.ordinal)
	properties.addProperty("s", navEdge.originNavNode.id)
	properties.addProperty("d", navEdge.destinationNavNode.id)
	properties.addProperty("strokeColor", "#ff00ff")
	properties.addProperty("category", category)
	return properties
}

internal fun makeLocationFromLatLng(latLng: LatLng): Location = Location("").apply {
	latitude = latLng.latitude
	longitude = latLng.longitude
}

internal fun mapboxLatLngToLLatLng(incoming: LatLng?): LLLatLng? = incoming?.let { LLLatLng(it) }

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

internal fun mergeFeatureCollectionsForOrdinal(llState: LLState, ordinal: Int): FeatureCollection {
	val mapboxFeatureCollectionForLevel =
		llState.mapboxFeatureCollectionForLevel.filter { entry: Map.Entry<Level, String> ->
			ordinal == entry.key.ordinal
		}
	// Each level's raw GeoJSON string is themed before merging, so all levels sharing an ordinal
	// are drawn as one collection.
	val list = mapboxFeatureCollectionForLevel.map { entry: Map.Entry<Level, String> ->
		entry.value
	}.map { applyMapTheme(llState, it) }
	val mergedMapboxFeatureCollection = mergeThemedGeoJSONFeatureCollections(list)
	return mergedMapboxFeatureCollection
}

internal fun navigationFeaturesForOrdinal(
	featureCollectionForNavigation: FeatureCollection,
	ordinal: Int
): FeatureCollection {
	val featuresForOrdinal =
		featureCollectionForNavigation.features()!!.filter { feature ->
			feature.hasProperty("ordinalId").let { hasOrdinalIdProp ->
				if (hasOrdinalIdProp) {
					val numberProperty = feature.getNumberProperty("ordinalId")
					// Only features whose "ordinalId" comes back as an Int match; any other
					// numeric type is dropped even when its value equals the ordinal.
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

internal fun mergeThemedGeoJSONFeatureCollections(themedGeoJSONFeatureCollections: List<FeatureCollection>): FeatureCollection {
	val features = mutableListOf<Feature>()
	// Collections with no feature list are skipped rather than failing the merge.
	themedGeoJSONFeatureCollections.forEach { themedGeoJSONFeatureCollection ->
		themedGeoJSONFeatureCollection.features()?.let { features.addAll(it) }
	}
	val result: FeatureCollection = FeatureCollection.fromFeatures(features)
	return result
}

internal fun parseAssetVersion(assetVersion: String) : Calendar {
	// The suffix supplies a zero UTC offset for the trailing "Z" in the pattern, so the asset
	// version is read as UTC; a version that already carries an offset will fail to parse.
	val mostlyParsable = "$assetVersion-0000"
	val mostlyParsableCalendar = Calendar.getInstance()
	mostlyParsableCalendar.timeZone = TimeZone.getTimeZone("UTC")
	val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
	val date = dateFormat.parse(mostlyParsable) ?: throw ParseException("Could not parse $assetVersion", 0)
	mostlyParsableCalendar.time = date
	return mostlyParsableCalendar
}

internal fun makeLLLocationForPosition(
	llNavigationPoint: LLNavigationPointForPosition,
	buildings: List<Building>
) = LatLng(llNavigationPoint.latitude, llNavigationPoint.longitude).let {
	val levelForId =
		findLevelById(buildings, llNavigationPoint.levelID)
	// The position is always given floor 0, with the level looked up by ID.
	LLLocation(it, levelForId, 0, llNavigationPoint.name)
}

fun parseLLUIThemeColorForKey(
	colorsJsonObject: JsonObject,
	darkModeColors: JsonObject?,
	key: String
): Int {
	val colorValueDefault: String = colorsJsonObject[key].asString
	val darkColorsKey = key
	// The dark-mode value overrides the default only when present; the default key must exist, or
	// the lookup throws.
	var darkColorTest = darkModeColors?.get(darkColorsKey)?.asString
	if (darkColorTest == null) {
		darkColorTest = colorValueDefault
	}
	val color = Color.parseColor(darkColorTest)
	return color
}

fun parseLLUIThemeFontForKey(
	fontsJsonObject: JsonObject,
	darkModeFonts: JsonObject?,
	key: String
): LLUIFont {
	val fontDefault: JsonObject = fontsJsonObject[key].asJsonObject

	val darkColorsKey = key
	// Same override rule as colors: a dark-mode font object replaces the default whole, not field
	// by field.
	val darkColorTest = darkModeFonts?.get(darkColorsKey)?.asJsonObject

	val fontJsonObject = if (darkColorTest != null) {
		darkColorTest
	} else {
		fontDefault
	}

	return parseLLUIThemeFontJsonObject(fontJsonObject)
}

fun parseLLUIThemeFontJsonObject(fontJsonObject: JsonObject): LLUIFont {
	val fontWeight = fontJsonObject.get("fontWeight").asString
	val typeface = when (fontWeight) {
		"normal" -> Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
		"bold" -> Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
		else -> {
			// Numeric weights need the API 28 weight overload; older devices fall back to normal,
			// and a non-numeric weight throws on 28+.
			if (Build.VERSION.SDK_INT >= 28) {
				val parsedStyle = fontWeight.toInt()
				Typeface.create(Typeface.DEFAULT, parsedStyle, false)
			} else {
				Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
			}
		}
	}

	var fontSize = fontJsonObject.get("fontSize").asString
	// Strips a trailing "sp" unit, so "14sp" becomes 14.0f; other units are not stripped and make
	// toFloat throw.
	if (fontSize.endsWith("sp")) {
		fontSize = fontSize.subSequence(0, fontSize.length - 2).toString()
	}
	val fontSizeFloat = fontSize.toFloat()
	return LLUIFont(typeface, fontSizeFloat)
}
