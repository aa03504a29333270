/*
 * Declares lookups of venues, facilities and mapped beacons by internal int or external string
 * identifier. Listener registration comes through Advertiser, for data-change notices.
 */
package com.brabevel.core.venue;

import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.MappedBeacon;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.util.JniAccess;

import java.util.Set;

public interface VenueFacilityManager extends Advertiser<VenueFacilityManager.Listener> {
    Facility getFacility(int facilityInternalIdentifier);

    Facility getFacility(String facilityExternalIdentifier);

    /**
     * Finds the beacons mapped in one venue for a given pair of major and minor numbers.
     */
    Set<MappedBeacon> getMappedBeacons(int internalVenueIdentifier, int majorNumber, int minorNumber);

    Venue getVenue(int internalVenueIdentifier);

    Venue getVenue(String venueExternalIdentifier);

    Set<Venue> getVenues();

    interface Listener extends PTRListener {
        @JniAccess
        void onVenueFacilityManagerDataChanged();
    }
}
