/*
 * Public wrapper over an internal Level. It forwards the id, name, details and ordinal, and wraps
 * the level's building in a new LLBuilding on each call.
 */
package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.Level;

public final class LLLevel {
    private final Level level;

    public LLLevel(Level level) {
        this.level = level;
    }

    public final LLBuilding getBuilding() {
        // A new wrapper is built every time, so two calls return different LLBuilding objects.
        return new LLBuilding(this.level.getBuilding());
    }

    public final String getDetails() {
        return this.level.getDetails();
    }

    public final String getId() {
        return this.level.getId();
    }

    public final String getName() {
        return this.level.getName();
    }

    public final int getOrdinal() {
        return this.level.getOrdinal();
    }

    @Override
    public String toString() {
        // The string form is the level ID alone.
        return getId();
    }
}
