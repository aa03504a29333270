package com.dorvomex.sdk.llprivate

import android.util.Log
import com.dorvomex.sdk.llpublic.LLVenueFiles
import com.dorvomex.sdk.llpublic.LLVenueList
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.eq
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.switchCase
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun transformStyleJSON(
    accountID: String,
    venueID: String,
    venueVersion: String,
    rawStyleJSON: String,
    darkMode: Boolean,
    mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>): String {
    // Throws JSONException if rawStyleJSON is not a JSON object; nothing here catches it.
    val styleJSONObject = JSONObject(rawStyleJSON)
    transformStyleGlyphs(styleJSONObject)
    transformStyleSprite(accountID, venueID, venueVersion, styleJSONObject)
    transformStyleLayersJSON(styleJSONObject, darkMode, mapBoxThemeRules)
    // Runs after the layer pass, because the layer pass reads each layer's "source" before this
    // step strips the sources section.
    removeSourcesSectionFromStyleJSON(styleJSONObject)
    return styleJSONObject.toString()
}

@Throws(JSONException::class)
fun transformStyleLayersJSON(
    styleJSONObject: JSONObject,
    darkMode: Boolean,
    mapBoxThemeRules: Map<Boolean, Map<String, Map<String, Any>>>) {
    val layersJSONArray = styleJSONObject.getJSONArray("layers")
    val transformedLayersJSONArray = JSONArray()
    for (i in 0 until layersJSONArray.length()) {
        var layerJSONObject = layersJSONArray.getJSONObject(i)
        // This must run before getString("source"), which throws JSONException when the key is
        // absent.
        layerJSONObject = addSourceToLayerIfMissing(layerJSONObject)
        val sourceName = layerJSONObject.getString("source")
        val layerID = layerJSONObject.getString("id")
        // Layers on the "composite" source are dropped, except the one with id "background", which
        // is kept whatever its source.
        if ("composite" == sourceName && "background" != layerID) {
            Log.i("dorvomex", "Filtered out a layer with |source| == |composite|")
        } else {
            // Throws IllegalArgumentException for any source outside SOURCES_LL except on the
            // background layer, which aborts the whole style transform.
            validateSourceName(layerJSONObject)
            layerJSONObject = removeSourceLayer(layerJSONObject)
            layerJSONObject = forceFontGlyphsToNotoSans(layerJSONObject)
            if ("background" == layerID) {
                layerJSONObject = setMapboxBackgroundLayerBackgroundColorToBaseMapVenueFillColor(layerJSONObject, darkMode, mapBoxThemeRules)
            }
            transformedLayersJSONArray.put(layerJSONObject)
        }
    }
    // Replaces the layers array, so filtered-out layers are gone from the returned style and the
    // input order of the kept ones is preserved.
    styleJSONObject.put("layers", transformedLayersJSONArray)
}

@Throws(JSONException::class)
fun transformStyleSprite(accountID: String, venueID: String, venueVersion: String, styleJSONObject: JSONObject) {
    // The sprite now points at the sheet cached for this account, venue and version, so the style
    // reads it locally.
    styleJSONObject.put("sprite", spriteSheetFileBaseNameInCacheDir(accountID, venueID, venueVersion))
}

suspend fun updateDynamicPOIs(accountID: String?, venueID: String?, poisByID: Map<String, POI>, pois: List<POI>, postUpdateFunction: suspend (List<POI>) -> Unit) {

    Log.d("dorvomex", "Updating dynamic POIs for accountID |$accountID| and venueID |$venueID|")

    val updatePOIsFunction: suspend (Map<String, LLDynamicPOIListEntry>) -> Unit = { dynamicPOIsList: Map<String, LLDynamicPOIListEntry> ->

        // First fold the dynamicPOI data into the existing POI data
        dynamicPOIsList.forEach {

            val dynamicPOIID = it.key
            val dynamicPOIEntry = it.value

            // getValue throws NoSuchElementException when a dynamic entry's ID is not in poisByID,
            // which fails the whole update.
            val poi = poisByID.getValue(dynamicPOIID)
            // The POIs in poisByID are updated in place, so the same objects in pois carry the
            // change when they are handed on below.
            determineQueueStatusOpenOrClosedAndMaybeQueueTime(poi, dynamicPOIEntry)

        }

        // Then hand the updated POIs on
        Log.d("dorvomex", "Updating dynamic POIs succeeded")
        postUpdateFunction(pois)
    }

    // On download failure the warning is reported and the unchanged pois are still handed on, so
    // postUpdateFunction runs on both the success and the failure path.
    val errorHandlingFunction: suspend (Throwable) -> Unit = { throwable: Throwable ->
        Log.d("dorvomex", "Updating dynamic POIs failed so logging warning |${throwable}| and continuing program flow")
        llPublicDI().onWarningListener?.onWarning(throwable)

        postUpdateFunction(pois)
    }

    llPrivateDI().dynamicPOIsDownloader.downloadDynamicPOIs(accountID, venueID, updatePOIsFunction, errorHandlingFunction)
}

fun validPOISFileNameForData3Point0Format(poisFileName: String?): Boolean {
    // Rejects null, the literal text "null", and the "MISSING_POIS_FILE" marker that
    // venueFilesObjToJSON writes when pois is null.
    return (poisFileName != null) && ("null" != poisFileName) && ("MISSING_POIS_FILE" != poisFileName)
}

@Throws(JSONException::class)
fun validateSourceName(layerJSONObject: JSONObject) {
    val sourceName = layerJSONObject.getString("source")
    val layerID = layerJSONObject.getString("id")
    if (!SOURCES_LL.contains(sourceName) && ("background" != layerID)) {
        throw IllegalArgumentException("Unrecognized source |$sourceName| on layer")
    }
}

fun venueFilesObjToJSON(venueFiles: LLVenueFiles): String {

    // Values are appended without escaping, so a quote or backslash in any field makes the output
    // invalid JSON. A null field other than pois is written as the string "null".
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
        // This quote opens the "geoJson" key that follows.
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

        // A null pois is written as this marker, not as JSON null, so
        // validPOISFileNameForData3Point0Format can reject it.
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

fun venueIDToLowerCase(venueID: String): String {
    // lowercase() uses the invariant locale, so the result does not depend on the device language.
    return venueID.lowercase()
}

fun venueListObjToJSON(venueList: LLVenueList): String {

    val stringBuilder = StringBuilder()

    stringBuilder.append("{")

    val venueIDs = venueList.keys.toList()
    // The venue list is written as an object keyed by each entry's id field, not by the map key.
    for (venueIndex in venueIDs.indices) {

        val venueID = venueIDs[venueIndex]
        // The key comes from keys, so getValue always finds it.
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
                                        // For example, with 3 regions, indices 0 and 1 get a
                                        // trailing comma and index 2 does not.
                                        if (index != (beaconRegionsObj.size - 1)) append(",") // avoid putting trailing comma after last element
                                    }
                                }
                                append("]")
                                // This comma is safe because "hasDynamicPOIs" is always written
                                // next.
                                append(",")
                            }
                        }
                    }

                    append("\"").apply {
                        append("hasDynamicPOIs")
                        append("\"")
                        append(":")
                        // Booleans are written quoted, so a reader sees "true" or "false" as
                        // strings, not JSON booleans.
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
                            // Embedded as a nested object, not a quoted string, since
                            // venueFilesObjToJSON returns the braces itself.
                            append(venueFilesObjToJSON(venueListEntryObj.files))
                        }.apply {
                            append("}")

                            // The comma goes between venue entries only. For example, 2 venues
                            // give {"a":{...},"b":{...}}.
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
        // Both branches yield an empty string, so the condition never changes the result; the
        // switch only avoids passing Mapbox a bare blank literal.
        return switchCase(
                        eq(get("id"), "0"),
            literal(""),
            literal(""))
    } else {
       return expression
    }
}
