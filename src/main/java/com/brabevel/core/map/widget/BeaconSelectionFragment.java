/*
 * Builds a full-screen dialog that lists the mapped beacons of each level of each facility of each
 * venue known to the running SDK, grouped under bold level headings, and starts a beacon
 * simulation when a beacon row is tapped. onCreateView walks the venue hierarchy into a flat list
 * of WrappedBeacon rows, where a row with no beacon is a heading. BeaconAdapter binds that list to
 * plain TextView rows, and each Holder reports taps to the fragment through
 * OnBeaconClickedListener. A tap dismisses the dialog, checks the beacon's UUID against the SDK
 * configuration, and schedules location, tick and beacon tasks on the simulation manager.
 */
package com.brabevel.core.map.widget;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brabevel.core.simulation.BeaconSimulationTask;
import com.brabevel.core.simulation.LocationSimulationTask;
import com.brabevel.core.simulation.SimulationManager;
import com.brabevel.core.simulation.SimulationTickTask;

import com.brabevel.core.configuration.Configuration;
import com.brabevel.core.configuration.MutableConfiguration;
import com.brabevel.core.configuration.MutablePositionManagerConfiguration;
import com.brabevel.core.configuration.SdkConfiguration;
import com.brabevel.core.management.Pointr;
import com.brabevel.core.management.models.Facility;
import com.brabevel.core.management.models.Level;
import com.brabevel.core.management.models.MappedBeacon;
import com.brabevel.core.management.models.Venue;
import com.brabevel.core.map.util.UnitUtil;
import com.brabevel.core.nativecore.wrappers.Plog;
import com.brabevel.core.venue.VenueFacilityManager;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Fragment to list all the {@link MappedBeacon}s. When a beacon is
 * clicked, the SDK is instructed to simulate the selected beacon.
 */
public final class BeaconSelectionFragment extends DialogFragment {

    /**
     * Assigned in onCreateView; getRecyclerView throws if it is read before then, even when the
     * empty-list label is what gets shown.
     */
    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        recyclerView = new RecyclerView(getContext(), null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Orientation 1 is vertical, matching the vertical LinearLayoutManager, so a divider is
        // drawn between rows.
        DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), 1);
        recyclerView.addItemDecoration(divider);

        // Heading rows carry a null beacon and the level title, and beacon rows carry the beacon
        // and a bulleted title, in venue, facility and level order.
        final List<WrappedBeacon> wrappedBeaconList = new ArrayList<>();

        // Each null check below ends the walk without error, so a missing SDK instance, manager or
        // venue list yields an empty list and the "No beacons found" label.
        Pointr pointr = Pointr.getPointr();
        if (pointr != null) {
            final VenueFacilityManager venueFacilityManager = pointr.getVenueFacilityManager();
            if (venueFacilityManager != null) {
                Iterable venues = venueFacilityManager.getVenues();
                if (venues != null) {
                    for (Venue venue : (Iterable<Venue>) venues) {
                        for (Facility facility : venue.getFacilities()) {
                            for (Level level : facility.getLevels()) {
                                // The SDK instance and manager are looked up again for each level;
                                // if either is null here, mappedBeacons is null and the level adds
                                // no rows.
                                Pointr pointr2 = Pointr.getPointr();
                                final VenueFacilityManager venueFacilityManager1;
                                final Iterable mappedBeacons = (pointr2 != null &&
                                                                (venueFacilityManager1 = pointr2.getVenueFacilityManager()) != null) ?
                                                                venueFacilityManager1.getMappedBeacons(venue.getInternalIdentifier(), facility.getInternalIdentifier(), level.getIndex()) : null;
                                // Keyed by the beacon itself, so each mapped beacon on a level gets
                                // its own row, and the row order follows HashMap iteration, not the
                                // source order.
                                Map beaconMap = new HashMap();
                                if(mappedBeacons != null) {
                                    for (MappedBeacon beacon : (Iterable<MappedBeacon>) mappedBeacons) {
                                        beaconMap.put(beacon, beacon);
                                    }
                                }
                                // A level gets a heading only when it has at least one beacon, so
                                // a level with three beacons adds one heading and three bullet
                                // rows, and a level with none adds nothing.
                                if(beaconMap.size() > 0) {
                                    String nameStr = "Level: " + level.getTitle();
                                    wrappedBeaconList.add(new WrappedBeacon(null, nameStr));
                                }

                                for (Map.Entry entryBeacon : (Set<Map.Entry>) beaconMap.entrySet()) {
                                    MappedBeacon beacon = (MappedBeacon) entryBeacon.getValue();
                                    String nameStr = " • " + beacon.getTitle();
                                    wrappedBeaconList.add(new WrappedBeacon(beacon, nameStr));
                                }
                            }
                        }
                    }
                }
            }
        }

        // The dialog is dismissed before any check, so tapping a heading, a missing SDK or an
        // unconfigured UUID still closes the list without starting a simulation.
        recyclerView.setAdapter(new BeaconAdapter(wrappedBeaconList, new BeaconAdapter.OnBeaconClickedListener() {
            public void onBeaconClicked(@NotNull WrappedBeacon wrappedBeacon) {
                Intrinsics.checkParameterIsNotNull(wrappedBeacon, "wrappedBeacon");
                dismiss();
                final MappedBeacon beacon = wrappedBeacon.getMappedBeacon();
                if(beacon != null) {
                    Pointr pointr = Pointr.getPointr();
                    if(pointr != null) {
                        SimulationManager simulationManager = pointr.simulationManager;
                        if(simulationManager != null) {
                            final MappedBeacon simulatedBeacon = beacon;
                            Intrinsics.checkParameterIsNotNull(simulatedBeacon, "beacon");
                            Configuration sdkConfig = simulationManager.configurationManager.getGlobalConfiguration();
                            Intrinsics.checkExpressionValueIsNotNull(sdkConfig, "configurationManager.globalConfiguration");
                            SdkConfiguration sdkConfiguration = sdkConfig.getSdkConfiguration();
                            Intrinsics.checkExpressionValueIsNotNull(sdkConfiguration, "configurationManager.glo…guration.sdkConfiguration");
                            // Simulation goes ahead only if the beacon's UUID is in the global SDK
                            // configuration's UUID list; otherwise an error is logged and nothing
                            // is scheduled.
                            boolean uuidIsConfigured = sdkConfiguration.getUuidList().contains(simulatedBeacon.getUUID());
                            if (!uuidIsConfigured) {
                                StringBuilder message = new StringBuilder();
                                message.append("SDK configuration does not have UUID: ");
                                message.append(simulatedBeacon.getUUID());
                                message.append(". Cannot simulate!!!");
                                Plog.e(message.toString());
                            } else {
                                // This fresh runtime configuration carries only a 2-second beacon
                                // silence time, and it is applied through the configuration
                                // manager before the tasks start.
                                MutableConfiguration configuration = new MutableConfiguration();
                                MutablePositionManagerConfiguration positionManagerConfiguration = configuration.getPositionManagerConfiguration();
                                Intrinsics.checkExpressionValueIsNotNull(positionManagerConfiguration, "configuration.positionManagerConfiguration");
                                positionManagerConfiguration.setBeaconSilenceTimeInSeconds(2.0F);
                                simulationManager.configurationManager.updateRuntimeConfiguration(configuration);
                                Location location = simulationManager.location;
                                // Throws if the manager has no location, before any task is
                                // created but after the silence-time change has been applied.
                                Intrinsics.checkParameterIsNotNull(location, "location");
                                // Each task gets its own weak reference to the manager, the
                                // current time and the same argument 5, and is stored on the
                                // manager's matching field before it is scheduled.
                                WeakReference weakReference = new WeakReference(simulationManager);
                                LocationSimulationTask locationTask = new LocationSimulationTask(weakReference, location, new Date(), 5L);
                                simulationManager.locationTask = locationTask;
                                simulationManager.taskScheduler.schedule(locationTask);
                                WeakReference weakReference2 = new WeakReference(simulationManager);
                                SimulationTickTask tickTask = new SimulationTickTask(weakReference2, new Date(), 5L);
                                simulationManager.tickTask = tickTask;
                                simulationManager.taskScheduler.schedule(tickTask);
                                Date beaconDate = new Date();
                                WeakReference weakReference3 = new WeakReference(simulationManager);
                                // Only the beacon task also receives the manager directly and the
                                // tapped beacon, which ties the simulation to the chosen row.
                                BeaconSimulationTask beaconTask = new BeaconSimulationTask(simulationManager, simulatedBeacon, weakReference3, beaconDate, 5L);
                                simulationManager.beaconTask = beaconTask;
                                simulationManager.taskScheduler.schedule(beaconTask);
                            }
                        }
                    }
                }
            }
        }));

        View view;
        // With no rows at all, a label replaces the list as the dialog content, while the adapter
        // stays attached to the recycler view, which is then not shown.
        if(wrappedBeaconList.size() > 0) {
            view = recyclerView;
        } else {
            TextView textView = new TextView(getContext());
            view = textView;
            textView.setText("No beacons found");
            // Style 1 is bold, size unit 2 is sp and gravity 17 centres the text in both
            // directions.
            textView.setTypeface(null, 1);
            textView.setTextSize(2, 22.0F);
            textView.setGravity(17);
        }
        view.setBackgroundColor(Color.WHITE);
        final View rootView = view;
        // On the first layout pass the view's current layout params are set to match the parent
        // (-1) in both directions and the view is laid out again; the listener then removes itself
        // so this runs only once.
        view.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
                        layoutParams.width = -1;
                        layoutParams.height = -1;
                        rootView.requestLayout();
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
        // Match-parent in both directions is requested before the view is returned.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    /**
     * Throws an uninitialized-property exception if onCreateView has not run; that call always
     * throws, so the throw null line is never reached.
     */
    public final RecyclerView getRecyclerView() {
        RecyclerView recyclerView = this.recyclerView;
        if(recyclerView != null) {
            return recyclerView;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("recyclerView");
            throw null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The platform's fullscreen black theme without a title bar makes the dialog cover the
        // whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public final void setRecyclerView(RecyclerView recyclerView) {
        Intrinsics.checkParameterIsNotNull(recyclerView, "<set-?>");
        this.recyclerView = recyclerView;
    }

    /**
     * Helper holder class containing the {@link MappedBeacon} and the name
     * to be displayed for it.
     */
    public static final class WrappedBeacon {
        /**
         * Null for a level heading and non-null for a selectable beacon row; the adapter and the
         * click handler both branch on this.
         */
        private final MappedBeacon mappedBeacon;
        private final String name;

        public WrappedBeacon(@Nullable MappedBeacon beacon, String name) {
            this.name = name;
            this.mappedBeacon = beacon;
        }

        @Nullable
        public final MappedBeacon getMappedBeacon() {
            return this.mappedBeacon;
        }

        public final String getName() {
            return this.name;
        }
    }

    /**
     * Adapter class to list the {@link WrappedBeacon}s.
     */
    public static final class BeaconAdapter extends RecyclerView.Adapter<BeaconAdapter.Holder> {

        /**
         * This is the list the fragment built, and holders index into it by adapter position, so
         * changing it without notifying the adapter would put positions out of step.
         */
        @NotNull
        private final List<WrappedBeacon> beacons;
        @NotNull
        private final BeaconAdapter.OnBeaconClickedListener onBeaconClickedListener;

        public int getItemCount() {
            return this.beacons.size();
        }

        /**
         * Heading rows with no beacon get bold (1) and beacon rows normal (0); both cases are set
         * because a recycled holder may last have shown the other kind of row.
         */
        public void onBindViewHolder(@NotNull BeaconAdapter.Holder holder, int position) {
            Intrinsics.checkParameterIsNotNull(holder, "holder");
            WrappedBeacon wrappedBeacon = (WrappedBeacon)this.beacons.get(position);
            holder.getTv()
                    .setText(wrappedBeacon.getName());
            holder.getTv()
                    .setTypeface(null, wrappedBeacon.getMappedBeacon() != null ? 0 : 1);
        }

        @NotNull
        public BeaconAdapter.Holder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            Context context = parent.getContext();
            TextView textView = new TextView(context);
            return new BeaconAdapter.Holder(textView, this.beacons, this.onBeaconClickedListener);
        }

        public BeaconAdapter(@NotNull List<WrappedBeacon> beacons,@NotNull BeaconAdapter.OnBeaconClickedListener onBeaconClickedListener) {
            super();
            Intrinsics.checkParameterIsNotNull(beacons, "beacons");
            Intrinsics.checkParameterIsNotNull(onBeaconClickedListener, "onBeaconClickedListener");
            this.beacons = beacons;
            this.onBeaconClickedListener = onBeaconClickedListener;
        }

        @NotNull
        public final List<WrappedBeacon> getBeacons() {
            return this.beacons;
        }

        @NotNull
        public final BeaconAdapter.OnBeaconClickedListener getOnBeaconClickedListener() {
            return this.onBeaconClickedListener;
        }

        /**
         * Convenience {@link RecyclerView.ViewHolder} which only contains a {@link TextView}.
         */
        public static final class Holder extends RecyclerView.ViewHolder {
            @NotNull
            private final TextView tv;

            @NotNull
            public final TextView getTv() {
                return this.tv;
            }

            /**
             * Padding of 15 dp, converted to pixels for the device density, and 17 sp text are set
             * once for each holder.
             */
            public Holder(@NotNull final TextView view, @NotNull final List<WrappedBeacon> wrappedBeacons, @NotNull final BeaconAdapter.OnBeaconClickedListener onBeaconClickedListener) {
                super((View)view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                Intrinsics.checkParameterIsNotNull(wrappedBeacons, "wrappedBeacons");
                Intrinsics.checkParameterIsNotNull(onBeaconClickedListener, "onBeaconClickedListener");

                this.tv = view;
                int padding = (int)UnitUtil.convertDpToPixel(15.0f, view.getContext());
                view.setPadding(padding, padding, padding, padding);
                view.setTextSize(2, 17.0f);
                view.setOnClickListener(new View.OnClickListener() {

                    // The row is looked up in the shared list by the holder's current adapter
                    // position when the tap happens.
                    public final void onClick(View it) {
                        onBeaconClickedListener.onBeaconClicked(
                                (WrappedBeacon) wrappedBeacons.get(Holder.this.getAdapterPosition()));
                    }
                });
            }
        }

        /**
         * A listener interface to get notified when the user taps on a {@link WrappedBeacon}
         * on the list.
         */
        public interface OnBeaconClickedListener {
            /**
             * The tapped row may be a heading whose beacon is null, so implementations must handle
             * both kinds.
             */
            void onBeaconClicked(@NotNull BeaconSelectionFragment.WrappedBeacon wrappedBeacon);
        }
    }
}
