/*
 * Drives a bottom-sheet screen that summarises a planned route: the origin and destination names,
 * an accessibility section, a header with the destination and estimated time, a list of route
 * segments, a Steps/Map toggle button and a Go button. Most work is triggered by observing "in
 * progress" flags held in the LLState of an activity-scoped LLViewModel. Each observer acts only
 * when its flag turns true, and then dispatches the matching Finish action back to that view
 * model. Views are bound in onViewCreated before any observer or click handler uses them. A
 * fragment-scoped NavigationDirectionsSummaryViewModel keeps the drag state shared by the two
 * bottom-sheet callbacks.
 */
package com.dorvomex.sdk.llprivate;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;
import com.mapbox.mapboxsdk.camera.CameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Nothing in this class calls initUIObservers from its own lifecycle methods, so the caller must
 * invoke it once the view exists, because getViewLifecycleOwner throws before onCreateView has
 * returned a view.
 */
public final class NavigationDirectionsSummaryFragment extends Fragment implements LLUIObserver {
    /**
     * Created in initBottomSheet from the sheet layout view; stays null until onViewCreated has
     * run, and every sheet-related method here dereferences it without a check.
     */
    private BottomSheetBehavior<View> directionsSummaryBottomSheetBehavior;
    private TextView llDirectionsSummaryDestinationTextView;
    private TextView llDirectionsSummaryDestinationLabel;
    private View llDirectionsSummaryHeaderBackground2;
    private ImageView llDirectionsSummaryFromToArrowImageView;
    private TextView llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;
    private View llDirectionsSummaryHeaderBackground;
    private CoordinatorLayout llDirectionsSummaryBottomSheetCoordinator;
    private View llDirectionsSummaryHeaderFromToBackground;
    private View llNavigationDirectionsSummaryHeader;
    private TextView llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView;
    private TextView llDirectionsSummaryOriginTextView;
    private TextView llDirectionsSummaryOriginLabel;
    private RecyclerView llNavigationDirectionsSummaryListRecyclerView;
    private TextView llNavigationStepsButtonLabel;
    private TextView llNavigationMapButtonLabel;
    private ImageView llNavigationStepsButtonIcon;
    private ImageView llNavigationMapButtonIcon;
    /**
     * Replaced by a fresh instance on every updateNavigationGuidanceList call rather than
     * refreshed in place, so no state carries over from one route to the next.
     */
    private RouteSummaryAdapter routeSummaryAdapter;
    private View llNavigationStepsMapToggleButtonBackground;
    private View llNavigationGoButtonBackground;
    private ImageView llNavigationGoButtonIcon;
    private TextView llNavigationGoButtonLabel;
    private View llDirectionsSummaryHeaderDirectAccessibleToggleBackground;
    private View llDirectionsSummaryHeaderDirectAccessibleToggleBackground2;
    private ConstraintLayout llDirectionsSummaryAccessibilitySection;
    private View llDirectionsSummaryAccessibilityDirect;
    private View llDirectionsSummaryAccessibilityAccessible;
    private View llDirectionsSummaryAccessibilityIsAccessible;
    private View llDirectionsSummaryAccessibilityNotAccessible;
    private ImageView llNavigationDirectionsAccessibilityDirectImageView;
    private TextView llNavigationDirectionsAccessibilityDirectTextView;
    private ImageView llNavigationDirectionsAccessibilityAccessibleImageView;
    private TextView llNavigationDirectionsAccessibilityAccessibleTextView;
    private ImageView llNavigationDirectionsAccessibilityIsAccessibleImageView;
    private ImageView llNavigationDirectionsAccessibilityNotAccessibleImageView;
    private TextView llNavigationDirectionsAccessibilityThisRouteIsAccessibleTextView;
    private TextView llNavigationDirectionsAccessibilityThisRouteNotAccessibleTextView;
    private View llDirectionsSummaryHeaderDirectAccessibleToggle;
    private View llNavigationDirectionsScreenVerticalCenter;
    private View llBottomSheetHeaderTopRimBackground;
    private View llBottomSheetHeaderTopRimBackgroundDropShadow;
    private ImageView llBottomSheetHeaderSelectorCloseControl;
    private TextView llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;
    private View llNavigationDirectionsSummaryRouteGuidanceHeaderBackground;

    /**
     * Resolved on the first getValue call through the activity's ViewModelStore, so the same
     * LLViewModel instance is shared with anything else scoped to that activity; touching it
     * before the fragment is attached throws from requireActivity.
     */
    private final Lazy llViewModelDelegate;
    private LLViewModel getLlViewModel() {
        LLViewModel value = (LLViewModel)this.llViewModelDelegate.getValue();
        return value;
    }

    /**
     * Scoped to this fragment's own ViewModelStore; it holds the sliding flag and the first slide
     * offset that SheetStateAction and SheetSlideAction read and reset between them.
     */
    private final Lazy navigationDirectionsSummaryViewModelDelegate;
    private final NavigationDirectionsSummaryViewModel getNavigationDirectionsSummaryViewModel() {
        NavigationDirectionsSummaryViewModel value = (NavigationDirectionsSummaryViewModel)this.navigationDirectionsSummaryViewModelDelegate.getValue();
        return value;
    }

    /**
     * Runs from ViewCreatedAction after inflation, because requireView throws while no view
     * exists; an ID missing from the layout leaves its field null, and later calls on that field
     * fail with a NullPointerException.
     */
    private final void initViewIDs() {
        this.llDirectionsSummaryHeaderBackground = this.requireView().findViewById(R.id.llDirectionsSummaryHeaderBackground);
        this.llDirectionsSummaryHeaderBackground2 = this.requireView().findViewById(R.id.llDirectionsSummaryHeaderBackground2);
        this.llDirectionsSummaryHeaderFromToBackground = this.requireView().findViewById(R.id.llDirectionsSummaryHeaderFromToBackground);
        this.llDirectionsSummaryOriginLabel = this.requireView().findViewById(R.id.llDirectionsSummaryOriginLabel);
        this.llDirectionsSummaryDestinationLabel = this.requireView().findViewById(R.id.llDirectionsSummaryDestinationLabel);
        this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView = this.requireView().findViewById(R.id.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView);
        this.llNavigationDirectionsSummaryHeader = this.requireView().findViewById(R.id.llNavigationDirectionsSummaryHeader);
        this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView = this.requireView().findViewById(R.id.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView);
        this.llDirectionsSummaryDestinationTextView = this.requireView().findViewById(R.id.llDirectionsSummaryDestinationTextView);
        this.llDirectionsSummaryOriginTextView = this.requireView().findViewById(R.id.llDirectionsSummaryOriginTextView);
        this.llDirectionsSummaryFromToArrowImageView = this.requireView().findViewById(R.id.llDirectionsSummaryFromToArrowImageView);
        this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView = this.requireView().findViewById(R.id.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView);
        this.llNavigationStepsMapToggleButtonBackground = this.requireView().findViewById(R.id.llNavigationStepsMapToggleButtonBackground);
        this.llNavigationStepsButtonIcon = this.requireView().findViewById(R.id.llNavigationStepsButtonIcon);
        this.llNavigationMapButtonIcon = this.requireView().findViewById(R.id.llNavigationMapButtonIcon);
        this.llNavigationStepsButtonLabel = this.requireView().findViewById(R.id.llNavigationStepsButtonLabel);
        this.llNavigationMapButtonLabel = this.requireView().findViewById(R.id.llNavigationMapButtonLabel);
        this.llNavigationGoButtonBackground = this.requireView().findViewById(R.id.llNavigationGoButtonBackground);
        this.llNavigationGoButtonIcon = this.requireView().findViewById(R.id.llNavigationGoButtonIcon);
        this.llNavigationGoButtonLabel = this.requireView().findViewById(R.id.llNavigationGoButtonLabel);
        this.llNavigationDirectionsSummaryListRecyclerView = this.requireView().findViewById(R.id.llNavigationDirectionsSummaryListRecyclerView);
        this.llDirectionsSummaryAccessibilitySection = this.requireView().findViewById(R.id.llDirectionsSummaryAccessibilitySection);
        this.llDirectionsSummaryHeaderDirectAccessibleToggle = this.requireView().findViewById(R.id.llDirectionsSummaryHeaderDirectAccessibleToggle);
        this.llNavigationDirectionsScreenVerticalCenter = this.requireView().findViewById(R.id.llNavigationDirectionsScreenVerticalCenter);
        this.llDirectionsSummaryHeaderDirectAccessibleToggleBackground = this.requireView().findViewById(R.id.llDirectionsSummaryHeaderDirectAccessibleToggleBackground);
        this.llDirectionsSummaryHeaderDirectAccessibleToggleBackground2 = this.requireView().findViewById(R.id.llDirectionsSummaryHeaderDirectAccessibleToggleBackground2);
        this.llDirectionsSummaryAccessibilityDirect = this.requireView().findViewById(R.id.llDirectionsSummaryAccessibilityDirect);
        this.llDirectionsSummaryAccessibilityAccessible = this.requireView().findViewById(R.id.llDirectionsSummaryAccessibilityAccessible);
        this.llDirectionsSummaryAccessibilityIsAccessible = this.requireView().findViewById(R.id.llDirectionsSummaryAccessibilityIsAccessible);
        this.llDirectionsSummaryAccessibilityNotAccessible = this.requireView().findViewById(R.id.llDirectionsSummaryAccessibilityNotAccessible);
        this.llNavigationDirectionsAccessibilityDirectImageView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityDirectImageView);
        this.llNavigationDirectionsAccessibilityDirectTextView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityDirectTextView);
        this.llNavigationDirectionsAccessibilityAccessibleImageView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityAccessibleImageView);
        this.llNavigationDirectionsAccessibilityAccessibleTextView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityAccessibleTextView);
        this.llNavigationDirectionsAccessibilityIsAccessibleImageView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityIsAccessibleImageView);
        this.llNavigationDirectionsAccessibilityThisRouteIsAccessibleTextView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityThisRouteIsAccessibleTextView);
        this.llNavigationDirectionsAccessibilityNotAccessibleImageView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityNotAccessibleImageView);
        this.llNavigationDirectionsAccessibilityThisRouteNotAccessibleTextView = this.requireView().findViewById(R.id.llNavigationDirectionsAccessibilityThisRouteNotAccessibleTextView);
        this.llBottomSheetHeaderTopRimBackgroundDropShadow = this.requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackgroundDropShadow);
        this.llBottomSheetHeaderTopRimBackground = this.requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackground);
        this.llBottomSheetHeaderSelectorCloseControl = this.requireView().findViewById(R.id.llBottomSheetHeaderSelectorCloseControl);
        this.llNavigationDirectionsSummaryRouteGuidanceHeaderBackground = this.requireView().findViewById(R.id.llNavigationDirectionsSummaryRouteGuidanceHeaderBackground);
    }

    // Moves the toggle knob over the chosen option with an animated constraint change
    private final void slideAccessibilityToggle() {
        Transition transition;
        // Editing a standalone ConstraintSet and applying it in one step lets the transition
        // animate the knob from its old anchors to its new ones.
        ConstraintSet constraintSetToChange = new ConstraintSet();
        ConstraintLayout section = this.llDirectionsSummaryAccessibilitySection;

        // Cloning copies every current constraint of the section first, so only the knob's start
        // and end connections change below and all other children keep their layout.
        constraintSetToChange.clone(section);

        NavAccessibilityType currentAccessibilityType = this.llState().getNavAccessibilityType();
        // Accessible: the knob spans from the screen's vertical-centre guide view to the end of
        // the toggle background, i.e. it sits over the right-hand option.
        if (NavAccessibilityType.Accessible == currentAccessibilityType) {

            constraintSetToChange.connect(this.llDirectionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.START, this.llNavigationDirectionsScreenVerticalCenter.getId(), ConstraintSet.START);

            constraintSetToChange.connect(this.llDirectionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.END, this.llDirectionsSummaryHeaderDirectAccessibleToggleBackground.getId(), ConstraintSet.END);
        }
        else if (NavAccessibilityType.Direct == currentAccessibilityType) {

            // Direct: the knob spans from the start of the toggle background to the
            // vertical-centre guide view, i.e. it sits over the left-hand option.
            constraintSetToChange.connect(this.llDirectionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.START, this.llDirectionsSummaryHeaderDirectAccessibleToggleBackground.getId(), ConstraintSet.START);

            constraintSetToChange.connect(this.llDirectionsSummaryHeaderDirectAccessibleToggle.getId(), ConstraintSet.END, this.llNavigationDirectionsScreenVerticalCenter.getId(), ConstraintSet.END);
        }
        // For any other accessibility type neither branch runs, and the cloned, unchanged set is
        // still applied under the transition.
        transition = new AutoTransition();

        transition.setDuration(150L);

        // beginDelayedTransition has to come before applyTo so the transition records the old
        // bounds and animates to the new ones over 150 ms; applying first would make the knob
        // jump.
        TransitionManager.beginDelayedTransition(this.llDirectionsSummaryAccessibilitySection, transition);
        ConstraintLayout section2 = this.llDirectionsSummaryAccessibilitySection;
        constraintSetToChange.applyTo(section2);
    }

    /**
     * Colours the two toggle labels so that the one under the knob differs from the other. For
     * example, with Accessible chosen isSelected is true: the Direct label and icon get
     * WidgetIcons while the Accessible label and icon, now under the knob, get WidgetBackground;
     * with Direct chosen the colours swap. The two message rows get the same font and colours
     * whatever the state.
     */
    private final void invertAccessibilityToggleLabelColors() {
        // The theme is read straight from the LiveData value without the llState null check, so an
        // unset state fails here with a NullPointerException.
        LLUITheme llUITheme = this.getLlViewModel().getLlState().getValue().getLlUITheme();
        Objects.requireNonNull(llUITheme);

        boolean isSelected = NavAccessibilityType.Accessible == this.llState().getNavAccessibilityType();
        this.applyLLUIThemeToToggleOption(isSelected, this.llNavigationDirectionsAccessibilityDirectTextView, this.llNavigationDirectionsAccessibilityDirectImageView);
        this.applyLLUIThemeToToggleOption(! isSelected, this.llNavigationDirectionsAccessibilityAccessibleTextView, this.llNavigationDirectionsAccessibilityAccessibleImageView);

        // The "is accessible" and "not accessible" rows are styled identically: H3Medium text,
        // with WidgetIcons used for both the text and the icon.
        LLUIFont thisRouteIsAccessibleH3MediumFont = llUITheme.getH3Medium();
        int thisRouteIsAccessibleH3MediumTextColor = llUITheme.getWidgetIcons();
        int thisRouteIsAccessibleH3MediumIconColor = llUITheme.getWidgetIcons();
        this.applyLLUIThemeToAccessibilityImageViewAndTextView(thisRouteIsAccessibleH3MediumFont, thisRouteIsAccessibleH3MediumTextColor, this.llNavigationDirectionsAccessibilityThisRouteIsAccessibleTextView, thisRouteIsAccessibleH3MediumIconColor, this.llNavigationDirectionsAccessibilityIsAccessibleImageView);

        LLUIFont thisRouteIsNotAccessibleH3MediumFont = llUITheme.getH3Medium();
        int thisRouteIsNotAccessibleH3MediumTextColor = llUITheme.getWidgetIcons();
        int thisRouteIsNotAccessibleH3MediumIconColor = llUITheme.getWidgetIcons();
        this.applyLLUIThemeToAccessibilityImageViewAndTextView(thisRouteIsNotAccessibleH3MediumFont, thisRouteIsNotAccessibleH3MediumTextColor, this.llNavigationDirectionsAccessibilityThisRouteNotAccessibleTextView, thisRouteIsNotAccessibleH3MediumIconColor, this.llNavigationDirectionsAccessibilityNotAccessibleImageView);
    }

    /**
     * useIconColor picks one colour for both the text and the icon: true gives WidgetIcons, false
     * gives WidgetBackground; the font is always H3Medium.
     */
    private final void applyLLUIThemeToToggleOption(boolean useIconColor, TextView textView, ImageView imageView) {
        LLUITheme llUITheme = this.getLlViewModel().getLlState().getValue().getLlUITheme();
        Objects.requireNonNull(llUITheme);
        int color = useIconColor ? llUITheme.getWidgetIcons() : llUITheme.getWidgetBackground();
        this.applyLLUIThemeToAccessibilityImageViewAndTextView(llUITheme.getH3Medium(), color, textView, color, imageView);
    }

    /**
     * Applies the font and text colour, then the icon tint, through the shared LLUIThemeLogicKt
     * helpers.
     */
    private final void applyLLUIThemeToAccessibilityImageViewAndTextView(LLUIFont textFont, int textColor, TextView textView, int iconColor, ImageView imageView) {
        LLUIThemeLogicKt.applyLLUIThemeToTextView(textFont, textColor, textView);
        LLUIThemeLogicKt.applyLLUIThemeToImageView(iconColor, imageView);
    }

    /**
     * The visibility argument is passed straight to View.setVisibility, so it takes View.VISIBLE
     * (0) or View.GONE (8) as used below.
     */
    private final void setIsAccessibleVisibility(int visibility) {
        this.llDirectionsSummaryAccessibilityIsAccessible.setVisibility(visibility);
    }

    /**
     * The knob and both tappable options share one visibility, so the toggle appears or disappears
     * as a unit.
     */
    private final void setDirectAccessibleToggleVisibility(int visibility) {
        this.llDirectionsSummaryHeaderDirectAccessibleToggle.setVisibility(visibility);
        this.llDirectionsSummaryAccessibilityDirect.setVisibility(visibility);
        this.llDirectionsSummaryAccessibilityAccessible.setVisibility(visibility);
    }

    /**
     * Controls the whole accessibility container; the three row helpers only matter while this
     * container is visible.
     */
    private final void setDirectionsSummaryAccessibilitySection(int visibility) {
        this.llDirectionsSummaryAccessibilitySection.setVisibility(visibility);
    }

    private final void setNotAccessibleVisibility(int visibility) {
        this.llDirectionsSummaryAccessibilityNotAccessible.setVisibility(visibility);
    }

    /**
     * Registers five observers, one per in-progress flag, each bound to the view lifecycle so they
     * stop when the view is destroyed and are registered again when the view is recreated.
     */
    @Override
    public void initUIObservers() {
        // Each line reads the current LLState value once and observes the LiveData inside that
        // snapshot; if a different LLState object is later published, these observers stay
        // attached to the flags of the old one.
        this.getLlViewModel().getLlState().getValue().isApplyLLUIThemeToNavigationDirectionsSummaryFragmentInProgress()
                .observe(this.getViewLifecycleOwner(), new LLFaultTolerantObserver<>(new NavigationDirectionsSummaryFragment.ThemeObserverAction()));
        this.getLlViewModel().getLlState().getValue().isShowNavigationDirectionsSummaryInProgress()
                .observe(this.getViewLifecycleOwner(), new LLFaultTolerantObserver<>(new NavigationDirectionsSummaryFragment.ShowObserverAction()));
        this.getLlViewModel().getLlState().getValue().isHideNavigationDirectionsSummaryInProgress()
                .observe(this.getViewLifecycleOwner(), new LLFaultTolerantObserver<>(new NavigationDirectionsSummaryFragment.HideObserverAction()));
        this.getLlViewModel().getLlState().getValue().isPopulateNavigationDirectionsSummaryInProgress()
                .observe(this.getViewLifecycleOwner(), new LLFaultTolerantObserver<>(new NavigationDirectionsSummaryFragment.PopulateObserverAction()));
        this.getLlViewModel().getLlState().getValue().isToggleNavAccessibilityInProgress()
                .observe(this.getViewLifecycleOwner(), new LLFaultTolerantObserver<>(new NavigationDirectionsSummaryFragment.AccessibilityObserverAction()));

    }

    /**
     * Pushes the current theme onto every themed view of the screen; it is called from
     * ThemeObserverAction and assumes initViewIDs has already bound all the fields it touches.
     */
    private final void applyLLUITheme() {
        LLUITheme llUITheme = this.getLlViewModel().getLlState().getValue().getLlUITheme();
        Objects.requireNonNull(llUITheme);
        int color = llUITheme.getWidgetBackground();
        View section = this.llDirectionsSummaryHeaderBackground;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(color, section);

        int color1 = llUITheme.getWidgetBackground();
        section = this.llDirectionsSummaryHeaderBackground2;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(color1, section);

        int color2 = llUITheme.getWidgetText();
        section = this.llDirectionsSummaryHeaderFromToBackground;
        // The from/to background, the toggle track and the knob are tinted through a colour filter
        // with WidgetText, while flat section backgrounds get a plain background colour.
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColorFilter(color2, section);

        LLUIFont font0 = llUITheme.getH3Regular();
        int color3 = llUITheme.getWidgetText();
        TextView textView = this.llDirectionsSummaryOriginLabel;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font0, color3, textView);

        LLUIFont font1 = llUITheme.getH3Regular();
        int color4 = llUITheme.getWidgetText();
        TextView textView1 = this.llDirectionsSummaryDestinationLabel;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font1, color4, textView1);

        int color5 = llUITheme.getWidgetIcons();
        ImageView imageView = this.llDirectionsSummaryFromToArrowImageView;
        LLUIThemeLogicKt.applyLLUIThemeToImageView(color5, imageView);

        LLUIFont font4 = llUITheme.getH3Regular();
        int color6 = llUITheme.getGlobalPrimaryText();
        TextView textView4 = this.llDirectionsSummaryOriginTextView;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font4, color6, textView4);

        LLUIFont font5 = llUITheme.getH3Regular();
        int color7 = llUITheme.getGlobalPrimaryText();
        TextView textView5 = this.llDirectionsSummaryDestinationTextView;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font5, color7, textView5);

        int color8 = llUITheme.getWidgetBackground();
        section = this.llDirectionsSummaryAccessibilitySection;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(color8, section);

        int color9 = llUITheme.getWidgetText();
        section = this.llDirectionsSummaryHeaderDirectAccessibleToggleBackground;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColorFilter(color9, section);

        int color10 = llUITheme.getWidgetBackground();
        section = this.llDirectionsSummaryHeaderDirectAccessibleToggleBackground2;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(color10, section);

        int color11 = llUITheme.getWidgetText();
        section = this.llDirectionsSummaryHeaderDirectAccessibleToggle;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColorFilter(color11, section);

        // The drop shadow, the rim and the close control of the sheet's top rim are styled
        // together by one helper that receives the whole theme.
        section = this.llBottomSheetHeaderTopRimBackgroundDropShadow;
        View section2 = this.llBottomSheetHeaderTopRimBackground;
        ImageView section3 = this.llBottomSheetHeaderSelectorCloseControl;
        LLUIThemeLogicKt.applyLLUIThemeToBottomSheetTopRim(llUITheme, section, section2, section3);

        int color12 = llUITheme.getGlobalBackground();
        section = this.llNavigationDirectionsSummaryRouteGuidanceHeaderBackground;

        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(color12, section);

        // The "closed" label has its own helper that takes the whole theme rather than a single
        // font and colour.
        TextView textView6 = this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;
        LLUIThemeLogicKt.applyLLUIThemeToClosedTextView(llUITheme, textView6);

        LLUIFont font2 = llUITheme.getH3Regular();
        int color13 = llUITheme.getGlobalSecondaryText();
        TextView textView2 = this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font2, color13, textView2);


        // The time estimate uses the larger H1Medium font with primary text colour, so it stands
        // out from the secondary-coloured destination line above.
        LLUIFont font3 = llUITheme.getH1Medium();
        int color14 = llUITheme.getGlobalPrimaryText();
        TextView textView3 = this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font3, color14, textView3);

        // The Steps/Map toggle gets the secondary button colour plus its hover colour, and its
        // icons and labels use the secondary button text colour.
        color = llUITheme.getGlobalSecondaryButton();
        int color15 = llUITheme.getGlobalSecondaryButtonHover();

        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(color, color15, this.llNavigationStepsMapToggleButtonBackground);

        int color16 = llUITheme.getGlobalSecondaryButtonText();
        ImageView imageView1 = this.llNavigationStepsButtonIcon;
        LLUIThemeLogicKt.applyLLUIThemeToImageView(color16, imageView1);

        LLUIFont font8 = llUITheme.getH2Medium();
        int color17 = llUITheme.getGlobalSecondaryButtonText();
        TextView textView8 = this.llNavigationStepsButtonLabel;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font8, color17, textView8);

        int color18 = llUITheme.getGlobalSecondaryButtonText();
        ImageView imageView2 = this.llNavigationMapButtonIcon;
        LLUIThemeLogicKt.applyLLUIThemeToImageView(color18, imageView2);

        LLUIFont font9 = llUITheme.getH2Medium();
        int color19 = llUITheme.getGlobalSecondaryButtonText();
        TextView textView9 = this.llNavigationMapButtonLabel;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font9, color19, textView9);

        // The Go button mirrors the toggle styling but with the primary button colour set.
        int color20 = llUITheme.getGlobalPrimaryButton();
        int color21 = llUITheme.getGlobalPrimaryButtonHover();

        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(color20, color21, this.llNavigationGoButtonBackground);

        int color22 = llUITheme.getGlobalPrimaryButtonText();
        ImageView imageView5 = this.llNavigationGoButtonIcon;
        LLUIThemeLogicKt.applyLLUIThemeToImageView(color22, imageView5);

        LLUIFont font10 = llUITheme.getH2Medium();
        int color23 = llUITheme.getGlobalPrimaryButtonText();
        TextView textView10 = this.llNavigationGoButtonLabel;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(font10, color23, textView10);

        // The segment list takes the global background so it matches the route guidance header
        // background set above.
        int color24 = llUITheme.getGlobalBackground();
        ViewGroup viewGroup = this.llNavigationDirectionsSummaryListRecyclerView;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(color24, viewGroup);

    }

    /**
     * Fills the screen from the current state. Origin and destination are both required: if either
     * is null, requireNonNull throws before any text changes, so PopulateObserverAction never
     * dispatches its Finish action.
     */
    private final void populate() {
        LLLocation origin = this.llState().getOrigin();
        Objects.requireNonNull(origin);
        LLLocation destination = this.llState().getDestination();
        Objects.requireNonNull(destination);

        this.initDirectionsSummary(origin, destination);
        // Text fields are filled first; everything that depends on a route waits until a current
        // nav path exists.
        this.updateIfHasNavPath();
    }

    private final void showDirectionsSummaryAccessibilitySection() {
        // 0 is View.VISIBLE.
        this.setDirectionsSummaryAccessibilitySection(0);
    }

    private final void hideDirectionsSummaryAccessibilitySection() {
        // 8 is View.GONE.
        this.setDirectionsSummaryAccessibilitySection(8);
    }

    /**
     * Each of these three helpers leaves exactly one row visible inside the section: the
     * two-option toggle, the "not accessible" message or the "is accessible" message.
     */
    private final void showAccessibilityToggle() {
        this.setDirectAccessibleToggleVisibility(0);
        this.setIsAccessibleVisibility(8);
        this.setNotAccessibleVisibility(8);
    }

    private final void showNotAccessibleMessage() {
        this.setDirectAccessibleToggleVisibility(8);
        this.setIsAccessibleVisibility(8);
        this.setNotAccessibleVisibility(0);
    }

    private final void showIsAccessibleMessage() {
        this.setDirectAccessibleToggleVisibility(8);
        this.setIsAccessibleVisibility(0);
        this.setNotAccessibleVisibility(8);
    }

    /**
     * Chooses what the accessibility section shows. Both routes exist and the accessible one is as
     * fast or faster: show the "is accessible" message, since there is nothing to choose. Both
     * exist but the accessible one is slower: show the toggle. Only a direct route: show "not
     * accessible". Only an accessible route: show "is accessible". Neither: hide the section.
     */
    private final void configureDirectionsSummaryBasedOnAccessibilityOptions() {
        boolean accessibleNavPathExists = BusinessLogicKt.accessibleNavPathExists(this.llState());
        boolean directNavPathExists = BusinessLogicKt.directNavPathExists(this.llState());
        if (accessibleNavPathExists && directNavPathExists) {
            this.showDirectionsSummaryAccessibilitySection();
            if (BusinessLogicKt.accessibleNavPathIsAsFastAsDirectOrFaster(this.llState())) {
                this.showIsAccessibleMessage();
            } else {
                this.showAccessibilityToggle();
            }
        } else if (directNavPathExists) {
            this.showDirectionsSummaryAccessibilitySection();
            this.showNotAccessibleMessage();
        } else if (accessibleNavPathExists) {
            this.showDirectionsSummaryAccessibilitySection();
            this.showIsAccessibleMessage();
        } else {
            this.hideDirectionsSummaryAccessibilitySection();
        }

        // Runs in every branch, including the hidden one, so the knob position and label colours
        // always match the current accessibility type before the section is shown again.
        this.updateDirectionsSummaryForChosenAccessibility();
    }

    /**
     * Names are shown as they are, so a null name leaves the TextView empty.
     */
    private final void initDirectionsSummary(LLLocation origin, LLLocation destination) {
        this.llDirectionsSummaryOriginTextView.setText((CharSequence)origin.getName());
        this.llDirectionsSummaryDestinationTextView.setText((CharSequence)destination.getName());
    }

    /**
     * Builds the sheet once per view: the coordinator starts GONE and only becomes visible in
     * updateBottomSheet once a route list exists.
     */
    private final void initBottomSheet() {
        this.llDirectionsSummaryBottomSheetCoordinator = this.requireView().findViewById(R.id.llDirectionsSummaryBottomSheetCoordinator);
        this.directionsSummaryBottomSheetBehavior = BottomSheetBehavior.from(this.requireView().findViewById(R.id.llNavigationDirectionsSummaryBottomSheetLayout));
        this.llDirectionsSummaryBottomSheetCoordinator.setVisibility(View.GONE);
        // Binding these clicks needs initViewIDs to have run first, because the button fields are
        // null until then.
        this.llNavigationStepsMapToggleButtonBackground.setOnClickListener(new LLFaultTolerantClickListener(new NavigationDirectionsSummaryFragment.BottomSheetToggleAction()));
        this.llNavigationGoButtonBackground.setOnClickListener(new LLFaultTolerantClickListener(new NavigationDirectionsSummaryFragment.GoButtonAction()));

        final BottomSheetBehavior<View> behavior = this.directionsSummaryBottomSheetBehavior;

        Function2 slideAction = new NavigationDirectionsSummaryFragment.SheetSlideAction();
        Function2 stateAction = new NavigationDirectionsSummaryFragment.SheetStateAction();

        // Both callbacks are wrapped together in one LLFaultTolerantBottomSheetCallback; the slide
        // action reacts to drag offsets and the state action to settled states.
        behavior.addBottomSheetCallback(new LLFaultTolerantBottomSheetCallback(slideAction, stateAction));
    }

    /**
     * The section starts hidden so it does not show stale rows before
     * configureDirectionsSummaryBasedOnAccessibilityOptions runs; both options share the same
     * toggle behaviour.
     */
    private final void initAccessibilitySection() {
        this.hideDirectionsSummaryAccessibilitySection();
        this.llDirectionsSummaryAccessibilityAccessible.setOnClickListener(new LLFaultTolerantClickListener(new NavigationDirectionsSummaryFragment.AccessibleToggleAction()));
        this.llDirectionsSummaryAccessibilityDirect.setOnClickListener(new LLFaultTolerantClickListener(new NavigationDirectionsSummaryFragment.DirectToggleAction()));
    }

    /**
     * The knob is moved first and the labels recoloured after, both reading the same accessibility
     * type from the state.
     */
    private final void updateDirectionsSummaryForChosenAccessibility() {
        this.slideAccessibilityToggle();
        this.invertAccessibilityToggleLabelColors();
    }

    /**
     * Refreshes the header for the current route: the time string is computed from the current nav
     * path, the destination line comes from a formatted string resource, and the closed label is
     * set from the current segments.
     */
    private final void updateNavigationGuidanceHeader() {
        Resources resources = this.getResources();
        String estimatedTime = BusinessLogicKt.calculateEstimatedTimeString(resources, this.llState().getCurrentNavPath());
        LLLocation destination = this.llState().getDestination();
        // A null destination throws here, after the time has been computed but before either
        // TextView has changed.
        Objects.requireNonNull(destination);
        String destinationName = destination.getName();
        // The destination name is substituted into the ll_directions_summary_routeTo format
        // string.
        String routeSummaryInfoText = this.getResources().getString(R.string.ll_directions_summary_routeTo, destinationName);
        this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView.setText((CharSequence)routeSummaryInfoText);
        TextView timeEstimateTextView = this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;
        timeEstimateTextView.setText((CharSequence)estimatedTime);
        TextView closedTextView = this.llNavigationDirectionsRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;
        // The closed label's content is decided entirely by the helper, based on whether any
        // current segment is closed.
        BusinessLogicKt.markWholeRouteClosedIfContainsOneClosedSegment(closedTextView, this.llState().getCurrentNavSegments());
    }

    /**
     * Rebuilds the segment list from scratch with a new vertical LinearLayoutManager and a new
     * adapter filled with the current nav segments, then shows the sheet.
     */
    private final void updateNavigationGuidanceList() {
        RecyclerView recyclerView = this.llNavigationDirectionsSummaryListRecyclerView;
        Context context = this.requireView().getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        LLUITheme llUITheme = this.getLlViewModel().getLlState().getValue().getLlUITheme();
        Objects.requireNonNull(llUITheme);
        // The adapter receives the theme at construction, so a later theme change does not restyle
        // the list until the next rebuild.
        this.routeSummaryAdapter = new RouteSummaryAdapter(llUITheme, null);
        this.routeSummaryAdapter.updateDataItems(this.llState().getCurrentNavSegments());
        this.llNavigationDirectionsSummaryListRecyclerView.setAdapter(this.routeSummaryAdapter);
        // Showing the sheet comes after the adapter is attached, so the sheet never appears with
        // an empty list.
        this.updateBottomSheet();
    }

    /**
     * Making the coordinator visible before requesting the peek height lets the header take part
     * in layout before it is measured.
     */
    private final void updateBottomSheet() {
        this.llDirectionsSummaryBottomSheetCoordinator.setVisibility(View.VISIBLE);
        this.updatePeekHeightAfterChildHeightsKnown();
    }

    // Delayed so that the header has been measured before its height is used
    private final void updatePeekHeightAfterChildHeightsKnown() {
        (new Handler(Looper.getMainLooper(), (Handler.Callback)null)).postDelayed(new LLFaultTolerantRunnable(new NavigationDirectionsSummaryFragment.PeekHeightAction()), 1L);
    }

    /**
     * Without a current nav path nothing on screen changes: the accessibility section, header and
     * list keep their previous content and the sheet stays as it was.
     */
    private final void updateIfHasNavPath() {
        boolean hasCurrentNavPath = this.llState().hasCurrentNavPath();
        if (hasCurrentNavPath) {
            // The accessibility section is configured before the header and list so that all three
            // reflect the same accessibility type.
            this.configureDirectionsSummaryBasedOnAccessibilityOptions();
            this.updateNavigationGuidanceHeader();
            this.updateNavigationGuidanceList();
        }

    }

    /**
     * Both the Direct and the Accessible option route here, so either tap dispatches the same pair
     * of actions whichever option was tapped. The screen refreshes later, when
     * AccessibilityObserverAction sees isToggleNavAccessibilityInProgress turn true.
     */
    private final void toggleNavAccessibility() {
        this.getLlViewModel().dispatchAction(LLAction.ToggleNavAccessibilityStart.INSTANCE);
        this.getLlViewModel().dispatchAction(LLAction.RenderNavigationDirectionsSummaryMapStart.INSTANCE);
    }

    /**
     * Sets the coordinator behind the sheet to a translucent grey while the sheet is open or
     * opening, and to transparent otherwise; passing null to getColor resolves the colour without
     * a theme.
     */
    private final void grayOutBackground(boolean grayOut) {
        ViewGroup coordinator;
        Resources resources;
        int colorId;
        if (grayOut) {
            coordinator = this.llDirectionsSummaryBottomSheetCoordinator;
            resources = this.getResources();
            colorId = R.color.ll_bottom_sheet_translucent_gray_background;
        } else {
            coordinator = this.llDirectionsSummaryBottomSheetCoordinator;
            resources = this.getResources();
            colorId = R.color.ll_transparent;
        }
        coordinator.setBackgroundColor(resources.getColor(colorId, null));

    }

    /**
     * Flips only between the two settled states: STATE_COLLAPSED (4) becomes STATE_EXPANDED, and
     * STATE_EXPANDED (3) becomes STATE_COLLAPSED. Dragging, settling, hidden and half-expanded
     * states are left alone, so a tap during an animation does nothing.
     */
    private final void toggleBottomSheetExpandedState() {
        BottomSheetBehavior<View> behavior = this.directionsSummaryBottomSheetBehavior;
        int state = behavior.getState();
        if (4 == state) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else if (3 == state) {
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Throws a NullPointerException if the LLViewModel's LiveData has no value yet; every state
     * read in this class goes through here except the theme reads.
     */
    private final LLState llState() {
        Object state = this.getLlViewModel().getLlState().getValue();
        Objects.requireNonNull(state);
        return (LLState) state;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ll_navigation_directions_summary_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // All setup after inflation is packaged in ViewCreatedAction and handed to an
        // LLFaultTolerantLambda; the new instance is not kept in a field or local variable.
        Function0 action = new ViewCreatedAction(view, savedInstanceState);

        new LLFaultTolerantLambda(action);
    }

    /**
     * Both view models are created lazily here, so nothing is resolved at construction time, when
     * no activity is attached yet.
     */
    public NavigationDirectionsSummaryFragment() {
        // The activity's ViewModelStore, default creation extras and default factory are used,
        // which makes LLViewModel shared across the activity rather than private to this fragment.
        this.llViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(LLViewModel.class),
                new NavigationDirectionsSummaryFragment.ActivityViewModelStoreSupplier(this),
                () -> requireActivity().getDefaultViewModelCreationExtras(), new NavigationDirectionsSummaryFragment.ActivityViewModelFactorySupplier(this));

        // The owner supplier returns this fragment, and the null factory producer leaves the
        // fragment's default factory in use, so this view model lives and dies with the fragment.
        Function0 ownerProducer = new NavigationDirectionsSummaryFragment.ViewModelOwnerSupplier(this);
        this.navigationDirectionsSummaryViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(NavigationDirectionsSummaryViewModel.class),
                new NavigationDirectionsSummaryFragment.ViewModelStoreSupplier(ownerProducer), this::getDefaultViewModelCreationExtras, null);
    }

    /**
     * Carries the view and saved state captured in onViewCreated so the setup can run as a
     * Function0.
     */
    private class ViewCreatedAction extends Lambda implements Function0 {
        final View view;
        final Bundle savedInstanceState;

        ViewCreatedAction(View view, Bundle savedInstanceState) {
            super(0);
            this.view = view;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public Object invoke() {
            this.doInvoke();
            return Unit.INSTANCE;
        }

        public final void doInvoke() {

            // The framework's onViewCreated is called first, before any of this fragment's own
            // setup.
            NavigationDirectionsSummaryFragment.super.onViewCreated(this.view, this.savedInstanceState);

            // The root view starts GONE and only becomes visible when ShowObserverAction sees its
            // flag turn true.
            this.view.setVisibility(View.GONE);

            // View binding must come before initBottomSheet and initAccessibilitySection, because
            // both dereference fields that are set here.
            NavigationDirectionsSummaryFragment.this.initViewIDs();

            NavigationDirectionsSummaryFragment.this.initBottomSheet();

            NavigationDirectionsSummaryFragment.this.initAccessibilitySection();

        }
    }

    /**
     * Supplies the activity's ViewModelStore on demand; requireActivity throws if it is invoked
     * while the fragment is detached.
     */
    private class ActivityViewModelStoreSupplier extends Lambda implements Function0 {
        final Fragment fragment;

        ActivityViewModelStoreSupplier(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }

        @Override
        public Object invoke() {
            return this.fragment.requireActivity().getViewModelStore();
        }
    }

    /**
     * Supplies the activity's default ViewModelProvider factory, matching the activity-scoped
     * store above.
     */
    private class ActivityViewModelFactorySupplier extends Lambda implements Function0 {
        final Fragment fragment;

        ActivityViewModelFactorySupplier(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }

        @Override
        public Object invoke() {
            return this.fragment.requireActivity().getDefaultViewModelProviderFactory();
        }
    }

    /**
     * Returns the fragment as the ViewModelStoreOwner for the fragment-scoped view model.
     */
    private class ViewModelOwnerSupplier extends Lambda implements Function0 {
        final Fragment fragment;

        ViewModelOwnerSupplier(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }

        @Override
        public Object invoke() {
            return this.fragment;
        }
    }

    /**
     * Asks the owner supplier for its owner each time it is invoked and returns that owner's
     * store.
     */
    private class ViewModelStoreSupplier extends Lambda implements Function0 {
        final Function0 ownerProducer;

        ViewModelStoreSupplier(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override
        public Object invoke() {
            ViewModelStoreOwner owner = (ViewModelStoreOwner)this.ownerProducer.invoke();
            ViewModelStore viewModelStore = owner.getViewModelStore();
            return viewModelStore;
        }
    }

    /**
     * Reacts to isPopulateNavigationDirectionsSummaryInProgress.
     */
    private class PopulateObserverAction extends Lambda implements Function1 {
        PopulateObserverAction() {
            super(1);
        }

        /**
         * A false value is ignored; on true the screen is filled and the Finish action is
         * dispatched only after populate returns normally.
         */
        public void invoke(Boolean it) {
            if (it) {
                populate(); // Sets information on screen
                getLlViewModel().dispatchAction(LLAction.PopulateNavigationDirectionsSummaryFinish.INSTANCE);
            }

        }

        /**
         * Bridges the untyped Function1 call to the typed overload; a null value fails the Boolean
         * unboxing in the if test.
         */
        @Override
        public Object invoke(Object value) {
            this.invoke((Boolean)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Reacts to isHideNavigationDirectionsSummaryInProgress by hiding the whole fragment view,
     * then dispatching the Finish action.
     */
    private class HideObserverAction extends Lambda implements Function1 {
        HideObserverAction() {
            super(1);
        }

        public void invoke(Boolean it) {
            if (it) {
                NavigationDirectionsSummaryFragment.this.requireView().setVisibility(View.GONE);
                NavigationDirectionsSummaryFragment.this.getLlViewModel().dispatchAction(LLAction.HideNavigationDirectionsSummaryFinish.INSTANCE);
            }

        }

        @Override
        public Object invoke(Object value) {
            this.invoke((Boolean)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Reacts to isShowNavigationDirectionsSummaryInProgress; this is the only place in this class
     * that makes the root view visible after ViewCreatedAction hid it.
     */
    private class ShowObserverAction extends Lambda implements Function1 {
        ShowObserverAction() {
            super(1);
        }

        public void invoke(Boolean it) {
            if (it) {
                NavigationDirectionsSummaryFragment.this.requireView().setVisibility(View.VISIBLE);
                NavigationDirectionsSummaryFragment.this.getLlViewModel().dispatchAction(LLAction.ShowNavigationDirectionsSummaryFinish.INSTANCE);
            }

        }

        @Override
        public Object invoke(Object value) {
            this.invoke((Boolean)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Reacts to isApplyLLUIThemeToNavigationDirectionsSummaryFragmentInProgress by restyling every
     * themed view, then dispatching the Finish action.
     */
    private class ThemeObserverAction extends Lambda implements Function1 {
        ThemeObserverAction() {
            super(1);
        }

        public void invoke(Boolean it) {
            if (it) {
                NavigationDirectionsSummaryFragment.this.applyLLUITheme();
                NavigationDirectionsSummaryFragment.this.getLlViewModel().dispatchAction(LLAction.ApplyLLUIThemeToNavigationDirectionsSummaryFragmentFinish.INSTANCE);
            }

        }

        @Override
        public Object invoke(Object value) {
            this.invoke((Boolean)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Posted by updatePeekHeightAfterChildHeightsKnown to run on the main thread once the delay
     * has passed.
     */
    private class PeekHeightAction extends Lambda implements Function0 {
        PeekHeightAction() {
            super(0);
        }

        @Override
        public Object invoke() {
            this.performPeekHeightUpdate();
            return Unit.INSTANCE;
        }

        /**
         * The collapsed sheet shows exactly the header: the peek height is set to the header's
         * measured height, so a header measured at 0 collapses the sheet to nothing.
         */
        public final void performPeekHeightUpdate() {

            BottomSheetBehavior<View> behavior = NavigationDirectionsSummaryFragment.this.directionsSummaryBottomSheetBehavior;

            View header = NavigationDirectionsSummaryFragment.this.llNavigationDirectionsSummaryHeader;
            behavior.setPeekHeight(LLUtilKt.measuredHeight(header));
        }
    }

    /**
     * Reacts to isToggleNavAccessibilityInProgress; the refresh goes through updateIfHasNavPath,
     * so without a current nav path only the Finish action happens.
     */
    private class AccessibilityObserverAction extends Lambda implements Function1 {
        AccessibilityObserverAction() {
            super(1);
        }

        public void invoke(Boolean it) {
            if (it) {
                NavigationDirectionsSummaryFragment.this.updateIfHasNavPath();
                NavigationDirectionsSummaryFragment.this.getLlViewModel().dispatchAction(LLAction.ToggleNavAccessibilityFinish.INSTANCE);
            }

        }

        @Override
        public Object invoke(Object value) {
            this.invoke((Boolean)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Click handler for the Direct option; the clicked view is unused.
     */
    private class DirectToggleAction extends Lambda implements Function1 {
        DirectToggleAction() {
            super(1);
        }

        public void invoke(View it) {
            NavigationDirectionsSummaryFragment.this.toggleNavAccessibility();
        }

        @Override
        public Object invoke(Object value) {
            this.invoke((View)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Click handler for the Accessible option; identical in effect to the Direct handler.
     */
    private class AccessibleToggleAction extends Lambda implements Function1 {
        AccessibleToggleAction() {
            super(1);
        }

        public void invoke(View it) {
            NavigationDirectionsSummaryFragment.this.toggleNavAccessibility();
        }

        @Override
        public Object invoke(Object value) {
            this.invoke((View)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Click handler for the Steps/Map button; it only flips the sheet, and the button's icons and
     * labels change later in SheetStateAction once the new state settles.
     */
    private class BottomSheetToggleAction extends Lambda implements Function1 {
        BottomSheetToggleAction() {
            super(1);
        }

        public void invoke(View it) {
            NavigationDirectionsSummaryFragment.this.toggleBottomSheetExpandedState();
        }

        @Override
        public Object invoke(Object value) {
            this.invoke((View)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Click handler for the Go button, which assembles every action needed to leave this summary
     * and start route guidance.
     */
    private class GoButtonAction extends Lambda implements Function1 {
        GoButtonAction() {
            super(1);
        }

        /**
         * Actions are collected in an ArrayList so their order is kept:
         * HideNavigationDirectionsSummaryStart first, then the route-guidance actions, then, if
         * applicable, the follow-me actions. The whole list is passed in one call to
         * getDispatchMultipleActions.
         */
        public void invoke(View it) {
            Collection<LLAction> proceedToRouteGuidanceActions = new ArrayList<>();
            proceedToRouteGuidanceActions.add(LLAction.HideNavigationDirectionsSummaryStart.INSTANCE);
            CollectionsKt.addAll(proceedToRouteGuidanceActions, BusinessLogicReduxActionsKt.actionsForProceedingToRouteGuidance(NavigationDirectionsSummaryFragment.this.llState()));

            // Follow-me mode is added only when a current location is known and the origin is the
            // current location; for example, a route starting from a picked place gets no
            // follow-me actions even if a location fix exists.
            if (NavigationDirectionsSummaryFragment.this.llState().getCurrentLocation() != null && NavigationDirectionsSummaryFragment.this.llState().getOrigin() instanceof CurrentLocation) {
                Log.d("dorvomex", "Will dispatch SetFollowMeModeStart(true) llState().currentLocation=|" + NavigationDirectionsSummaryFragment.this.llState().getCurrentLocation() + "| llState().origin is CurrentLocation=|" + (NavigationDirectionsSummaryFragment.this.llState().getOrigin() instanceof CurrentLocation) + '|');
                proceedToRouteGuidanceActions.add(new LLAction.SetFollowMeModeStart(true));
                LLState state = NavigationDirectionsSummaryFragment.this.llState();
                CurrentLocation currentLocation = NavigationDirectionsSummaryFragment.this.llState().getCurrentLocation();
                // The camera position is read from the LLViewModel's map at click time and passed
                // into the follow-me action builder.
                CameraPosition cameraPosition = NavigationDirectionsSummaryFragment.this.getLlViewModel().getMapboxMap().getCameraPosition();
                CollectionsKt.addAll(proceedToRouteGuidanceActions, BusinessLogicReduxActionsKt.actionsForMaybeFollowMeMode(state, true, currentLocation, cameraPosition, false));
            }

            ((Function1)NavigationDirectionsSummaryFragment.this.getLlViewModel().getDispatchMultipleActions()).invoke(proceedToRouteGuidanceActions);
        }

        @Override
        public Object invoke(Object value) {
            this.invoke((View)value);
            return Unit.INSTANCE;
        }
    }

    /**
     * Runs when the sheet settles into a new state and swaps which button content is visible.
     */
    private class SheetStateAction extends Lambda implements Function2 {
        SheetStateAction() {
            super(2);
        }

        public void invoke(View bottomSheet, int newState) {
            // STATE_EXPANDED (3): the Map content shows, so the button now offers a way back to
            // the map; the background turns grey and the sliding flag is cleared so the next drag
            // records a fresh start offset.
            if (3 == newState) {
                NavigationDirectionsSummaryFragment.this.getNavigationDirectionsSummaryViewModel().setSliding(false);
                NavigationDirectionsSummaryFragment.this.llNavigationMapButtonIcon.setVisibility(View.VISIBLE);
                NavigationDirectionsSummaryFragment.this.llNavigationMapButtonLabel.setVisibility(View.VISIBLE);
                NavigationDirectionsSummaryFragment.this.llNavigationStepsButtonIcon.setVisibility(View.GONE);
                NavigationDirectionsSummaryFragment.this.llNavigationStepsButtonLabel.setVisibility(View.GONE);
                NavigationDirectionsSummaryFragment.this.grayOutBackground(true);
            } else if (4 == newState) {
                NavigationDirectionsSummaryFragment.this.getNavigationDirectionsSummaryViewModel().setSliding(false);
                NavigationDirectionsSummaryFragment.this.llNavigationMapButtonIcon.setVisibility(View.GONE);
                NavigationDirectionsSummaryFragment.this.llNavigationMapButtonLabel.setVisibility(View.GONE);
                NavigationDirectionsSummaryFragment.this.llNavigationStepsButtonIcon.setVisibility(View.VISIBLE);
                NavigationDirectionsSummaryFragment.this.llNavigationStepsButtonLabel.setVisibility(View.VISIBLE);
                NavigationDirectionsSummaryFragment.this.grayOutBackground(false);
            }

        }

        /**
         * Unpacks the boxed state with Number.intValue before calling the typed overload.
         */
        @Override
        public Object invoke(Object bottomSheet, Object newState) {
            this.invoke((View)bottomSheet, ((Number)newState).intValue());
            return Unit.INSTANCE;
        }
    }

    /**
     * Runs on each slide step and greys the background according to the drag direction relative to
     * where the drag began.
     */
    private class SheetSlideAction extends Lambda implements Function2 {
        SheetSlideAction() {
            super(2);
        }

        public void invoke(View bottomSheet, float slideOffset) {
            // The first callback after the sheet settles only records its offset and sets the
            // sliding flag; no colour changes on that step.
            if (!NavigationDirectionsSummaryFragment.this.getNavigationDirectionsSummaryViewModel().isSliding()) {
                NavigationDirectionsSummaryFragment.this.getNavigationDirectionsSummaryViewModel().setSliding(true);
                NavigationDirectionsSummaryFragment.this.getNavigationDirectionsSummaryViewModel().setInitialSlideOffsetReading(slideOffset);
            } else if (NavigationDirectionsSummaryFragment.this.getNavigationDirectionsSummaryViewModel().getInitialSlideOffsetReading() - slideOffset < 0.0F) {
                // The offset grows toward 1 as the sheet opens, so initial minus current below 0
                // means it moved up; for example, starting at 0.0 and reading 0.3 gives -0.3, so
                // the background turns grey.
                NavigationDirectionsSummaryFragment.this.grayOutBackground(true);
            } else {
                // Otherwise it moved down or stayed put; for example, starting at 1.0 and reading
                // 0.7 gives 0.3, and equal readings give 0, both making the background
                // transparent.
                NavigationDirectionsSummaryFragment.this.grayOutBackground(false);
            }

        }

        /**
         * Unpacks the boxed offset with Number.floatValue before calling the typed overload.
         */
        @Override
        public Object invoke(Object bottomSheet, Object slideOffset) {
            this.invoke((View)bottomSheet, ((Number)slideOffset).floatValue());
            return Unit.INSTANCE;
        }
    }


}
