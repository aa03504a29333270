package com.dorvomex.sdk.llprivate

import android.content.Context
import android.util.TypedValue
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.mapbox.mapboxsdk.style.expressions.Expression
import org.json.JSONException
import org.json.JSONObject

/**
 * Each key comes from the override theme when it has one, else from the base theme, as decided in
 * parseLLUIThemeColorForKey and parseLLUIThemeFontForKey. A null override string parses only the
 * base. Both strings must have a JSON object at top level or asJsonObject throws.
 */
internal fun parseLLUIThemeJson(jsonString: String, overrideUIThemeString: String?): LLUITheme {
    val parser = JsonParser()
    val initialParse: JsonObject = parser.parse(jsonString).asJsonObject
    val colorsJsonObject = initialParse.getAsJsonObject("colors")
    val fontsJsonObject = initialParse.getAsJsonObject("fonts")
    // The override is parsed with the same parser; its "colors" and "fonts" may each be absent and
    // then come through as null.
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
    // Arguments are positional, so this order must match the LLUITheme constructor exactly;
    // swapping two colors of the same type compiles but shows the wrong color.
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
 * Arrays and objects are passed through raw as expression text; strings and numbers become
 * literals. Booleans and JSON null are rejected.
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

internal fun queueSubtypesJSONToObj(json: String, availableQueueSubtypes: List<QueueSubtype>): List<QueueSubtype> {
    val queueSubtypesArray = JsonParser().parse(json).asJsonArray
    val selectedQueueSubtypes = mutableListOf<QueueSubtype>()
    queueSubtypesArray.forEach {
        val aQueueSubtypeId = it.asString
        // first throws NoSuchElementException when a stored id is not in availableQueueSubtypes,
        // so one stale id fails the whole list rather than being skipped.
        val parsedQueueSubtype = availableQueueSubtypes.first { it.id == aQueueSubtypeId }
        selectedQueueSubtypes.add(parsedQueueSubtype)
    }
    return selectedQueueSubtypes
}

internal fun queueSubtypesObjToJSON(selectedQueueSubtypes: List<QueueSubtype>): String {
    val sb = StringBuilder()
    sb.append("[")
    // Ids are written between quotes with no escaping, so an id holding a quote or backslash
    // yields text that queueSubtypesJSONToObj cannot read back.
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
        // get returns null for a missing "value" key, so a missing key fails on asString before
        // the !! is reached.
        val value = searchResultJsonObj.get("value").asString!!
        val searchResult: SearchResult = when (type) {
            "SearchSuggestion" -> {
                SearchSuggestion(value)
            }
            "SearchResultPOI" -> {
                // A stored POI id that lookupPOIById no longer finds throws a NullPointerException
                // here and the whole recent-search list is lost.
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

internal fun recentSearchesObjToJSON(recentSearches: List<SearchResult>): String {
    val sb = StringBuilder()
    sb.append("[")
    // Suggestion text is written raw between quotes, so a suggestion with a quote or backslash
    // produces JSON that recentSearchesJSONToObj cannot parse. Output order matches list order,
    // and reading it back keeps that order.
    for ((theIndex, aSearchResult) in recentSearches.withIndex()) {
        sb.apply {
            append("{")
            append("\"")
            append("type")
            append("\"")
            append(":")
            append("\"")
            // Only SearchSuggestion and SearchResultPOI can be written; the tags must match the
            // "type" strings accepted in recentSearchesJSONToObj or round-tripping breaks.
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
    val sourceLayerValue = layerJSONObject.optString("source-layer")
    // optString gives "" when the key is missing, so a layer without one is returned untouched.
    // The layer is changed in place and also returned.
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
    // Spaces are replaced before the scheme is added; the invalid URL is still returned after the
    // warning, so callers get a value either way.
    val urlRepaired1 = replaceSpacesInURL(urlOriginal)
    val urlRepaired2 = prependHTTPSIfMissingFromURL(urlRepaired1)
    if (!isURLValid(urlRepaired2)) {
        llLogWarning(IllegalArgumentException("Found invalid URL |$urlRepaired2| in POI links"))
    }
    return urlRepaired2
}

internal fun replaceSpacesInURL(url: String): String {
    // Only spaces are encoded; other characters that are invalid in a URL are left as they are.
    return url.replace(" ", "%20")
}

/**
 * Builds "[" then "id":[...] pairs back to back with no comma between types and "]" around them,
 * so the result is an object-like body inside array brackets and holds only while the map has at
 * most one entry. An empty map gives "[]".
 */
internal fun selectedQueueSubtypesObjToJSON(selectedQueueSubtypes: Map<QueueType, List<QueueSubtype>>): String {
    val sb = StringBuilder()
    sb.append("[")
    for ((aQueueType, aListOfQueueSubtypes) in selectedQueueSubtypes) {
        sb.apply {
            append("\"")
            append(aQueueType.id)
            append("\"")
            append(":")
            append(queueSubtypesObjToJSON(aListOfQueueSubtypes))
        }
    }
    sb.append("]")
    return sb.toString()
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
    // Only the layer whose id is exactly "background" changes; other layers come back as the same
    // object.
    val layersJSONObjectIsBackgroundLayer = "background" == layersJSONObjectID
    if (layersJSONObjectIsBackgroundLayer) {
        // getValue throws NoSuchElementException if the rules lack the mode, "basemap.venue" or
        // "fillColor", so themes must define all three.
        val result = mapBoxThemeRules.getValue(darkModeEnabled).getValue("basemap.venue").getValue("fillColor")

        // The layer goes through Gson to reuse setPaintProperty, and the result is a new
        // JSONObject rather than the one passed in.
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
    // A missing "paint" section is created, so the property is always set. An existing "paint"
    // must be an object or asJsonObject throws.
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
    // The expression's text form is parsed back to JSON, so it must print as valid JSON for this
    // to succeed.
    paintJsonObject.add(property, JsonParser().parse(expression.toString()))
}

internal fun spToPx(sp: Float, context: Context): Int {
    // The result is truncated toward zero, so 10.7 px becomes 10.
    val rtn = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics).toInt()
    return rtn
}

internal fun spriteSheetFileBaseNameInCacheDir(accountID: String, venueID: String, venueVersion: String): String {
    val filePath = spriteSheetFilesPathInCacheDir(accountID, venueID, venueVersion)
    // The path from spriteSheetFilesPathInCacheDir is joined with no separator, so it must already
    // end in one.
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
    // Layer ids are checked before the source-layer value, so these two layers get their own
    // sources whatever their source-layer says.
    return when (layerID) {
        "building labels" -> {
            "llBuildingLabelsSource"
        }
        "nav - line animation" -> {
            "llAnimatedNavSource"
        }
        else -> {
            // The regexes are tried in order nav, ordinal, background; a value matching more than
            // one takes the first.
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
    val layersJSONObjectSourceLayerValue = layersJSONObject.optString("source-layer")
    // A missing or empty "source-layer" both give "", so only ids in SOURCE_IDS_TO_IGNORE may lack
    // one and fall back to "composite".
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
    // put overwrites any existing "glyphs" value.
    styleJSONObject.put("glyphs", glyphsFilesBaseNameInAssetsDir())
}
