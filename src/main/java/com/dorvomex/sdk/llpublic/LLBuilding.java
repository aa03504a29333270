/*
 * Read-only public view of an internal Building. The id and name pass straight through. The
 * center, default level and level list are converted into public types through
 * DataTransformationLogicKt on every call.
 */
package com.dorvomex.sdk.llpublic;

import com.dorvomex.sdk.llprivate.Building;
import com.dorvomex.sdk.llprivate.DataTransformationLogicKt;

import java.util.List;
import java.util.Objects;

public final class LLBuilding {
    private final Building building;

    public LLBuilding(Building building) {
        this.building = building;
    }

    public final LLLatLng getCenter() {
        LLLatLng center = DataTransformationLogicKt.mapboxLatLngToLLatLng(this.building.getCenter());
        // Turns a null conversion into a NullPointerException here, so callers never receive a
        // null center.
        Objects.requireNonNull(center);
        return center;
    }

    public final LLLevel getDefaultLevel() {
        LLLevel defaultLevel = DataTransformationLogicKt.levelToLLLevel(this.building.getDefaultLevel());
        // A null default level fails in the same way, with a NullPointerException, instead of
        // being returned.
        Objects.requireNonNull(defaultLevel);
        return defaultLevel;
    }

    public final String getId() {
        return this.building.getId();
    }

    public final List<LLLevel> getLevels() {
        return DataTransformationLogicKt.levelsToLLLevels(this.building.getLevels());
    }

    public final String getName() {
        return this.building.getName();
    }

    @Override
    public String toString() {
        // The string form is just the building ID.
        return getId();
    }
}
