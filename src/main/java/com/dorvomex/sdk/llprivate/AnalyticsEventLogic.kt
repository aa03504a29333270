/*
 * Builds JSON strings for the appAndUserProperties, directions, entityView, externalAction,
 * mapImpression, search, userPosition and venueLoad analytics events. Each builder puts its
 * event-specific properties in a map and hands it to createAnalyticsEventsJSONString. That
 * function adds the shared envelope (event type, a fresh event ID, version, install ID and
 * timestamp), merges the two maps and serialises the result. Every position field is encoded by
 * makeLocationJSONObject, either directly or through locationToJSONObject, so all of them use the
 * same five keys. Only the app-and-user-properties builder reads shared preferences itself; the
 * other builders receive everything, including the install ID, as arguments.
 */
package com.dorvomex.sdk.llprivate

import androidx.annotation.VisibleForTesting
import com.dorvomex.sdk.R
import com.mapbox.mapboxsdk.camera.CameraPosition
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads device, product and host-app values from shared preferences and wraps them, with the host
 * app's own properties, into an appAndUserProperties event. The install ID for this event also
 * comes from preferences rather than from a parameter.
 */
internal fun createAnalyticsEventJSONStringAppAndUserProperties(): String {
    val llSharedPreferences = LLSharedPreferences()

    val installID =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_key_install_id)

    val shortAccountID =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_key_account_id)

    val productName =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_key_locusMapsAndroidSDKProductName)

    val productVersion =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_key_locusMapsAndroidSDKVersionName)

    val deviceTimezone =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_key_time_zone)

    val deviceOSVersion =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_os_version)

    val uiLocale =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_ui_locale)

    val hostAppID =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_host_app_id)

    val hostAppVersion =
        llSharedPreferences.loadStringSharedPreference(R.string.ll_shared_preferences_host_app_version)

    val relevantKeyName = R.string.ll_shared_preferences_key_analyticsUserProperties
    // Host properties are stored as a single JSON string, and an absent key yields an empty
    // object. A stored string that is not a JSON object makes the JSONObject constructor throw
    // JSONException, and nothing here catches it.
    val userPropertiesFromUser =
        if (llSharedPreferences.sharedPreferenceForKeyExists(relevantKeyName)) {
            val userPropertiesString =
                llSharedPreferences.loadStringSharedPreference(relevantKeyName)
            hostAnalyticsUserPropertiesStringToJSONObject(userPropertiesString)
        } else {
            JSONObject()
        }

    // Browser and kiosk fields are always sent as null from this builder, and deviceOSName is
    // fixed to Android.
    return createAnalyticsEventsJSONString(
        "appAndUserProperties",
        "1",
        installID,
        mapOf(
            "shortAccountId" to shortAccountID,
            "productName" to productName,
            "productVersion" to productVersion,
            "deviceTimezone" to deviceTimezone,
            "deviceOSName" to "Android",
            "deviceOSVersion" to deviceOSVersion,
            "uiLocale" to uiLocale,
            "browserName" to null,
            "browserVersion" to null,
            "kioskName" to null,
            "kioskLocation" to null,
            "hostAppId" to hostAppID,
            "hostAppVersion" to hostAppVersion,
            "hostAppProperties" to userPropertiesFromUser,
        )
    )
}

@VisibleForTesting
private fun hostAnalyticsUserPropertiesStringToJSONObject(userPropertiesString: String): JSONObject =
    JSONObject(userPropertiesString)

/**
 * Origin and destination are non-null, so each always becomes a position object, while the
 * optional currentLocation becomes userPosition.
 */
internal fun createAnalyticsEventJSONStringDirections(
    installID: String,
    venueID: String,
    currentLocation: LLLocation?,
    origin: LLLocation,
    destination: LLLocation,
    accessible: Boolean,
    routedThroughQueues: List<String>,
    referrer: String?,
    isProgrammatic: Boolean,
    fromEntityID: String?,
    toEntityID: String?,
): String =
    createAnalyticsEventsJSONString("directions", "1", installID, mapOf(
        "initiation" to (if (isProgrammatic) "prog" else "user"),
        "venueId" to venueID,
        "referrer" to referrer,
        "userPosition" to locationToJSONObject(currentLocation),
        "fromPosition" to navigationPointToJSONObject(origin, fromEntityID),
        "toPosition" to navigationPointToJSONObject(destination, toEntityID),
        "routedThroughQueues" to routedThroughQueues,
        "accessibleRoute" to accessible
    ))

/**
 * The !! cannot throw, because location is non-null and locationToJSONObject returns null only for
 * null input. isUserPosition is true only when the point is a CurrentLocation.
 */
private fun navigationPointToJSONObject(location: LLLocation, entityId: String?): JSONObject =
    locationToJSONObject(location)!!
        .put("isUserPosition", location is CurrentLocation)
        .put("entityId", entityId)


/**
 * entityID may be omitted, which gives a null entityId in the event.
 */
internal fun createAnalyticsEventJSONStringEntityView(
    installID: String,
    venueID: String,
    entityID: String? = null,
    currentLocation: LLLocation?,
    isProgrammatic: Boolean,
    referrer: String?,
    actionTypes: List<String>
): String =
    createAnalyticsEventsJSONString("entityView", "1", installID, mapOf(
        "initiation" to (if (isProgrammatic) "prog" else "user"),
        "venueId" to venueID,
        "actionTypes" to actionTypes,
        "referrer" to referrer,
        "entityId" to entityID,
        "userPosition" to locationToJSONObject(currentLocation),
    ))

/**
 * Referrer becomes entityView both when it is omitted and when the caller passes null explicitly,
 * because the default argument does not cover an explicit null.
 */
internal fun createAnalyticsEventJSONStringExternalAction(
    installID: String,
    venueID: String,
    entityID: String? = null,
    currentLocation: LLLocation?,
    isProgrammatic: Boolean = true,
    referrer: String? = "entityView",
    actionType: String,
    actionValue: String? = null
): String =
    createAnalyticsEventsJSONString("externalAction", "1", installID, mapOf(
        "initiation" to (if (isProgrammatic) "prog" else "user"),
        "venueId" to venueID,
        "actionType" to actionType,
        "actionValue" to actionValue,
        "referrer" to (referrer ?: "entityView"),
        "entityId" to entityID,
        "userPosition" to locationToJSONObject(currentLocation),
    ))

/**
 * The center is built from the camera target rather than from an LLLocation, so the ordinal is
 * passed separately. When level is null, both floorId and structureId are null. Heading and pitch
 * come from the camera's bearing and tilt.
 */
internal fun createAnalyticsEventJSONStringMapImpression(
    installID: String,
    venueID: String,
    level: Level?,
    cameraPosition: CameraPosition,
    ordinal: Int,
    radius: Int?,
    zoom: Double?,
    visibleEntityIDs: List<String>,
    currentLocation: LLLocation?,
): String =
    createAnalyticsEventsJSONString("mapImpression", "1", installID, mapOf(
        "venueId" to venueID,
        "center" to makeLocationJSONObject(
            cameraPosition.target.latitude,
            cameraPosition.target.longitude,
            ordinal,
            level?.id,
            level?.building?.id,
        ),
        "radius" to radius,
        "zoomLevel" to zoom,
        "heading" to cameraPosition.bearing,
        "pitch" to cameraPosition.tilt,
        "visibleEntities" to JSONArray(visibleEntityIDs),
        "userPosition" to locationToJSONObject(currentLocation),
    ))

/**
 * This is the only builder that forwards createdAt, so a caller-supplied timestamp replaces the
 * generated one; a null createdAt falls back to generation.
 */
internal fun createAnalyticsEventJSONStringSearch(
    installID: String,
    venueID: String,
    currentLocation: LLLocation?,
    isProgrammatic: Boolean,
    referrer: String?,
    searchMethod: String?,
    query: String,
    entities: List<String>,
    createdAt: String?,
): String =
    createAnalyticsEventsJSONString("search", "1", installID, mapOf(
        "initiation" to (if (isProgrammatic) "user" else "prog"),
        "venueId" to venueID,
        "referrer" to referrer,
        "searchMethod" to searchMethod,
        "query" to query,
        "entities" to entities,
        "userPosition" to locationToJSONObject(currentLocation),
    ), createdAt)

/**
 * The location is required here, so userPosition is always an object and never null.
 */
internal fun createAnalyticsEventJSONStringUserPosition(
    installID: String,
    venueID: String,
    currentLocation: LLLocation,
    userPositionSource: String,
) =
    createAnalyticsEventsJSONString("userPosition", "1", installID, mapOf(
        "venueId" to venueID,
        "userPositionSource" to userPositionSource,
        "userPosition" to locationToJSONObject(currentLocation),
    ))

/**
 * venueFormat is always v5, and both referral fields are always null.
 */
internal fun createAnalyticsEventJSONStringVenueLoad(
    installID: String,
    venueID: String,
    assetVersion: String,
    remote: Boolean
): String {
    return createAnalyticsEventsJSONString("venueLoad", "1", installID, mapOf(
        "venueId" to venueID,
        "venueVersion" to assetVersion,
        "venueFormat" to "v5",
        "remote" to remote,
        "urlReferrer" to null,
        "referrerInstallId" to null
    ))
}

/**
 * Each call generates a new event ID, so building the same event twice yields two events with
 * different IDs.
 */
@VisibleForTesting
internal fun createAnalyticsEventsJSONString(
    eventType: String,
    eventTypeVersion: String,
    installID: String,
    propertiesSpecificToEventType: Map<String, Any?>,
    createdAt: String? = null,
): String {

    // timestamp uses createdAt when it is given and otherwise a freshly generated value.
    val basic = mapOf(
        "_eventType" to eventType,
        "_eventId" to generateAnalyticsEventsUUID(),
        "_eventVersion" to eventTypeVersion,
        "installId" to installID,
        "timestamp" to (createdAt ?: generateAnalyticsEventsTimestamp())
    )

    // Map plus lets the right-hand map win on duplicate keys, so an event-specific property named,
    // for example, timestamp would replace the envelope's value.
    return JSONObject(basic + propertiesSpecificToEventType).toString()
}

/**
 * A null location gives null, which lets optional user positions be passed straight through.
 * Otherwise the coordinates come from latLng, and the ordinal and IDs come from the location's
 * level and that level's building.
 */
private fun locationToJSONObject(maybeLocation: LLLocation?): JSONObject? {
    // allow currentLocation to be null
    if (maybeLocation == null) return null

    val combinedLocation = maybeLocation.latLng
    return makeLocationJSONObject(
        combinedLocation.latitude,
        combinedLocation.longitude,
        maybeLocation.level.ordinal,
        maybeLocation.level.id,
        maybeLocation.level.building.id
    )
}

/**
 * Encodes a position under the keys floorId, lat, lng, ordinal and structureId. For example, lat
 * 40.1, lng -75.2, ordinal 2 and level L1 in building B1 give floorId L1, ordinal 2 and
 * structureId B1 alongside the two coordinates.
 */
private fun makeLocationJSONObject(
    latitude: Double,
    longitude: Double,
    levelOrdinal: Int,
    levelID: String?,
    buildingID: String?,
): JSONObject {

    return JSONObject(
        mapOf(
            "floorId" to levelID,
            "lat" to latitude,
            "lng" to longitude,
            "ordinal" to levelOrdinal,
            "structureId" to buildingID
        )
    )
}
