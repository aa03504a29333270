package com.brabevel.core.map.widget;

import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Container class to keep the selected Venue, Facility, Level information and offer functionality
 * for convenience.
 */
public final class DataStateSelection {
    @NotNull
    private final Venue venue;
    @Nullable
    private final Facility facility;
    @Nullable
    private final Level level;

    @NotNull
    public final Venue getVenue() {
        return this.venue;
    }

    @Nullable
    public final Facility getFacility() {
        return this.facility;
    }

    @Nullable
    public final Level getLevel() {
        return this.level;
    }

    /**
     * Checks if the given {@link Level} matches the selection
     *
     * @param levelTested The Level to be checked against
     * @return Boolean of matching.
     */
    public final boolean checkMatches(@NotNull Level levelTested) {
        Intrinsics.checkParameterIsNotNull(levelTested, "levelTested");
        // With no level selected, every level matches.
        if(this.level == null) {
            return true;
        } else {
            Facility facility = this.level.getFacility();
            // A match needs the same facility by internal identifier and the same level index; a
            // selected level with no facility never matches.
            return facility == null || (!facility.hasSameInternalIdentifier(levelTested.getFacility())
                                        || this.level.getIndex() != levelTested.getIndex()) ? false : true;
        }
    }

    /**
     * Checks if the given {@link Venue} matches the selection
     *
     * @param venueTested The Venue to be checked against
     * @return Boolean of matching.
     */
    public final boolean checkMatches(@NotNull Venue venueTested) {
        Intrinsics.checkParameterIsNotNull(venueTested, "venueTested");
        // Compared by internal identifier, not by object identity.
        return this.venue.hasSameInternalIdentifier(venueTested);
    }

    /**
     * In the case that a Level is selected, returns that Level. Otherwise based on
     * which component is available, gets the appropriate component and then returns
     * the first {@link Level} that's found.
     *
     * @return The properly determined Level.
     */
    @NotNull
    public final Level getEffectiveLevel() {
        if(this.level != null) {
            return this.level;
        } else {
            Facility facility = this.facility;
            if(facility == null) {
                // Falls back to the venue's first facility and then that facility's first level;
                // first throws NoSuchElementException when either list is empty.
                facility = CollectionsKt.first(this.venue.getFacilities());
            }
            return CollectionsKt.first(facility.getLevels());
        }
    }

    @NotNull
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DataStateSelection(venue=");
        builder.append(this.venue);
        builder.append(", facility=");
        builder.append(this.facility);
        builder.append(", level=");
        builder.append(this.level);
        builder.append(')');
        return builder.toString();
    }

    /**
     * Constructor with a {@link Venue}.
     *
     * @param venue The {@link Venue}.<br><br>
     *             The selection will only contain a {@link Venue}.
     */
    public DataStateSelection(@NotNull Venue venue) {
        Intrinsics.checkParameterIsNotNull(venue, "venue");
        this.venue = venue;
        this.facility = (Facility)null;
        this.level = (Level)null;
    }

    /**
     * Constructor with a {@link Facility}.
     *
     * @param facility The {@link Facility}.<br><br>
     * The selection will contain a {@link Facility} and its parent {@link Venue}.
     */
    public DataStateSelection(@NotNull Facility facility) {
        // A facility without a parent venue is rejected with a NullPointerException.
        super();
        Intrinsics.checkParameterIsNotNull(facility, "facility");
        Venue parentVenue = facility.getVenue();
        if(parentVenue == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            this.venue = parentVenue;
            this.facility = facility;
            this.level = (Level)null;
        }
    }

    /**
     * Constructor with a {@link Level}.
     *
     * @param level The {@link Level}.<br><br>
     * The selection will contain a {@link Level}, its parent {@link Facility}
     * and its grandparent {@link Venue}.
     */
    public DataStateSelection(@NotNull Level level) {
        // The level must have both a facility and that facility's venue; a NullPointerException is
        // thrown otherwise.
        super();
        Intrinsics.checkParameterIsNotNull(level, "level");
        Facility parentFacility = level.getFacility();
        if(parentFacility == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Venue parentVenue = parentFacility.getVenue();
            if(parentVenue == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                this.venue = parentVenue;
                this.facility = level.getFacility();
                this.level = level;
            }
        }
    }
}
