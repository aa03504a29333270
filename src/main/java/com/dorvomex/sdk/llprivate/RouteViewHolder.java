/*
 * Shows one step of a route as a row in a RecyclerView list. The constructor looks up the row's
 * child views once and styles them from the theme. onBind fills in the instruction and destination
 * text, shows or hides the closed notice and the estimated-time line for security checkpoint
 * segments, and picks the step image from the level difference and the segment type. A click on
 * the row passes the holder's adapter position to the selection listener when one was given.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvomex.sdk.R;

import kotlin.text.StringsKt;

public final class RouteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
 
    private final View view;
    private final LLUITheme llUITheme;
    /**
     * May be null; onClick checks for null before calling it.
     */
    private final RouteSummaryAdapter.OnNavSegmentSelectionListener navSegmentSelectionListener;

    private ImageView llRouteStepImageView;
    private TextView llRouteInstructionTextView;
    private TextView llRouteDestinationTextView;
    private TextView llIsTemporarilyClosedTextView;
    private TextView llSecurityEstimatedTimeTextView;

    public RouteViewHolder(final View view,
                    final LLUITheme llUITheme,
                    final RouteSummaryAdapter.OnNavSegmentSelectionListener navSegmentSelectionListener) {
        super(view);
        this.view = view;
        this.llUITheme = llUITheme;
        this.navSegmentSelectionListener = navSegmentSelectionListener;

        // Lookups happen once here, so onBind does not search the view tree on every bind; the
        // inflated layout must contain these ids with these widget types, or the casts and later
        // calls fail.
        View routeStepImageViewView = view.findViewById(R.id.llRouteStepImageView);
        this.llRouteStepImageView = (ImageView) routeStepImageViewView;

        View routeInstructionTextViewView = view.findViewById(R.id.llRouteInstructionTextView);
        this.llRouteInstructionTextView = (TextView) routeInstructionTextViewView;

        View routeDestinationTextViewView = view.findViewById(R.id.llRouteDestinationTextView);
        this.llRouteDestinationTextView = (TextView) routeDestinationTextViewView;

        View isTemporarilyClosedTextViewView = view.findViewById(R.id.llIsTemporarilyClosedTextView);
        this.llIsTemporarilyClosedTextView = (TextView) isTemporarilyClosedTextViewView;

        View securityEstimatedTimeTextViewView = view.findViewById(R.id.llSecurityEstimatedTimeTextView);
        this.llSecurityEstimatedTimeTextView = (TextView) securityEstimatedTimeTextViewView;

        // Runs last because it styles the view fields assigned above.
        this.applyLLUITheme();
    } 

    /**
     * Both views are first hidden and emptied because holders are recycled: without the reset, a
     * row that last showed a closed checkpoint would keep its closed text when rebound to any
     * other segment type.
     */
    private void handlePossiblyClosedSecurityCheckpoint(NavSegment navSegment) {
        llIsTemporarilyClosedTextView.setVisibility(View.GONE);
        llIsTemporarilyClosedTextView.setText("");
        llSecurityEstimatedTimeTextView.setVisibility(View.GONE);
        llSecurityEstimatedTimeTextView.setText("");
        // Only checkpoint segments can make these views visible again; every other type keeps the
        // hidden state set above.
        if (navSegment.getNavSegmentType() == NavSegmentType.SecurityCheckpoint) {
            if (navSegment.isTemporarilyClosed()) {
                llIsTemporarilyClosedTextView.setVisibility(View.VISIBLE);
                llIsTemporarilyClosedTextView.setText(navSegment.getSegmentClosedText());
            } else {
                llIsTemporarilyClosedTextView.setVisibility(View.GONE);
            }
            // Kotlin's isBlank treats whitespace as empty, so a time text of "  " stays hidden
            // just like "".
            if (!StringsKt.isBlank(navSegment.getEstimatedTimeText())) {
                llSecurityEstimatedTimeTextView.setVisibility(View.VISIBLE);
                llSecurityEstimatedTimeTextView.setText(navSegment.getEstimatedTimeText());
            } else {
                llSecurityEstimatedTimeTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Instruction text gets H3 regular in the secondary colour and destination text gets H1 medium
     * in the primary colour; the estimated-time and closed views use their own helpers, which take
     * the whole theme. It is public, so the styling can be run again on an existing holder.
     */
    public final void applyLLUITheme() {
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(),llUITheme.getGlobalSecondaryText(),  llRouteInstructionTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH1Medium(),llUITheme.getGlobalPrimaryText(),  llRouteDestinationTextView);
        LLUIThemeLogicKt.applyLLUIThemeToEstimatedTimeTextView(llUITheme,llSecurityEstimatedTimeTextView);
        LLUIThemeLogicKt.applyLLUIThemeToClosedTextView(llUITheme,llIsTemporarilyClosedTextView);
    }

    public final LLUITheme getLlUITheme() {
        return llUITheme;
    }

    public final View getView() {
        return view;
    }

    /**
     * Text is set first, then the checkpoint views are reset and possibly shown, then the step
     * image is chosen from the level difference and segment type.
     */
    public final void onBind(NavSegment navSegment) {
        llRouteInstructionTextView.setText(navSegment.getInstruction());
        llRouteDestinationTextView.setText(navSegment.getDestination());
        this.handlePossiblyClosedSecurityCheckpoint(navSegment);
        BusinessLogicKt.setNavigationInstructionImageViewResource(navSegment.getLevelDifference(),navSegment.getNavSegmentType(), llRouteStepImageView);
    }

    /**
     * The listener receives an index, not the segment, and nothing happens when no listener was
     * passed in.
     */
    @Override
    public void onClick(View v) {
        if (null!= navSegmentSelectionListener) {
            navSegmentSelectionListener.onNavSegmentClick(getAdapterPosition());
        }
    } 

    @Override
    public String toString() {
        // Built from the text now on screen, so it shows whatever the last onBind set.
        return "RouteViewHolder(" + llRouteInstructionTextView.getText() + ", " + llRouteDestinationTextView.getText() + ')';
    }
}
