/*
 * Wraps a native venue behind a CppSharedPtr and reads its identifiers, title and facility list
 * through private external getters on each property access. Null native results become an empty
 * string or an empty list. The companion initializer loads the native library so these getters can
 * resolve. Equality and the hash cover the two identifiers and the title only, leaving out the
 * pointer and the facilities.
 */
package com.brabevel.core.management.models

import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess
open class Venue(@JvmField val cppSharedPtr: CppSharedPtr) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Venue

        if (internalIdentifier != other.internalIdentifier) return false
        if (externalIdentifier != other.externalIdentifier) return false
        if (title != other.title) return false

        return true
    }

    open val internalIdentifier: Int
        get() = getInternalIdentifier0(cppSharedPtr)

    open val externalIdentifier: String
        get() = getExternalIdentifier0(cppSharedPtr) ?: ""

    open val title: String
        get() = getTitle0(cppSharedPtr) ?: ""

    /**
     * Not part of equals or hashCode; each read fetches a new list from the native side.
     */
    open val facilities: List<Facility>
        get() = getFacilities0(cppSharedPtr) ?: emptyList()

    /**
     * Compares internal identifiers only, so titles may differ; a null argument gives false.
     */
    fun hasSameInternalIdentifier(venue: Venue?): Boolean {
        return internalIdentifier == venue?.internalIdentifier
    }

    override fun hashCode(): Int {
        // Only the fields compared by equals contribute to the hash.
        var result = 0
        result = 31 * result + externalIdentifier.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + internalIdentifier
        return result
    }

    override fun toString(): String {
        return "[ id = $internalIdentifier," +
                "externalId = $externalIdentifier, " +
                "title = $title" +
                "]"
    }

    companion object {

        init {
            System.loadLibrary("multiplatform")
        }
    }

    private external fun getInternalIdentifier0(cppSharedPtr: CppSharedPtr): Int

    private external fun getExternalIdentifier0(cppSharedPtr: CppSharedPtr): String?

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String?

    private external fun getFacilities0(cppSharedPtr: CppSharedPtr): List<Facility>?
}
