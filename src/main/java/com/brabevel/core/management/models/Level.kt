/*
 * Wraps a native level pointer and reads index, title and facility from native code on every
 * property access, caching nothing on the Java side. Equality and hashing compare those freshly
 * read values rather than the pointer. Two wrappers over different pointers therefore count as
 * equal when index, title and facility match. The companion's initialiser loads the native library
 * when the class is initialised.
 */
package com.brabevel.core.management.models

import com.brabevel.core.util.CppSharedPtr
import com.brabevel.core.util.JniAccess

/**
 * Thin view over a native level; every property reads through native code.
 */
@JniAccess
open class Level(@JvmField val cppSharedPtr: CppSharedPtr) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Level

        // Each comparison reads both sides from native code again.
        if (index != other.index) return false
        if (title != other.title) return false
        if (facility != other.facility) return false

        return true
    }

    open val index: Int
        get() = getIndex0(cppSharedPtr)

    /**
     * A null native title becomes empty, which displayableTitle then replaces with the index.
     */
    open val title: String
        get() = getTitle0(cppSharedPtr) ?: ""

    /**
     * Falls back from title to the level index.
     */
    val displayableTitle: String
        get() = if (title.isEmpty()) index.toString() else title

    open val facility: Facility?
        get() {
            val sharedPtr = getFacility0(cppSharedPtr)
            // Each read wraps the native pointer in a new Facility, so the equals check above
            // relies on Facility's own equality rather than identity.
            return if (sharedPtr != null) Facility(sharedPtr) else null
        }

    override fun hashCode(): Int {
        // For example, index 2, title "B" and no facility give 2*31+66 = 128, then 128*31+0 =
        // 3968; a missing facility contributes 0.
        var result = index
        result = 31 * result + title.hashCode()
        result = 31 * result + (facility?.internalIdentifier ?: 0)
        return result
    }

    override fun toString(): String {
        return "[ index = $index, " +
                "title = $title, " +
                "facility = $facility" +
                "]"
    }

    companion object {

        init {
            System.loadLibrary("multiplatform")
        }
    }

    private external fun getIndex0(cppSharedPtr: CppSharedPtr): Int

    private external fun getTitle0(cppSharedPtr: CppSharedPtr): String?

    private external fun getFacility0(cppSharedPtr: CppSharedPtr): CppSharedPtr?
}
