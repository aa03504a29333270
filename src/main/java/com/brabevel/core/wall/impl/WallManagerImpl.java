/*
 * Answers whether a venue has wall content by passing a held native shared pointer and the venue's
 * internal identifier to a native method in the "multiplatform" library, which loads when the
 * class initializes; each instance wraps the one pointer given at construction.
 */
package com.brabevel.core.wall.impl;

import com.brabevel.core.wall.WallManager;

import com.brabevel.core.management.models.Venue;
import com.brabevel.core.util.CppSharedPtr;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class WallManagerImpl implements WallManager {

    public static final Companion companion = new Companion(null);
    private final CppSharedPtr nativePtr;

    static {
        System.loadLibrary("multiplatform");
    }

    private final native boolean hasContentForVenue0(CppSharedPtr cppSharedPtr, int i);

    public WallManagerImpl(CppSharedPtr cppSharedPtr) {
        // A null reference fails here rather than reaching native code.
        Intrinsics.checkNotNullParameter(cppSharedPtr, "nativeRef");
        this.nativePtr = cppSharedPtr;
    }

    @Override
    public boolean hasContentForVenue(Venue venue) {
        Intrinsics.checkNotNullParameter(venue, "venue");
        // Only the venue's integer identifier reaches native code.
        return hasContentForVenue0(this.nativePtr, venue.getInternalIdentifier());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
