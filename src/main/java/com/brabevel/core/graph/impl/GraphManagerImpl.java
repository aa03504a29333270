/*
 * Answers whether the native graph store has path content for a venue. It passes the held pointer
 * and the venue's internal identifier to native code, so the venue must not be null.
 */
package com.brabevel.core.graph.impl;

import com.brabevel.core.graph.GraphManager;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.util.CppSharedPtr;

public final class GraphManagerImpl implements GraphManager {

    private final CppSharedPtr nativePtr;

    static {
        System.loadLibrary("multiplatform");
    }

    private native boolean hasContentForVenue0(CppSharedPtr cppSharedPtr, int venueId);

    public GraphManagerImpl(CppSharedPtr cppSharedPtr) {
        this.nativePtr = cppSharedPtr;
    }

    @Override
    public boolean hasContentForVenue(Venue venue) {
        return hasContentForVenue0(this.nativePtr, venue.getInternalIdentifier());
    }
}
