/*
 * Declares how callers start loading a venue's data and move one level's map ahead, and the
 * listener the native engine calls as that work goes on. The callbacks come as begin and end
 * pairs, per data type for the venue and per data type for one level's map update, with each end
 * call carrying a success flag and the error messages.
 */
package com.brabevel.core.management;

import com.brabevel.core.dataaccess.models.DataType;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.management.models.ErrorMessage;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.util.JniAccess;

import java.util.List;

/**
 * <p>API for loading a venue's data (maps, POIs, graph, walls, ...)</p>
 */
public interface DataManager extends Advertiser<DataManager.Listener> {

    /**
     * Returns nothing; what becomes of the venue's data is reported through Listener.
     */
    void loadDataForVenue(Venue venue);

    /**
     * Asks for the map of the given level to be processed before the others.
     */
    void prioritizeMap(int facilityId, int levelIndex);

    interface Listener extends PTRListener {
        @JniAccess
        void onDataManagerStartDataManagementForVenue(Venue venue, boolean isAllowedToDownload);

        @JniAccess
        void onDataManagerReadyForVenue(Venue venue);

        @JniAccess
        void onDataManagerBeginProcessingDataForVenue(Venue venue, DataType dataType, boolean isOnline);

        @JniAccess
        void onDataManagerEndProcessingDataForVenue(Venue venue, DataType dataType, boolean isOnline, boolean isSuccess, List<ErrorMessage> errorMessages);

        /**
         * Closes the venue as a whole, beside the per-type end calls, with its own success flag
         * and error list.
         */
        @JniAccess
        void onDataManagerCompleteAllForVenue(Venue venue, boolean downloadAttempted, boolean successful, List<ErrorMessage> errorMessages);

        @JniAccess
        void onDataManagerBeginProcessingMapUpdateForVenue(Venue venue, Facility facility, Level level, DataType dataType, boolean isOnline);

        @JniAccess
        void onDataManagerEndProcessingMapUpdateForVenue(Venue venue, Facility facility, Level level, DataType dataType, boolean isOnline, boolean isSuccess, List<ErrorMessage> errorMessages);
    }
}
