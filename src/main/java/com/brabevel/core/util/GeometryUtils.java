package com.brabevel.core.util;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.FacilityConfiguration;
import com.brabevel.core.dataaccess.models.geofence.LatLon;
import com.brabevel.core.management.ConfigurationManager;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.positioning.model.PositioningTypes;

import kotlin.jvm.internal.Intrinsics;

/**
 * Converts latitude/longitude into facility x/y through native code. Both entry points require
 * Pointr to exist and not be OFF.
 */
public final class GeometryUtils {
    public static final GeometryUtils INSTANCE = new GeometryUtils();

    private static final native Point2D getPointr2DCoordinatesFromLatLng0(LatLon latLng, LatLon topLeft, LatLon topRight, LatLon bottomLeft);

    private GeometryUtils() {
    }

    /**
     * Translates a latitude and longitude pair into x and y coordinates, using the given
     * corner positions of the facility.
     *
     * @param currentLatLng The latitude and longitude pair that needs to be translated into
     *                      an x and y position.
     * @param topLeft       Contains the position of the top left corner of the facility.
     * @param topRight      Contains the position of the top right corner of the facility.
     * @param bottomLeft    Contains the position of the bottom left corner of the facility.
     */
    public final Point2D getPointrCoordinatesFromLatLngPositionWithBoundaries(LatLon currentLatLng,
                                                                              LatLon topLeft, LatLon topRight,
                                                                              LatLon bottomLeft) {
        Intrinsics.checkNotNullParameter((Object) currentLatLng,  "currentLatLng");
        Intrinsics.checkNotNullParameter((Object) topLeft,        "topLeft");
        Intrinsics.checkNotNullParameter((Object) topRight,       "topRight");
        Intrinsics.checkNotNullParameter((Object) bottomLeft,     "bottomLeft");

        // Without a running Pointr the native conversion is not attempted, and an invalid point is
        // returned instead.
        if (Pointr.getPointr() != null && Pointr.getPointr().getState() != Pointr.State.OFF) {
            Point2D point = getPointr2DCoordinatesFromLatLng0(currentLatLng, topLeft, topRight, bottomLeft);
            // Invalid native results are replaced by a point at PositioningTypes.INVALID_POSITION.
            if (point.isValid())
                return point;
            Plog.w("There is something wrong with the data. Could not calculate valid (x,y) from given latitude, longitude (" + currentLatLng.getLatitude() + ", " + currentLatLng.getLongitude() + ')');
            return new Point2D();
        }
        Plog.w("Please start Pointr to use this method.");
        return new Point2D();
    }

    /**
     * Translates a latitude and longitude pair into x and y coordinates within the facility,
     * using the corner positions from the facility's configuration.
     *
     * @param currentLatLng The latitude and longitude pair that needs to be translated into
     *                      an x and y position.
     * @param facility      The facility that the positioning information corresponds to.
     */
    public final Point2D getPointrCoordinatesFromLatLngForFacility(LatLon currentLatLng, Facility facility) {
        // Same conversion as getPointrCoordinatesFromLatLngPositionWithBoundaries, but the corners
        // come from the facility's configuration, looked up by its internal identifier.
        Intrinsics.checkNotNullParameter((Object) currentLatLng,  "currentLatLng");
        Intrinsics.checkNotNullParameter((Object) facility, "facility");

        if (Pointr.getPointr() != null && Pointr.getPointr().getState() != Pointr.State.OFF) {
            ConfigurationManager configurationManager = Pointr.getPointr().getConfigurationManager();
            Configuration configuration = configurationManager != null ? configurationManager.getConfiguration(facility.getInternalIdentifier()) : null;
            FacilityConfiguration facilityConfiguration = configuration != null ? configuration.getFacilityConfiguration() : null;
            // A missing configuration manager, configuration or facility configuration all end
            // here with an invalid point.
            if (facilityConfiguration == null) {
                Plog.w("Cannot access configuration for necessary facility items, e.g. latitude and longitude of facility corners. If you want to do this calculation without this dependancy, use; \ngetPointrCoordinatesFromLatLngPositionWithBoundaries(\n            currentLatLng: LatLng,\n            topLeft: LatLng,\n            topRight: LatLng,\n            bottomLeft: LatLng\n        ) ");
                return new Point2D();
            }
            // Only the top left, top right and bottom left corners are passed. The bottom right
            // corner is not used by this conversion.
            Point2D point = getPointr2DCoordinatesFromLatLng0(currentLatLng, new LatLon(facilityConfiguration.getLatitudeTopLeft(), facilityConfiguration.getLongitudeTopLeft()), new LatLon(facilityConfiguration.getLatitudeTopRight(), facilityConfiguration.getLongitudeTopRight()), new LatLon(facilityConfiguration.getLatitudeBottomLeft(), facilityConfiguration.getLongitudeBottomLeft()));
            if (point.isValid())
                return point;
            Plog.w("There is something wrong with the data. Could not calculate valid (x,y) from given latitude, longitude (" + currentLatLng.getLatitude() + ", " + currentLatLng.getLongitude() + ')');
            return new Point2D();
        }
        Plog.w("Please start Pointr to use this method.");
        return new Point2D(PositioningTypes.INVALID_POSITION, PositioningTypes.INVALID_POSITION);
    }

    static {
        System.loadLibrary("multiplatform");
    }
}
