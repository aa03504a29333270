/*
 * Keeps the facility and level picked in the selection view and tells registered listeners once a
 * level is chosen. Facility and level choices reach the listener lambdas, which do their checks
 * and state changes on the executor and then post text updates and notifications to the UI thread.
 * The current venue, facility and level fields and the facilities and levels lists are shared with
 * the click actions, which read them to build the choice dialogs. The level handler expects a
 * current facility and venue to be set first.
 */
package com.brabevel.core.map.widget.selection

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import com.brabevel.core.R
import com.brabevel.core.management.models.Facility
import com.brabevel.core.management.models.Level
import com.brabevel.core.management.models.Venue
import com.brabevel.core.nativecore.wrappers.Plog
import com.brabevel.core.util.PTRAdvertiserImpl
import com.brabevel.core.venue.VenueFacilityManager
import com.brabevel.core.util.advise
import com.brabevel.core.util.executeAsync
import com.brabevel.core.util.executeOnUi
import com.brabevel.core.util.replaceWith
import com.brabevel.core.util.NamedExecutor

internal class FacilityLevelSelectionController(
        @JvmField internal val view: FacilityLevelSelectionView,
        @JvmField internal val venueFacilityManager: VenueFacilityManager
): PTRAdvertiserImpl<FacilityLevelSelectionListener>() {
    @JvmField internal val facilities: MutableList<Facility> = mutableListOf()
    @JvmField internal val levels: MutableList<Level> = mutableListOf()
    internal var currentFacility: Facility? = null
    internal var currentVenue: Venue? = null
    internal var currentLevel: Level? = null
    /**
     * Tasks are queued on an executor named after this class.
     */
    @JvmField internal val executor: NamedExecutor = NamedExecutor(FacilityLevelSelectionController::class.java.toString(), 10)
    var dialog: AlertDialog? = null
    internal val venueSelectionListener: (Venue) -> Unit = SelectedVenueHandler(this)
    @JvmField internal val facilitySelectionListener: (Facility) -> Unit = { facility ->
        executor.executeAsync {
            // Picking the facility that is already current does nothing, so the level label is not
            // reset.
            if (currentFacility == facility) {
                Plog.v("Current facility is same with selected facility. Facility = $facility")
            } else {
                // Stored from the manager lookup, falling back to the selected facility when the
                // lookup finds none.
                currentFacility = venueFacilityManager.getFacility(facility.internalIdentifier) ?: facility
                // The selected facility's own levels are used when it has any; otherwise the
                // manager's copy is asked for levels. For example, a facility with no levels whose
                // manager entry has 3 levels yields those 3.
                val l = if(facility.levels.isEmpty()) {
                    venueFacilityManager.getFacility(facility.internalIdentifier)?.levels ?: facility.levels
                } else {
                    facility.levels
                }

                // LevelSelectClickAction indexes into this list, so it must match the new
                // facility.
                levels.replaceWith(l)

                executor.executeOnUi {
                    view.setSelectedFacilityText(view.context.getString(R.string.selected_facility_display_template, currentFacility!!.displayableTitle))
                    // The level label goes back to the prompt text because any earlier level
                    // belonged to another facility.
                    view.setSelectedLevelText(view.context.getString(R.string.level_selection_label_text))
                }
            }
        }
    }

    @JvmField internal val levelSelectionListener: (Level) -> Unit = { selectedLevel ->
        executor.executeAsync {
            // A level only counts once a facility and venue are set. Otherwise the choice is
            // logged and dropped, with no notification.
            if (currentFacility == null) {
                Plog.e( "Current facility can't be null when a level is selected. Unexpected flow!")
            } else if (currentVenue == null) {
                Plog.e( "Current venue can't be null when a level is selected. Unexpected flow!")
            } else if (currentLevel == selectedLevel) {
                Plog.v("Current level is same with selected level. Level = $selectedLevel")
            } else {
                currentLevel = selectedLevel
                executor.executeOnUi {
                    view.setSelectedLevelText(view.context.getString(R.string.selected_level_display_template, currentLevel!!.displayableTitle))

                    // Listeners are told only after the label shows the new level.
                    advise {
                        it.onFacilityAndLevelSelected(currentLevel!!)
                    }
                }
            }
        }
    }

    /**
     * This is declared before the init block because initializers run in order, so the listener
     * exists when it is registered.
     */
    val listener: FacilityLevelSelectionView.Listener = FacilityLevelSelectionListenerImpl(this)

    init {
        view.addListener(listener)
    }

    fun setSelection(level: Level) {
        // Nothing happens unless the level links to a facility that links to a venue. The handlers
        // are called venue, facility, then level, the order the level handler's checks depend on.
        level.facility?.venue?.let {
            venueSelectionListener(it)
            facilitySelectionListener(level.facility!!)
            levelSelectionListener(level)
        }
    }

    internal fun showSelectionDialog(
        titleResource: Int,
        items: List<String>,
        currentSelection: Int,
        listener: (index: Int) -> Unit
    ) {
        // Only one choice dialog is open at a time.
        dialog?.dismiss()
        dialog = AlertDialog.Builder(view.context)
                .setTitle(titleResource)
                .setSingleChoiceItems(items.toTypedArray(), currentSelection, DialogClickListener(listener))
                .setCancelable(true)
                .show()
    }

    fun show() {
        view.visibility = View.VISIBLE
    }

    fun hide() {
        view.visibility = View.GONE
    }

    class DialogClickListener(
        private val listener: (index: Int) -> Unit
    ): DialogInterface.OnClickListener {
        /**
         * The chosen index is passed on first, and then the dialog closes, so one tap both selects
         * and dismisses.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            listener.invoke(which)

            dialog.run {
                this?.dismiss()
            }
        }
    }
}
