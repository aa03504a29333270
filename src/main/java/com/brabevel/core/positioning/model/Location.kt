package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.Pointr
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.util.JniAccess

/**
 * A point on a facility's map: x and y run from 0 to 1 across the map image, with the matching
 * latitude and longitude where known.
 */
@JniAccess
open class Location @JvmOverloads constructor(
    open val x: Float = PositioningTypes.INVALID_POSITION,
    open val y: Float = PositioningTypes.INVALID_POSITION,
    open val latitude: Double = PositioningTypes.INVALID_POSITION.toDouble(),
    open val longitude: Double = PositioningTypes.INVALID_POSITION.toDouble(),
    open val venue: Venue? = null,
    open val facility: Facility? = null,
    open val level: Level? = null
) : Parcelable {

    /**
     * Valid when the point lies inside the map and has a level.
     */
    open val isValid: Boolean
        get() = x > 0 && x < 1 && y > 0 && y < 1 && level != null

    /**
     * The level travels by facility identifier and index, and is looked up again on reading.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match createFromParcel exactly. Venue is not written; on reading it
        // is taken from the facility.
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        // Without a level, both values are written as -1 (INVALID_FACILITY and INVALID_LEVEL).
        parcel.writeInt(level?.facility?.internalIdentifier ?: PositioningTypes.INVALID_FACILITY)
        parcel.writeInt(level?.index ?: PositioningTypes.INVALID_LEVEL)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String = "($x, $y, level = $level)"

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<Location> {
            override fun createFromParcel(parcel: Parcel): Location {
                val x = parcel.readFloat()
                val y = parcel.readFloat()
                val latitude = parcel.readDouble()
                val longitude = parcel.readDouble()
                val facilityId = parcel.readInt()
                val levelIndex = parcel.readInt()
                // The level is found only when the SDK is up and knows the facility. Otherwise the
                // location comes back without venue, facility or level.
                val facility = Pointr.getPointr()?.venueFacilityManager?.getFacility(facilityId)
                // If the facility does not list this level index, the level is null and isValid
                // turns false.
                val level = facility?.levels?.firstOrNull { it.index == levelIndex }
                // A subclass such as CalculatedLocation comes back as a plain Location and loses
                // its extra fields.
                return Location(x, y, latitude, longitude, facility?.venue, facility, level)
            }

            override fun newArray(size: Int): Array<Location?> = arrayOfNulls(size)
        }
    }
}
