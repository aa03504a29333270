/*
 * Lists the data categories. Its toString returns each constant's own name for every constant that
 * has a case, and a fixed fallback text for any other.
 */
package com.brabevel.core.dataaccess.models;

import com.brabevel.core.util.JniAccess;

@JniAccess
public enum DataType {

    Poi,
    Beacons,
    Walls,
    Configuration,
    Zone,
    Maps,
    Graph,
    Versions,

    Geofence,

    Codec,

    Venues;


    @Override
    public String toString()
    {

        // Zone has no case here, so it falls through to default and returns "(unrecognised type)".
        // Every other constant returns its own name, the same result as Enum's default name.
        switch (this)
        {

            case Poi:
                return "Poi";

            case Beacons:
                return "Beacons";

            case Walls:
                return "Walls";

            case Configuration:
                return "Configuration";

            case Versions:
                return "Versions";

            case Graph:
                return "Graph";

            case Maps:
                return "Maps";

            case Geofence:
                return "Geofence";

            case Codec:
                return "Codec";

            case Venues:
                return "Venues";

            default:
                return "(unrecognised type)";

        }

    }
}
