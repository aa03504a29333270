/*
 * Wraps a native location held by a shared pointer. Each coordinate read, validity check,
 * comparison and string form fetches x, y and z afresh through JNI calls on that pointer.
 */
package com.brabevel.core.positioning.model;

import com.brabevel.core.util.CppSharedPtr;
import com.brabevel.core.util.JniAccess;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@JniAccess
public class ARLocation {
    public final CppSharedPtr cppPtr;

    public static final Companion Companion = new Companion(null);

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof ARLocation))
            return false;
        // Compares coordinates with ==, so 0.0f equals -0.0f, and a NaN coordinate makes two
        // locations unequal.
        return (this.getX() == ((ARLocation) other).getX()) && (this.getY() == ((ARLocation) other).getY())
                && (this.getZ() == ((ARLocation) other).getZ());
    }

    private native float getX0(CppSharedPtr cppPtr);

    public float getX() {
        return getX0(this.cppPtr);
    }

    private native float getY0(CppSharedPtr cppPtr);

    public float getY() {
        return getY0(this.cppPtr);
    }

    private native float getZ0(CppSharedPtr cppPtr);

    public float getZ() {
        return getZ0(this.cppPtr);
    }

    @Override
    public int hashCode() {
        // Zero maps to 0 rather than to its bit pattern, so 0.0f and -0.0f hash alike, as equals
        // treats them as equal. z is left out, so locations that differ only in z share a hash.
        int o = ((this.getX() != 0.0f) ? Float.floatToIntBits(this.getX()) : 0);
        return (o * 31)
                + ((this.getY() != 0.0f) ? Float.floatToIntBits(this.getY()) : 0);
    }

    private native boolean isValid0(CppSharedPtr cppPtr);

    public boolean isValid() {
        return isValid0(this.cppPtr);
    }

    @Override
    public String toString() {
        return "(" + this.getX() + ", " + this.getY() + ", " + this.getZ() + ")";
    }

    public ARLocation(CppSharedPtr cppPtr) {
        Intrinsics.checkNotNullParameter(cppPtr, "cppPtr");

        this.cppPtr = cppPtr;
    }

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Loads the native library when the class is initialised, before any native getter can
        // run.
        System.loadLibrary("multiplatform");
    }
}
