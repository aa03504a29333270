/*
 * Wraps a native facility held through a CppSharedPtr and exposes its fields as properties, each
 * read fresh through a private external getter on every access. Null native results become an
 * empty string, an empty list or a null venue, and displayableTitle builds a fallback label from
 * them. Equality and hashing use the identifiers, title and venue, not the pointer.
 */
package com.brabevel.core.management.models

import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

@JniAccess
open class Facility(@JvmField val cppSharedPtr: CppSharedPtr) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // javaClass must match exactly, so a subclass instance never equals a plain Facility even
        // with identical fields.
        if (javaClass != other?.javaClass) return false

        other as Facility

        if (internalIdentifier != other.internalIdentifier) return false
        if (externalIdentifier != other.externalIdentifier) return false
        if (title != other.title) return false
        // Compared through Venue.equals, since each read builds a new Venue wrapper; Venue.equals
        // leaves out facilities, so this never calls back into Facility.equals.
        if (venue != other.venue) return false

        return true
    }

    open val internalIdentifier: Int
        get() = getInternalIdentifier0(cppSharedPtr)

    open val externalIdentifier: String
        get() = getExternalIdentifier0(cppSharedPtr) ?: ""

    val displayableTitle: String
        get() =
            if (title.isEmpty()) {
                // Example: with title and external identifier both empty and internal identifier
                // 42, the result is "42".
                if (externalIdentifier.isEmpty()) {
                    internalIdentifier.toString()
                } else {
                    externalIdentifier
                }
            } else {
                title
            }

    open val title: String
        get() = getTitle0(cppSharedPtr) ?: ""

    open val venue: Venue?
        get() {
            val sharedPtr = getVenue0(cppSharedPtr)
            return if (sharedPtr != null) Venue(sharedPtr) else null
        }

    open val levels: List<Level>
        get() = getLevels0(cppSharedPtr) ?: emptyList()

    fun hasSameInternalIdentifier(facility: Facility?): Boolean {
        // A null argument makes the right side null, which never equals an Int, so the result is
        // false.
        return internalIdentifier == facility?.internalIdentifier
    }

    override fun hashCode(): Int {
        // Uses the same fields as equals and, like equals, ignores the native pointer.
        var result = internalIdentifier
        result = 31 * result + externalIdentifier.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + (venue?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "[ id = $internalIdentifier," +
                "externalId = $externalIdentifier, " +
                "title = $title," +
                "venue = $venue" +
                "]"
    }

    companion object {

        init {
            // Runs when the class is initialized, so the native library is loaded before any
            // external getter below is called.
            System.loadLibrary("multiplatform")
        }
    }

    private external fun getInternalIdentifier0(cppSharedPtr: CppSharedPtr): Int

    private external fun getExternalIdentifier0(cppSharedPtr: CppSharedPtr): String?

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String?

    private external fun getVenue0(cppSharedPtr: CppSharedPtr): CppSharedPtr?

    private external fun getLevels0(cppSharedPtr: CppSharedPtr): List<Level>?
}
