/*
 * Carries a position from the positioning engine as an immutable data class over Location. It adds
 * location type, state, accuracy and heading, and every one of these has a default, as do
 * latitude, longitude, venue, facility and level. Java callers get two copy overloads in which a
 * null argument keeps the current value. Parceling writes the Location part first and then the
 * extra fields, and CREATOR reads them back in that same order to rebuild the object. The three
 * enums are written by name, so renaming a constant stops parcels that hold the old name from
 * being read.
 */
package com.brabevel.core.positioning.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.util.JniAccess

/**
 * A position worked out (or injected) by the positioning engine, with its accuracy and heading.
 */
@JniAccess
data class CalculatedLocation @JvmOverloads constructor(
    override val x: Float,
    override val y: Float,
    override val latitude: Double = PositioningTypes.INVALID_POSITION.toDouble(),
    override val longitude: Double = PositioningTypes.INVALID_POSITION.toDouble(),
    override val venue: Venue? = null,
    override val facility: Facility? = null,
    override val level: Level? = null,
    val locationType: LocationType = LocationType.INDOOR,
    val state: LocationState = LocationState.VALID,
    val accuracy: Float = 0f,
    val orientation: Float = PositioningTypes.INVALID_ORIENTATION,
    val orientationAccuracy: Float = 0f,
    val orientationAccuracyClass: OrientationAccuracyClass = OrientationAccuracyClass.LOW
) : Location(x, y, latitude, longitude, venue, facility, level) {

    /**
     * Java form of copy: a null argument keeps the current value.
     */
    fun copy(
        x: Float?, y: Float?, latitude: Double?, longitude: Double?, venue: Venue?,
        facility: Facility?, level: Level?, locationType: LocationType?, state: LocationState?,
        accuracy: Float?
    ): CalculatedLocation = copy(
        x = x ?: this.x, y = y ?: this.y, latitude = latitude ?: this.latitude,
        longitude = longitude ?: this.longitude, venue = venue ?: this.venue,
        facility = facility ?: this.facility, level = level ?: this.level,
        locationType = locationType ?: this.locationType, state = state ?: this.state,
        accuracy = accuracy ?: this.accuracy
    )

    /**
     * Java form of copy: a null argument keeps the current value.
     */
    fun copy(
        x: Float?, y: Float?, latitude: Double?, longitude: Double?, venue: Venue?,
        facility: Facility?, level: Level?
    ): CalculatedLocation = copy(x, y, latitude, longitude, venue, facility, level, null, null, null)

    /**
     * The location's fields, then its own: read back as a CalculatedLocation by [CREATOR].
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Location's fields go first so that CREATOR can pass the same parcel to Location.CREATOR
        // before it reads the fields below. The order of the six writes here must match the reads
        // in createFromParcel.
        super.writeToParcel(parcel, flags)
        // Each enum goes in by name and comes back through valueOf, which throws
        // IllegalArgumentException for a name the enum no longer has.
        parcel.writeString(locationType.name)
        parcel.writeString(state.name)
        // The three floats are read back only by position, as accuracy, orientation and
        // orientationAccuracy, so swapping two of these writes would silently swap the values.
        parcel.writeFloat(accuracy)
        parcel.writeFloat(orientation)
        parcel.writeFloat(orientationAccuracy)
        parcel.writeString(orientationAccuracyClass.name)
    }

    companion object {

        @JvmField
        val CREATOR = object : Parcelable.Creator<CalculatedLocation> {
            override fun createFromParcel(parcel: Parcel): CalculatedLocation {
                // Consumes the Location part of the parcel and leaves the read position at this
                // class's first own field.
                val location = Location.CREATOR.createFromParcel(parcel)
                // If the parcel holds a null string where an enum name should be, the !! throws a
                // NullPointerException instead of falling back to a default constant.
                return CalculatedLocation(location.x, location.y, location.latitude, location.longitude,
                    location.venue, location.facility, location.level,
                    LocationType.valueOf(parcel.readString()!!), LocationState.valueOf(parcel.readString()!!),
                    parcel.readFloat(), parcel.readFloat(), parcel.readFloat(),
                    OrientationAccuracyClass.valueOf(parcel.readString()!!))
            }

            override fun newArray(size: Int): Array<CalculatedLocation?> = arrayOfNulls(size)
        }
    }

    @JniAccess
    enum class LocationType {
        INDOOR,
        OUTDOOR
    }

    @JniAccess
    enum class LocationState {
        VALID,
        FADED,
        LOST
    }

    @JniAccess
    enum class OrientationAccuracyClass {
        LOW,
        HIGH
    }
}
