package com.brabevel.core.interaction;

import com.brabevel.core.interaction.model.Interaction;
import com.brabevel.core.management.PTRListener;
import com.brabevel.core.management.interfaces.Advertiser;
import com.brabevel.core.util.JniAccess;

import java.util.List;
import java.util.Map;

/**
 * The Interaction Manager object provides information regarding interactions with other devices.
 *
 * To use the Interaction Manager you should register in order to receive the associated callbacks
 */
public interface InteractionManager extends Advertiser<InteractionManager.Listener> {

    /**
     * Returns the mode of the interaction manager.
     */
    int getMode();

    /**
     * Set the interaction manager's mode.
     * @param mode The new mode of the interaction manager, one of the InteractionManagerMode values.
     */
    void setMode(int mode);

    /**
     * Returns a list of device identifiers of devices that are currently interacting with this device.
     */
    List<String> getInteractingDevices();

    /**
     * Returns the list of interactions that has been collected in the provided date range.
     * @param startDateInMillis Specifies the start of the date range in milliseconds.
     * @param endDateInMillis Specifies the end of the date range in milliseconds.
     */
    List<Interaction>  getInteractions(long startDateInMillis, long endDateInMillis);

    /**
     * Get a map of interactions grouped by day for an interval of time.
     * @param startDateInMillis Specifies the start of the date range in milliseconds.
     * @param endDateInMillis Specifies the end of the date range in milliseconds.
     */
    Map<Integer, List<Interaction>> getInteractionsGroupedByDay(long startDateInMillis, long endDateInMillis);

    /**
     * Returns the interactions that happened on the nth day before the current day.
     */
    List<Interaction> getInteractionsNthDayBefore(int nthDayBefore);

    /** Returns whether the interaction manager is online */
    boolean isOnline();

    /**
     * Callbacks are invoked from native code, so renaming methods or changing their signatures
     * breaks the binding.
     */
    @JniAccess
    interface Listener extends PTRListener {
        /**
         * Called when the interaction manager's mode is changed.
         *
         * @param mode The new mode of the interaction manager.
         */
        void onInteractionManagerModeChanged(int mode);

        /**
         * Has no parameters; listeners must query the manager for the updated interactions.
         */
        void onInteractionManagerUpdatedCompletedInteractions();

        void onInteractionManagerInteractionsPaused();

        void onInteractionManagerInteractionsResumed();

        /**
         * Called when the list of devices you're currently interacting with changes.
         *
         * @param devicesList currently interacting with this device
         */
        void onInteractionManagerUpdatedOngoingInteractions(List<String> devicesList);

    }
}
