package com.dorvomex.sdk.llprivate

import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import java.util.Date

/**
 * A point of interest of the venue, in the order DataTransformationLogic's extractPOI reads it. The
 * dynamic POI updates change the closed flag and the queue time in place.
 */
class POI(
    val id: String,
    name: String,
    val description: String?,
    val mapLabel: String?,
    val category: String,
    val icon: String?,
    latLng: LatLng,
    level: Level,
    val nearbyLandmark: String?,
    val isAfterSecurity: Boolean,
    val isSecurityCheckpoint: Boolean,
    var isTemporarilyClosed: Boolean,
    var timeIsReal: Boolean,
    var queueTime: Int,
    var queueTimeExpiresAt: Date?,
    val zoomRadius: Int,
    val tags: List<String>,
    val displayTags: List<String>,
    val programmaticSearchTags: List<String>,
    val images: List<String>,
    val phone: String?,
    val links: List<Link>?,
    val meetingRoomCapacity: String?,
    val weeklyOperatingHours: WeeklyOperatingHours?,
    val amenities: List<String>,
    val queueSubtypeForQueueType: Map.Entry<QueueType, QueueSubtype>?,
    val isNavigable: Boolean,
    var isGrabLocation: Boolean,
    val additionalAttributes: JsonObject?,
    val queueProperties: JsonObject?
) : LLLocation(latLng, level, zoomRadius, name) {

    /**
     * The other security lanes that share this lane's primary queue.
     */
    var otherSecurityLanes: List<POI> = emptyList()

    /**
     * A null expiry never expires. At the exact expiry instant, before() is false, so the time
     * counts as expired.
     */
    fun timeIsRealAndNotExpired(): Boolean {
        val expiresAt = queueTimeExpiresAt
        return timeIsReal && (expiresAt == null || Date().before(expiresAt))
    }

    /**
     * Empty until something assigns the other lanes; the field starts as an empty list.
     */
    fun hasOtherSecurityLanes(): Boolean = otherSecurityLanes.isNotEmpty()

    fun hasHours(): Boolean = weeklyOperatingHours != null

    fun website(): String? = urlOfLink(LinkType.PRIMARY)

    fun shopURL(): String? = urlOfLink(LinkType.SHOP)

    fun menuURL(): String? = urlOfLink(LinkType.MENU)

    /**
     * Null when there are no links or no link of that type; with several of one type, the first
     * wins.
     */
    private fun urlOfLink(linkType: LinkType): String? = links?.firstOrNull { it.type == linkType }?.url

    /**
     * "Near <landmark>", the level and the venue's category, as far as each is known.
     */
    fun locationWithOptionalNearbyLandmarkSecurity(venueCategory: String?): String =
        locationLabel(nearbyLandmark, level.getNameWithOptionalDetails(), venueCategory, null)

    /**
     * "Near <landmark>" and the level's name, or the building's name where the level has none.
     */
    fun locationWithOptionalNearbyLandmarkLevelNameOrBuildingName(): String =
        locationLabel(nearbyLandmark, level.getNameWithOptionalDetails().ifBlank { level.building.name }, null, null)

    /**
     * Only the id and name, so other fields are left out of logs.
     */
    override fun toString(): String = "POI($id,$name)"

    /**
     * Hashing uses only the id, so arePOIsEqual must hold only for POIs with the same id, or hash
     * sets and maps break.
     */
    override fun equals(other: Any?): Boolean = other is POI && arePOIsEqual(this, other)

    override fun hashCode(): Int = id.hashCode()
}
