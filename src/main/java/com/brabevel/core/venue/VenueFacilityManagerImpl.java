/*
 * Implements the venue and facility lookups by calling native methods on the inherited native
 * pointer and wrapping each returned pointer in a Facility, Venue or MappedBeacon. Every lookup
 * takes the same path: a null pointer or array from native means nothing was found. The wrapped
 * result, or null, goes to AsyncDispatch.orElse together with a fallback that logs a warning, and
 * that call's result is returned. Single lookups may return null, while the set lookups return a
 * non-null set or throw. Listener registration is forwarded to native code.
 */
package com.brabevel.core.venue;

import com.brabevel.core.nativecore.NativeObject;
import com.brabevel.core.util.AsyncDispatch;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.MappedBeacon;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.util.CppSharedPtr;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public final class VenueFacilityManagerImpl extends NativeObject<VenueFacilityManager.Listener> implements VenueFacilityManager {
    public static final Companion Companion = new Companion(null);

    /**
     * Gives a null pointer when no facility matches, which getFacility(String) turns into a null
     * facility.
     */
    private native CppSharedPtr getFacilityFromExternalIdentifier0(CppSharedPtr cppSharedPtr, String facilityExternalIdentifier);

    // Returns the native facility for the given internal identifier, or null if there is none.
    private native CppSharedPtr getFacilityFromInternalIdentifier0(CppSharedPtr cppSharedPtr, int facilityInternalId);

    /**
     * Returns one pointer per mapped beacon, or null. An empty array still yields an empty set
     * rather than reaching the fallback.
     */
    private native CppSharedPtr[] getMappedBeacons0(CppSharedPtr cppSharedPtr, int venueInternalId, int major, int minor);

    // Returns the native venue for the given external identifier, or null if there is none.
    private native CppSharedPtr getVenueFromExternalIdentifier0(CppSharedPtr cppSharedPtr, String venueExternalIdentifier);

    private native CppSharedPtr getVenueFromInternalIdentifier0(CppSharedPtr cppSharedPtr, int venueInternalId);

    private native CppSharedPtr[] getVenues0(CppSharedPtr cppSharedPtr);

    public VenueFacilityManagerImpl(CppSharedPtr cppSharedPtr) {
        super(cppSharedPtr);
        Intrinsics.checkNotNullParameter((Object) cppSharedPtr, "cppSharedPtr");
    }

    public native CppSharedPtr addListener0(CppSharedPtr cppSharedPtr, VenueFacilityManager.Listener listener);

    @Override
    public Facility getFacility(int facilityInternalIdentifier) {
        Facility facilityFromCpp = null;
        // cppPtr is the pointer held by NativeObject. A null result leaves facilityFromCpp null.
        CppSharedPtr cppSharedPtr = getFacilityFromInternalIdentifier0(cppPtr, facilityInternalIdentifier);
        if (cppSharedPtr != null) {
            facilityFromCpp = new Facility(cppSharedPtr);
        }
        // Held in a final local so the anonymous fallback can use it in its log message.
        final int identifier = facilityInternalIdentifier;
        // When the fallback runs, it logs a warning and returns null, so a missing facility gives
        // null rather than an exception.
        return (Facility) AsyncDispatch.orElse(facilityFromCpp,  new Function0<Facility>(){

            @Override
            public Facility invoke() {
                Plog.w("No facility associated with internal identifier: " + identifier + " was found. Returning null");
                return null;
            }
        });
    }

    @Override
    public Facility getFacility(String facilityExternalIdentifier) {
        Facility facilityFromCpp = null;
        // A null identifier fails here, before any native call.
        Intrinsics.checkNotNullParameter((Object) facilityExternalIdentifier, "facilityExternalIdentifier");
        CppSharedPtr cppSharedPtr = getFacilityFromExternalIdentifier0(cppPtr, facilityExternalIdentifier);
        if (cppSharedPtr != null) {
            facilityFromCpp = new Facility(cppSharedPtr);
        }
        final String identifier = facilityExternalIdentifier;
        return (Facility) AsyncDispatch.orElse(facilityFromCpp,  new Function0<Facility>() {

            @Override
            public Facility invoke() {
                Plog.w("No facility associated with external identifier: " + identifier + " was found. Returning null.");
                return null;
            }
        });
    }

    @Override
    public Set<MappedBeacon> getMappedBeacons(int venueInternalIdentifier, int major, int minor) {
        Set<MappedBeacon> mappedBeaconsFromCpp = null;
        CppSharedPtr[] cppSharedPtrs = getMappedBeacons0(cppPtr, venueInternalIdentifier, major, minor);
        if (cppSharedPtrs != null) {
            // Sized to the native array, with each pointer getting its own MappedBeacon wrapper.
            ArrayList<MappedBeacon> collection = new ArrayList<>(cppSharedPtrs.length);
            for (CppSharedPtr cppSharedPtr : cppSharedPtrs)
                collection.add(new MappedBeacon(cppSharedPtr));
            // Kotlin's toSet drops entries that MappedBeacon.equals treats as duplicates and keeps
            // the native order for the rest.
            mappedBeaconsFromCpp = CollectionsKt.toSet(collection);
        }
        // Unlike the single lookups, this fallback returns an empty set, so callers get a set even
        // when native returns null.
        Object mappedBeacons = AsyncDispatch.orElse(mappedBeaconsFromCpp,  new Function0<Set<? extends MappedBeacon>>() {
            public Set<? extends MappedBeacon> invoke() {
                Plog.w("No venues available. Returning empty set");
                Set emptySet = Collections.emptySet();
                Intrinsics.checkNotNullExpressionValue((Object) emptySet, "Collections.emptySet()");
                return emptySet;
            }
        });
        // A null here becomes a NullPointerException from Intrinsics.throwNpe. The throw null only
        // ends the branch for Java's flow analysis.
        if (mappedBeacons == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return (Set<MappedBeacon>) mappedBeacons;
    }

    @Override
    public Venue getVenue(int venueInternalIdentifier) {
        Venue venueFromCpp = null;
        CppSharedPtr cppSharedPtr = getVenueFromInternalIdentifier0(cppPtr, venueInternalIdentifier);
        if (cppSharedPtr != null) {
            venueFromCpp = new Venue(cppSharedPtr);
        }
        final int identifier = venueInternalIdentifier;
        return (Venue) AsyncDispatch.orElse(venueFromCpp,  new Function0<Venue>() {

            @Override
            public Venue invoke() {
                Plog.w("No venue associated with internal identifier: " + identifier + " was found. Returning null.");
                return null;
            }
        });
    }

    @Override
    public Venue getVenue(String venueExternalIdentifier) {
        Venue venueFromCpp = null;
        Intrinsics.checkNotNullParameter((Object) venueExternalIdentifier, "venueExternalIdentifier");
        CppSharedPtr cppSharedPtr = getVenueFromExternalIdentifier0(cppPtr, venueExternalIdentifier);
        if (cppSharedPtr != null) {
            venueFromCpp = new Venue(cppSharedPtr);
        }
        final String identifier = venueExternalIdentifier;
        return (Venue) AsyncDispatch.orElse(venueFromCpp,  new Function0<Venue>() {

            @Override
            public Venue invoke() {
                Plog.w("No venue associated with external identifier: " + identifier + " was found. Returning null");
                return null;
            }
        });
    }

    @Override
    public Set<Venue> getVenues() {
        Set<Venue> venuesFromCpp = null;
        CppSharedPtr[] cppSharedPtrs = getVenues0(cppPtr);
        // Same conversion as in getMappedBeacons: one Venue per pointer, with duplicates dropped
        // by toSet.
        if (cppSharedPtrs != null) {
            ArrayList<Venue> collection = new ArrayList<>(cppSharedPtrs.length);
            for (CppSharedPtr cppSharedPtr : cppSharedPtrs)
                collection.add(new Venue(cppSharedPtr));
            venuesFromCpp = CollectionsKt.toSet(collection);
        }
        Object venues = AsyncDispatch.orElse(venuesFromCpp,  new Function0<Set<? extends Venue>>() {
            public Set<? extends Venue> invoke() {
                Plog.w("No venues available. Returning empty set");
                Set emptySet = Collections.emptySet();
                Intrinsics.checkNotNullExpressionValue((Object) emptySet, "Collections.emptySet()");
                return emptySet;
            }
        });
        // As in getMappedBeacons, a null result raises NullPointerException instead of being
        // returned.
        if (venues == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        return (Set<Venue>) venues;
    }

    /**
     * Removal goes straight to native code with two pointers, and this class keeps no listener
     * list of its own.
     */
    @Override
    public native void removeListener0(CppSharedPtr cppSharedPtr, CppSharedPtr cppSharedPtr2);

    @Override
    public CppSharedPtr addListener(CppSharedPtr ptr, PTRListener listener) {
        return this.addListener0(ptr, (Listener) listener);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Loads the native library at class initialisation, so the native lookups are bound before
        // first use.
        System.loadLibrary("multiplatform");
    }
}
