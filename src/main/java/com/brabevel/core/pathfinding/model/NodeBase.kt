/*
 * Wraps a node that lives in native code behind a CppSharedPtr; every property, and equality
 * itself, is answered by an external call into the "multiplatform" library, which the companion
 * loads when the class is initialized. Getters query native code on each access and cache nothing.
 * Parceling writes a native serialization string, and the parcel constructor turns it back into a
 * new pointer through the companion's deserializer.
 */
package com.brabevel.core.pathfinding.model

import android.os.Parcel
import android.os.Parcelable
import com.brabevel.core.positioning.model.ARLocation
import com.brabevel.core.positioning.model.Location
import com.brabevel.core.util.CppSharedPtr

class NodeBase(private val cppSharedPtr: CppSharedPtr) : Parcelable {

    private external fun serializeNodeBase0(cppSharedPtr: CppSharedPtr) : String

    private external fun isEqual0(cppSharedPtr: CppSharedPtr, other: CppSharedPtr) : Boolean

    private external fun getARLocation0(cppSharedPtr: CppSharedPtr) : ARLocation

    private external fun getLocation0(cppSharedPtr: CppSharedPtr) : Location

    private external fun isPortalType0(cppSharedPtr: CppSharedPtr): Boolean

    private external fun getNodeType0(cppSharedPtr: CppSharedPtr): NodeType?

    private external fun getUniqueIdentifier0(cppSharedPtr: CppSharedPtr): String?

    constructor(parcel: Parcel) : this(
        deserializeNodeBase0(parcel.readString().orEmpty())
    )

    /**
     * Only objects whose class is exactly NodeBase can be equal, and the comparison itself is done
     * natively on the two pointers.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != NodeBase::class.java) return false
        return isEqual0(cppSharedPtr,(other as NodeBase).cppSharedPtr)
    }

    val arLocation: ARLocation
        get() = getARLocation0(cppSharedPtr)

    val location: Location
        get() = getLocation0(cppSharedPtr)

    /**
     * A null native type is reported as NodeType.Unknown, so callers never see null.
     */
    val type: NodeType
        get() = getNodeType0(cppSharedPtr) ?: NodeType.Unknown

    val uniqueIdentifier: String
        get() = getUniqueIdentifier0(cppSharedPtr).orEmpty()

    /**
     * Hash-based collections depend on natively equal nodes returning the same identifier; nodes
     * with no identifier all hash like the empty string.
     */
    override fun hashCode(): Int {
        return uniqueIdentifier.hashCode()
    }

    val isPortalType: Boolean
        get() = isPortalType0(cppSharedPtr)

    /**
     * flags is ignored; the one string written here is what the parcel constructor reads back,
     * with a missing string read as empty before deserializing.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(serializeNodeBase0(cppSharedPtr))
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        init {
            System.loadLibrary("multiplatform")
        }

        private external fun deserializeNodeBase0(serialized: String) : CppSharedPtr

        @JvmField
        val CREATOR = object : Parcelable.Creator<NodeBase> {
            override fun createFromParcel(parcel: Parcel): NodeBase {
                return NodeBase(parcel)
            }

            override fun newArray(size: Int): Array<NodeBase?> {
                return arrayOfNulls(size)
            }
        }
    }
}
