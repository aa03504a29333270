/*
 * Drives a bottom sheet of step-by-step route guidance. Its parts are a header that shows either
 * the current instruction or a route summary, previous and next step buttons, a summary bar that
 * slides away while the sheet is dragged, and a RecyclerView listing every segment of the current
 * route. Route data is read from the LLState held by LLViewModel; initUIObservers subscribes to
 * boolean in-progress flags in that state, and each flag turning true runs one UI job here and
 * then dispatches the matching Finish action. User input flows the other way: button and list taps
 * dispatch the action list built by actionsForShowNavigationStepX. The views must be looked up
 * during view creation before any observer or listener runs, and populate must run before any step
 * change because updateNavigationInstruction reads routeSummaryAdapter.
 * NavigationRouteGuidanceViewModel keeps the drag and slide-animation flags that the two bottom
 * sheet callbacks share.
 */
package com.dorvomex.sdk.llprivate;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.dorvomex.sdk.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * The LLUIObserver part is initUIObservers. The view fields below stay null until initViewIDs
 * fills them, so nothing that touches them may run before the view-creation setup.
 */
public final class NavigationRouteGuidanceFragment extends Fragment implements LLUIObserver {

    /**
     * Resolved lazily on the first getValue. The store comes from the first inlined producer and
     * the creation extras from requireActivity(), so the first access must happen while the
     * fragment is attached, or requireActivity throws IllegalStateException. Every read of LLState
     * and every dispatched action goes through this view model.
     */
    private final Lazy llViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this,
            Reflection.getOrCreateKotlinClass(LLViewModel.class),
            new NavigationRouteGuidanceFragment$special$$inlined$activityViewModels$default$1(this),
            () -> requireActivity().getDefaultViewModelCreationExtras(), new NavigationRouteGuidanceFragment$special$$inlined$activityViewModels$default$2(this));
    /**
     * Fragment-scoped holder of the slide state: the sliding flag, the initial slide offset
     * reading, whether a summary-bar animation is running, and the animation duration. Creation
     * extras come from this fragment rather than the activity, and the null factory producer makes
     * the library fall back to the fragment's default factory.
     */
    private final Lazy navigationRouteGuidanceViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(NavigationRouteGuidanceViewModel.class), new NavigationRouteGuidanceFragment$special$$inlined$viewModels$default$2(new NavigationRouteGuidanceFragment$special$$inlined$viewModels$default$1(this)), this::getDefaultViewModelCreationExtras, null);
    /**
     * Assigned once in initBottomSheet. The click listeners, the observers and PeekHeightUpdater
     * all dereference it, so none of them may run before that call.
     */
    private BottomSheetBehavior<View> navigationRouteGuidanceBottomSheetBehavior;
    private final String logTag = "NavRouteGuidanceFrag";

    // Level Status
    private View llLevelStatus_MapViewNavigationRoute;
    private TextView llLevelStatusTextView;

    private TextView llNavigationNextButtonLabel;

    private ImageView llNavigationNextButtonIcon;

    private View llNavigationNextButtonBackground;

    private TextView llNavigationPrevButtonLabel;

    private ImageView llNavigationPrevButtonIcon;

    private View llNavigationPrevButtonBackground;

    /**
     * Turn icon for the selected segment; setNavigationInstructionImageViewResource sets its
     * resource from the segment's level difference and type.
     */
    private ImageView llNavigationRouteGuidanceHeaderForCurrentInstructionInfoImageView;

    /**
     * The whole guidance header. Its measured height becomes the sheet's peek height, so the
     * collapsed sheet shows the header and nothing below it.
     */
    private View llNavigationRouteGuidanceHeader;

    private TextView llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView;

    private TextView llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView;

    private TextView llTotalEstimateTimeTextView;

    private TextView llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;

    private TextView llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView;

    /**
     * Visible only for a security checkpoint segment that is not temporarily closed.
     * showEstimatedTimeIfSecuritySegment looks this view up again by the same id instead of using
     * the field.
     */
    private TextView llNavigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView;

    /**
     * Filled by markWholeRouteClosedIfContainsOneClosedSegment from the full segment list, not
     * from the selected segment alone.
     */
    private TextView llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;

    private ImageView llNavigationRouteSummaryMinimizeImageView;

    private ImageView llNavigationRouteSummaryExpandImageView;

    private View llNavigationRouteSummaryButtonBackground;

    /**
     * Translated up by its own height while the sheet is dragged toward expanded, and back down
     * otherwise; see SlideOffsetListener.
     */
    private View llNavigationRouteSummaryBar;

    private View llBottomSheetHeaderTopRimBackgroundDropShadow;

    private View llBottomSheetHeaderTopRimBackground;

    private ImageView llBottomSheetHeaderSelectorCloseControl;

    private View llNavigationRouteGuidanceHeaderBackground;

    /**
     * Rebuilt on every populate with the current theme and the single navSegmentSelectionListener.
     * updateNavigationInstruction moves the row highlight through its selected index.
     */
    private RouteSummaryAdapter routeSummaryAdapter;

    private RecyclerView llNavigationRouteGuidanceListRecyclerView;

    /**
     * Binds the BottomSheetBehavior of the sheet layout and registers one callback that carries
     * both inner listeners. The two listeners cooperate only through the flags stored in
     * NavigationRouteGuidanceViewModel.
     */
    private void initBottomSheet() {

        // BottomSheetBehavior.from throws IllegalArgumentException unless this view's layout
        // params carry a BottomSheetBehavior, so the layout must keep the behavior on exactly this
        // view.
        final View sheet = requireView().findViewById(R.id.llNavigationRouteGuidanceBottomSheetLayout);
        navigationRouteGuidanceBottomSheetBehavior = BottomSheetBehavior.from(sheet);

        // SlideOffsetListener receives (view, offset) and StateChangeListener receives (view,
        // state). Their bridge methods cast the second argument through Number, so a boxed float
        // offset and a boxed int state both arrive as primitives.
        navigationRouteGuidanceBottomSheetBehavior.addBottomSheetCallback(new LLFaultTolerantBottomSheetCallback(

                new SlideOffsetListener(),

                new StateChangeListener()

        ));
    }

    /**
     * Pushes colours and fonts from the current LLUITheme onto every themed view and is triggered
     * by ApplyThemeObserver. It reads the cached view fields, so it must run after initViewIDs.
     * Each local alias below is the same theme object and only the getter differs: the summary bar
     * takes widget background and widget text, while the guidance header takes global background
     * and primary or secondary text.
     */
    private void applyLLUITheme() {
        // Fails with NullPointerException when LLState has no value yet or its theme is null, so a
        // theme must be set before the apply-theme flag is raised.
        LLUITheme llUITheme = getLlViewModel().getLlState().getValue().getLlUITheme();
        Intrinsics.checkNotNull(llUITheme);

        LLUIThemeLogicKt.applyLLUIThemeToLevelStatus(
                llUITheme,
                llLevelStatus_MapViewNavigationRoute,
                llLevelStatusTextView);

        // navigation summary bar
        LLUITheme themeWeb2Background = llUITheme;
        // The summary bar is the one area here themed with the widget colours instead of the
        // global ones.
        int globalBackground = themeWeb2Background.getWidgetBackground();
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(globalBackground, llNavigationRouteSummaryBar);
        LLUIFont h3Medium = themeWeb2Background.getH3Medium();
        int globalHeaderText = themeWeb2Background.getWidgetText();
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h3Medium, globalHeaderText, llTotalEstimateTimeTextView);

        // Top rim, its drop shadow and the close control are themed together by one helper that
        // takes the whole theme.
        LLUIThemeLogicKt.applyLLUIThemeToBottomSheetTopRim(llUITheme, llBottomSheetHeaderTopRimBackgroundDropShadow, llBottomSheetHeaderTopRimBackground, llBottomSheetHeaderSelectorCloseControl);

        // navigation route guidance
        LLUITheme themeWeb3Background = llUITheme;
        int globalBackground1 = themeWeb3Background.getGlobalBackground();
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(globalBackground1, llNavigationRouteGuidanceHeaderBackground);

        LLUITheme themeWeb3FontColor1 = llUITheme;
        // The closed label and the estimated-time label get dedicated helpers that take the whole
        // theme, unlike the plain text views, which each take one font and one colour.
        LLUIThemeLogicKt.applyLLUIThemeToClosedTextView(themeWeb3FontColor1, llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView);

        LLUITheme themeWeb3FontColor2 = llUITheme;
        LLUIFont h3Regular = themeWeb3FontColor2.getH3Regular();
        int globalHeaderText1 = themeWeb3FontColor2.getGlobalSecondaryText();
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h3Regular, globalHeaderText1, llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView);

        LLUITheme themeWeb3FontColor3 = llUITheme;
        LLUIFont h1Medium = themeWeb3FontColor3.getH1Medium();
        int text1Primary = themeWeb3FontColor3.getGlobalPrimaryText();
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h1Medium, text1Primary, llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView);

        LLUITheme themeWeb3FontColor4 = llUITheme;
        LLUIThemeLogicKt.applyLLUIThemeToEstimatedTimeTextView(themeWeb3FontColor4, llNavigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView);

        LLUITheme themeWeb3FontColor5 = llUITheme;
        LLUIFont h3Regular1 = themeWeb3FontColor5.getH3Regular();
        int globalHeaderText2 = themeWeb3FontColor5.getGlobalSecondaryText();
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h3Regular1, globalHeaderText2, llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView);

        LLUITheme themeWeb3FontColor6 = llUITheme;
        LLUIFont h1Medium1 = themeWeb3FontColor6.getH1Medium();
        int text1Primary1 = themeWeb3FontColor6.getGlobalPrimaryText();
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h1Medium1, text1Primary1, llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView);

        // The expand/minimize control background gets a normal and a hover colour. The two icons
        // after it are tinted with the secondary button text colour that pairs with that
        // background.
        LLUITheme themePolyline5Color2 = llUITheme;
        int secondaryButton = themePolyline5Color2.getGlobalSecondaryButton();
        int secondaryButtonHover = themePolyline5Color2.getGlobalSecondaryButtonHover();
        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(secondaryButton, secondaryButtonHover, llNavigationRouteSummaryButtonBackground);

        LLUITheme themePolyline5Color3 = llUITheme;
        int secondaryButtonText = themePolyline5Color3.getGlobalSecondaryButtonText();
        LLUIThemeLogicKt.applyLLUIThemeToImageView(secondaryButtonText, llNavigationRouteSummaryExpandImageView);

        LLUITheme themePolyline5Color4 = llUITheme;
        int secondaryButtonText1 = themePolyline5Color4.getGlobalSecondaryButtonText();
        LLUIThemeLogicKt.applyLLUIThemeToImageView(secondaryButtonText1, llNavigationRouteSummaryMinimizeImageView);

        LLUITheme themePolyline6Color1 = llUITheme;
        int globalBackground2 = themePolyline6Color1.getGlobalBackground();
        // The list background uses getGlobalBackground, the same getter as the guidance header
        // background.
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColor(globalBackground2, llNavigationRouteGuidanceListRecyclerView);
    }

    /**
     * Requests the segment after the current one. No view changes here: the method only builds an
     * action list from the full current state plus the new index and dispatches it in one call.
     */
    private void dispatchShowNextNavigationStep() {
        // Example: with navSegmentIndex 2 in LLState, the requested index is 3.
        int newNavSegmentIndex = llState().getNavSegmentIndex() + 1;
        getLlViewModel()
                .getDispatchMultipleActions()
                .invoke(BusinessLogicReduxActionsKt.actionsForShowNavigationStepX(llState(), newNavSegmentIndex));
    }

    /**
     * Mirror of the next-step method. From index 3 it requests index 2.
     */
    private void dispatchShowPreviousNavigationStep() {
        int newNavSegmentIndex = llState().getNavSegmentIndex() - 1;
        getLlViewModel()
                .getDispatchMultipleActions()
                .invoke(BusinessLogicReduxActionsKt.actionsForShowNavigationStepX(llState(), newNavSegmentIndex));
    }

    /**
     * Package-private accessor. The first call resolves the lazy delegate, and later calls return
     * the same instance.
     */
    final LLViewModel getLlViewModel() {
        return (LLViewModel) this.llViewModelDelegate.getValue();
    }

    private final NavigationRouteGuidanceViewModel getNavigationRouteGuidanceViewModel() {
        return (NavigationRouteGuidanceViewModel) this.navigationRouteGuidanceViewModelDelegate.getValue();
    }

    /**
     * Slides the summary bar up out of view with a TranslateAnimation from y offset 0 to minus the
     * bar's height. For example, a 120 px bar ends drawn 120 px above its laid-out position.
     */
    private void hideLayoutNavigationHeader() {
        float hideTo = llNavigationRouteSummaryBar.getHeight() * -1;
        TranslateAnimation slideUp;
        slideUp = new TranslateAnimation(0, 0, 0, hideTo);
        slideUp.setDuration(getNavigationRouteGuidanceViewModel().getNavigationRouteSummaryBarDuration());
        // fillAfter keeps the bar drawn at its end position once the animation stops; without it
        // the bar snaps back. Only where the bar is drawn changes; its layout position and
        // visibility stay the same.
        slideUp.setFillAfter(true);
        llNavigationRouteSummaryBar.startAnimation(slideUp);
    }

    /**
     * Icon, second icon and background share one listener, so a tap anywhere on the control
     * behaves the same. StateChangeListener decides which of the two icons is visible.
     */
    private void initExpandMinimizeButton() {
        LLFaultTolerantClickListener listener =
                new LLFaultTolerantClickListener(new NavigationSummaryClickListener());

        llNavigationRouteSummaryExpandImageView.setOnClickListener(listener);
        llNavigationRouteSummaryMinimizeImageView.setOnClickListener(listener);
        llNavigationRouteSummaryButtonBackground.setOnClickListener(listener);
    }

    private void initNavigationGuidanceList() {
        // The LinearLayoutManager uses its default vertical orientation and the view's context.
        // The adapter is attached later, in populate.
        this.llNavigationRouteGuidanceListRecyclerView.setLayoutManager(new LinearLayoutManager(requireView().getContext()));
    }

    /**
     * Label, icon and background share one listener, so the whole button area responds to taps.
     */
    private void initNextNavigationButton() {
        LLFaultTolerantClickListener listener =
                new LLFaultTolerantClickListener(new NextClickListener());

        llNavigationNextButtonLabel.setOnClickListener(listener);
        llNavigationNextButtonIcon.setOnClickListener(listener);
        this.llNavigationNextButtonBackground.setOnClickListener(listener);
    }

    /**
     * Same wiring as the next button, with PreviousClickListener.
     */
    private void initPreviousNavigationButton() {
        LLFaultTolerantClickListener listener =
                new LLFaultTolerantClickListener(new PreviousClickListener());

        this.llNavigationPrevButtonLabel.setOnClickListener(listener);
        this.llNavigationPrevButtonIcon.setOnClickListener(listener);
        this.llNavigationPrevButtonBackground.setOnClickListener(listener);
    }

    /**
     * Caches every view this fragment touches. It must run after the layout is inflated, because
     * requireView throws IllegalStateException while no view exists.
     */
    private void initViewIDs() {

        // Level Status
        View findViewById = this.requireView().findViewById(R.id.llLevelStatus_MapViewNavigationRoute);
        // Each lookup fails fast with a NullPointerException that names the expression if the
        // layout lacks the id, instead of failing later at first use.
        Intrinsics.checkNotNullExpressionValue(findViewById, "requireView().findViewById(R.id.llLevelStatus_MapViewNavigationRoute)");
        this.llLevelStatus_MapViewNavigationRoute = findViewById;
        View findViewById2 = this.requireView().findViewById(R.id.llLevelStatusTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById2, "requireView().findViewById(R.id.llLevelStatusTextView)");
        // These casts throw ClassCastException if the view under that id is not the expected
        // widget type.
        this.llLevelStatusTextView = (TextView) findViewById2;

        View findViewById3 = this.requireView().findViewById(R.id.llNavigationPrevButtonLabel);
        Intrinsics.checkNotNullExpressionValue(findViewById3, "requireView().findViewById(R.id.llNavigationPrevButtonLabel)");
        this.llNavigationPrevButtonLabel = (TextView) findViewById3;
        View findViewById4 = this.requireView().findViewById(R.id.llNavigationPrevButtonIcon);
        Intrinsics.checkNotNullExpressionValue(findViewById4, "requireView().findViewById(R.id.llNavigationPrevButtonIcon)");
        this.llNavigationPrevButtonIcon = (ImageView) findViewById4;
        View findViewById5 = this.requireView().findViewById(R.id.llNavigationPrevButtonBackground);
        Intrinsics.checkNotNullExpressionValue(findViewById5, "requireView().findViewById(R.id.llNavigationPrevButtonBackground)");
        this.llNavigationPrevButtonBackground = findViewById5;
        View findViewById6 = this.requireView().findViewById(R.id.llNavigationNextButtonLabel);
        Intrinsics.checkNotNullExpressionValue(findViewById6, "requireView().findViewById(R.id.llNavigationNextButtonLabel)");
        this.llNavigationNextButtonLabel = (TextView) findViewById6;
        View findViewById7 = this.requireView().findViewById(R.id.llNavigationNextButtonIcon);
        Intrinsics.checkNotNullExpressionValue(findViewById7, "requireView().findViewById(R.id.llNavigationNextButtonIcon)");
        this.llNavigationNextButtonIcon = (ImageView) findViewById7;
        View findViewById8 = this.requireView().findViewById(R.id.llNavigationNextButtonBackground);
        Intrinsics.checkNotNullExpressionValue(findViewById8, "requireView().findViewById(R.id.llNavigationNextButtonBackground)");
        this.llNavigationNextButtonBackground = findViewById8;
        View findViewById9 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById9, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoImageView)");
        this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoImageView = (ImageView) findViewById9;
        View findViewById10 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeader);
        Intrinsics.checkNotNullExpressionValue(findViewById10, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeader)");
        this.llNavigationRouteGuidanceHeader = findViewById10;
        View findViewById11 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById11, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView)");
        this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView = (TextView) findViewById11;
        View findViewById12 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById12, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView)");
        this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView = (TextView) findViewById12;
        View findViewById13 = this.requireView().findViewById(R.id.llTotalEstimateTimeTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById13, "requireView().findViewById(R.id.llTotalEstimateTimeTextView)");
        this.llTotalEstimateTimeTextView = (TextView) findViewById13;
        View findViewById14 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById14, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView)");
        this.llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView = (TextView) findViewById14;
        View findViewById15 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById15, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView)");
        this.llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView = (TextView) findViewById15;
        View findViewById16 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById16, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView)");
        this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView = (TextView) findViewById16;
        View findViewById17 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView);
        Intrinsics.checkNotNullExpressionValue(findViewById17, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView)");
        this.llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView = (TextView) findViewById17;
        View findViewById18 = this.requireView().findViewById(R.id.llNavigationRouteSummaryMinimizeImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById18, "requireView().findViewById(R.id.llNavigationRouteSummaryMinimizeImageView)");
        this.llNavigationRouteSummaryMinimizeImageView = (ImageView) findViewById18;
        View findViewById19 = this.requireView().findViewById(R.id.llNavigationRouteSummaryExpandImageView);
        Intrinsics.checkNotNullExpressionValue(findViewById19, "requireView().findViewById(R.id.llNavigationRouteSummaryExpandImageView)");
        this.llNavigationRouteSummaryExpandImageView = (ImageView) findViewById19;
        View findViewById20 = this.requireView().findViewById(R.id.llNavigationRouteSummaryButtonBackground);
        Intrinsics.checkNotNullExpressionValue(findViewById20, "requireView().findViewById(R.id.llNavigationRouteSummaryButtonBackground)");
        this.llNavigationRouteSummaryButtonBackground = findViewById20;
        View findViewById21 = this.requireView().findViewById(R.id.llNavigationRouteSummaryBar);
        Intrinsics.checkNotNullExpressionValue(findViewById21, "requireView().findViewById(R.id.llNavigationRouteSummaryBar)");
        this.llNavigationRouteSummaryBar = findViewById21;
        View findViewById22 = this.requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackgroundDropShadow);
        Intrinsics.checkNotNullExpressionValue(findViewById22, "requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackgroundDropShadow)");
        this.llBottomSheetHeaderTopRimBackgroundDropShadow = findViewById22;
        View findViewById23 = this.requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackground);
        Intrinsics.checkNotNullExpressionValue(findViewById23, "requireView().findViewById(R.id.llBottomSheetHeaderTopRimBackground)");
        this.llBottomSheetHeaderTopRimBackground = findViewById23;
        View findViewById24 = this.requireView().findViewById(R.id.llBottomSheetHeaderSelectorCloseControl);
        Intrinsics.checkNotNullExpressionValue(findViewById24, "requireView().findViewById(R.id.llBottomSheetHeaderSelectorCloseControl)");
        this.llBottomSheetHeaderSelectorCloseControl = (ImageView) findViewById24;
        View findViewById25 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderBackground);
        Intrinsics.checkNotNullExpressionValue(findViewById25, "requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderBackground)");
        this.llNavigationRouteGuidanceHeaderBackground = findViewById25;
        View findViewById26 = this.requireView().findViewById(R.id.llNavigationRouteGuidanceListRecyclerView);
        Intrinsics.checkNotNullExpressionValue(findViewById26, "requireView().findViewById(R.id.llNavigationRouteGuidanceListRecyclerView)");
        this.llNavigationRouteGuidanceListRecyclerView = (RecyclerView) findViewById26;
    }

    /**
     * Returns the current LLState snapshot, read afresh on every call. It throws
     * NullPointerException with the given message while the LiveData has no value.
     */
    private final LLState llState() {
        Object value = getLlViewModel().getLlState().getValue();
        Intrinsics.checkNotNull(value);
        Intrinsics.checkNotNullExpressionValue(value, "llViewModel.llState.value!!");
        return (LLState) value;
    }

    /**
     * Builds the segment list and the header for the route in LLState; PopulateObserver triggers
     * it. The order is required: the adapter must exist before updateNavigationInstruction reads
     * and changes its selected index. The peek height update comes last, so the header is measured
     * after its texts are set.
     */
    private void populate() {

        LLUITheme llUITheme = getLlViewModel().getLlState().getValue().getLlUITheme();
        Intrinsics.checkNotNull(llUITheme);
        // A new adapter is created on every populate, so any earlier row selection is dropped. The
        // listener passed in is the one field instance.
        this.routeSummaryAdapter = new RouteSummaryAdapter(llUITheme, this.navSegmentSelectionListener);
        RouteSummaryAdapter routeSummaryAdapter = this.routeSummaryAdapter;
        if (routeSummaryAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routeSummaryAdapter");
        }

        // The adapter receives the current segment list;
        // setPreviousAndNextButtonStateForNavSegmentIndex reads the same list from LLState to find
        // the last index.
        routeSummaryAdapter.updateDataItems(llState().getCurrentNavSegments());

        RecyclerView recyclerView = this.llNavigationRouteGuidanceListRecyclerView;
        if (recyclerView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceListRecyclerView");
        }

        RouteSummaryAdapter routeSummaryAdapter2 = this.routeSummaryAdapter;
        if (routeSummaryAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routeSummaryAdapter");
        }

        // Attaching the adapter replaces any adapter set by an earlier populate.
        recyclerView.setAdapter(routeSummaryAdapter2);

        // Shows the segment that LLState currently points at, which also sets the button states
        // and the adapter's selected row.
        updateNavigationInstruction(llState().getNavSegmentIndex());

        LLViewModel llViewModel = getLlViewModel();
        View view = this.llLevelStatus_MapViewNavigationRoute;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llLevelStatus_MapViewNavigationRoute");
        }

        TextView textView = this.llLevelStatusTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llLevelStatusTextView");
        }

        // updateLevelStatusMaybe decides from the view model's state whether and how the level
        // badge changes. UpdateLevelStatusObserver uses the same call.
        BusinessLogicKt.updateLevelStatusMaybe(llViewModel, view, textView);
        // Posted work, so the peek height is taken after this method returns and the header has
        // been laid out with its new texts.
        updatePeekHeightAfterChildHeightsKnown();
    }

    /**
     * Reapplies the secondary-button theme to one button, then dims its icon and label when the
     * flag is false. Only alpha reflects the flag: the background keeps full opacity, and the
     * view's enabled state and its listeners are left as they are.
     */
    private void setNavButtonColor(View navButtonBackground, ImageView navButtonIcon, TextView navButtonLabel, boolean buttonIsEnabled) {
        LLUITheme llUITheme = getLlViewModel().getLlState().getValue().getLlUITheme();
        Intrinsics.checkNotNull(llUITheme);

        LLUITheme themeButton2Color1 = llUITheme;
        int secondaryButton = themeButton2Color1.getGlobalSecondaryButton();
        int secondaryButtonHover = themeButton2Color1.getGlobalSecondaryButtonHover();
        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(secondaryButton, secondaryButtonHover, navButtonBackground);

        LLUITheme themeButton2Color2 = llUITheme;
        int secondaryButtonText = themeButton2Color2.getGlobalSecondaryButtonText();
        LLUIThemeLogicKt.applyLLUIThemeToImageView(secondaryButtonText, navButtonIcon);

        LLUITheme themeButton2Font = llUITheme;
        LLUIFont h2Medium = themeButton2Font.getH2Medium();
        int fontColor = themeButton2Font.getGlobalSecondaryButtonText();
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h2Medium, fontColor, navButtonLabel);

        // The alpha is 1.0 when the flag is true and 0.4 when it is false. For example, on the
        // first segment the previous button's icon and label draw at 40% opacity.
        float navButtonAlpha = buttonIsEnabled ? 1.0f : 0.4f;
        navButtonIcon.setAlpha(navButtonAlpha);
        navButtonLabel.setAlpha(navButtonAlpha);
    }

    /**
     * Picks the button state from the segment position. Index 0 is tested first, so a route with a
     * single segment, whose last index is also 0, gets the first-direction state. Example with 5
     * segments: 0 gives first, 4 gives last, and 1 to 3 give middle.
     */
    final void setPreviousAndNextButtonStateForNavSegmentIndex(int segmentIndex) {
        if (segmentIndex == 0) {
            setPreviousAndNextButtonStateToFirstDirection();
        } else if (segmentIndex == CollectionsKt.getLastIndex(llState().getCurrentNavSegments())) {
            setPreviousAndNextButtonStateToLastDirection();
        } else {
            setPreviousAndNextButtonStateToMiddleDirection();
        }
    }

    /**
     * Dims both buttons. ShowStepObserver applies this while a step change animates, until
     * ShowStepXTimerTask sets the state for the new index.
     */
    private void setPreviousAndNextButtonStateToDirectionsInProgress() {
        View view = this.llNavigationPrevButtonBackground;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonBackground");
        }
        ImageView imageView = this.llNavigationPrevButtonIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonIcon");
        }

        TextView textView = this.llNavigationPrevButtonLabel;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonLabel");
        }

        setNavButtonColor(view, imageView, textView, false);
        View view2 = this.llNavigationNextButtonBackground;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonBackground");
        }

        ImageView imageView2 = this.llNavigationNextButtonIcon;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonIcon");
        }

        TextView textView2 = this.llNavigationNextButtonLabel;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonLabel");
        }

        setNavButtonColor(view2, imageView2, textView2, false);
    }

    /**
     * First segment: previous dimmed, next at full opacity.
     */
    private void setPreviousAndNextButtonStateToFirstDirection() {
        View view = this.llNavigationPrevButtonBackground;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonBackground");
        }

        ImageView imageView = this.llNavigationPrevButtonIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonIcon");
        }

        TextView textView = this.llNavigationPrevButtonLabel;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonLabel");
        }

        setNavButtonColor(view, imageView, textView, false);

        View view2 = this.llNavigationNextButtonBackground;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonBackground");
        }

        ImageView imageView2 = this.llNavigationNextButtonIcon;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonIcon");
        }

        TextView textView2 = this.llNavigationNextButtonLabel;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonLabel");
        }

        setNavButtonColor(view2, imageView2, textView2, true);
    }

    /**
     * Last segment: previous at full opacity, next dimmed.
     */
    private void setPreviousAndNextButtonStateToLastDirection() {
        View view = this.llNavigationPrevButtonBackground;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonBackground");
        }

        ImageView imageView = this.llNavigationPrevButtonIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonIcon");
        }

        TextView textView = this.llNavigationPrevButtonLabel;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonLabel");
        }

        setNavButtonColor(view, imageView, textView, true);

        View view2 = this.llNavigationNextButtonBackground;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonBackground");
        }

        ImageView imageView2 = this.llNavigationNextButtonIcon;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonIcon");
        }

        TextView textView2 = this.llNavigationNextButtonLabel;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonLabel");
        }

        setNavButtonColor(view2, imageView2, textView2, false);
    }

    /**
     * Middle segment: both buttons at full opacity.
     */
    private void setPreviousAndNextButtonStateToMiddleDirection() {
        View view = this.llNavigationPrevButtonBackground;
        if (view == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonBackground");
        }

        ImageView imageView = this.llNavigationPrevButtonIcon;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonIcon");
        }

        TextView textView = this.llNavigationPrevButtonLabel;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationPrevButtonLabel");
        }

        setNavButtonColor(view, imageView, textView, true);

        View view2 = this.llNavigationNextButtonBackground;
        if (view2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonBackground");
        }

        ImageView imageView2 = this.llNavigationNextButtonIcon;
        if (imageView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonIcon");
        }

        TextView textView2 = this.llNavigationNextButtonLabel;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationNextButtonLabel");
        }

        setNavButtonColor(view2, imageView2, textView2, true);
    }

    /**
     * Shows the estimated-time label only for a security checkpoint segment that is open.
     */
    private void showEstimatedTimeIfSecuritySegment(NavSegment navSegment) {
        TextView navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView = (TextView) requireView().findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView);
        // The label is reset first, so a time shown for an earlier segment never stays when the
        // new segment is of another type or is temporarily closed.
        navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setVisibility(View.GONE);
        navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setText("");

        // Both conditions are required; a temporarily closed checkpoint keeps the label hidden and
        // empty.
        if (navSegment.getNavSegmentType() == NavSegmentType.SecurityCheckpoint && !navSegment.isTemporarilyClosed()) {
            navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setVisibility(View.VISIBLE);
            navigationRouteGuidanceHeaderForCurrentInstructionInfoSecurityEstimatedTimeTextView.setText(navSegment.getEstimatedTimeText());
        }
    }

    /**
     * Slides the summary bar back down, from minus its height to 0, and makes it visible.
     */
    private void showLayoutNavigationHeader() {
        // Marks an animation as running. SlideOffsetListener then only records offsets until
        // StateChangeListener clears the flag at a settled state.
        getNavigationRouteGuidanceViewModel().setNavigationRouteSummaryBarAnimationInProgress(true);
        llNavigationRouteSummaryBar.setVisibility(View.VISIBLE);
        // The height is read when the method is called. If the bar has not been laid out yet, its
        // height is 0 and the animation moves nothing.
        float shownFrom = llNavigationRouteSummaryBar.getHeight() * -1;
        TranslateAnimation slideDown;
        slideDown = new TranslateAnimation(0, 0, shownFrom, 0);
        slideDown.setDuration(getNavigationRouteGuidanceViewModel().getNavigationRouteSummaryBarDuration());
        slideDown.setFillAfter(true);
        this.llNavigationRouteSummaryBar.startAnimation(slideDown);
    }

    /**
     * Exactly one of the two header sections is visible: expanded shows the route summary,
     * collapsed shows the current instruction.
     */
    private void toggleNavigationRouteGuidanceHeaderInstruction(boolean expanded) {
        View view = requireView();
        view.findViewById(R.id.llNavigationRouteGuidanceHeaderForRouteSummaryInfo).setVisibility(expanded ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.llNavigationRouteGuidanceHeaderForCurrentInstructionInfo).setVisibility(expanded ? View.GONE : View.VISIBLE);
    }

    /**
     * Refreshes everything that depends on the chosen segment: instruction icon and texts, button
     * state, route summary texts, closed marker, security time and the list highlight. Callers are
     * populate, ShowStepObserver and taps on list rows.
     */
    private void updateNavigationInstruction(int navSegmentIndex) {
        // List.get throws IndexOutOfBoundsException for an index outside the current segments,
        // before any view has changed.
        NavSegment newNavSegment = llState().getCurrentNavSegments().get(navSegmentIndex);

        int levelDifference = newNavSegment.getLevelDifference();
        NavSegmentType navSegmentType = newNavSegment.getNavSegmentType();
        ImageView imageView = this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoImageView;
        if (imageView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceHeaderForCurrentInstructionInfoImageView");
        }

        // A helper sets the image resource on the view directly from the segment's level
        // difference and type.
        BusinessLogicKt.setNavigationInstructionImageViewResource(levelDifference, navSegmentType, imageView);

        TextView textView = this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceHeaderForCurrentInstructionInfoInstructionTextView");
        }

        textView.setText(newNavSegment.getInstruction());

        TextView textView2 = this.llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceHeaderForCurrentInstructionInfoDestinationTextView");
        }

        textView2.setText(newNavSegment.getDestination());

        // The button state is set here right away. ShowStepObserver then overrides it with the
        // dimmed state and sets it again after the camera delay.
        setPreviousAndNextButtonStateForNavSegmentIndex(navSegmentIndex);

        Resources resources = getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "resources");

        // The estimate is computed from the whole current path, not from the selected segment, so
        // it is the same for every index of one route.
        String estimatedTime = BusinessLogicKt.calculateEstimatedTimeString(resources, llState().getCurrentNavPath());

        LLLocation destination = llState().getDestination();
        // A route summary needs a destination. A null destination throws NullPointerException
        // here.
        Intrinsics.checkNotNull(destination);
        String name = destination.getName();

        // The destination name is formatted into the route-to string, and that result is formatted
        // again with the estimate into the total-time string below.
        String destinationName = getResources().getString(R.string.ll_directions_summary_routeTo, name);
        Intrinsics.checkNotNullExpressionValue(destinationName, "resources.getString(R.string.ll_directions_summary_routeTo, destinationName)");

        TextView textView3 = this.llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView;
        if (textView3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceHeaderForRouteSummaryInfoDestinationTextView");
        }

        textView3.setText(destinationName);

        TextView textView4 = this.llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView;
        if (textView4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceHeaderForRouteSummaryInfoTimeEstimateTextView");
        }

        textView4.setText(estimatedTime);

        TextView textView5 = this.llTotalEstimateTimeTextView;
        if (textView5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llTotalEstimateTimeTextView");
        }

        textView5.setText(getResources().getString(R.string.ll_total_time_estimate, destinationName, estimatedTime));

        TextView textView6 = this.llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView;
        if (textView6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("llNavigationRouteGuidanceHeaderForRouteSummaryInfoClosedTextView");
        }

        // Every segment is checked, so the closed marker describes the whole route whatever index
        // is selected.
        BusinessLogicKt.markWholeRouteClosedIfContainsOneClosedSegment(textView6, llState().getCurrentNavSegments());

        showEstimatedTimeIfSecuritySegment(newNavSegment);
        RouteSummaryAdapter routeSummaryAdapter = this.routeSummaryAdapter;
        if (routeSummaryAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routeSummaryAdapter");
        }

        // Moves the highlight: remember the old selected row, select the new one, then notify both
        // rows so the old one loses the highlight and the new one gains it. Example: moving from 1
        // to 3 rebinds rows 1 and 3. If both indices are the same, that row is notified twice.
        int tempPrevious = routeSummaryAdapter.getSelectedIndex();
        RouteSummaryAdapter routeSummaryAdapter2 = this.routeSummaryAdapter;
        if (routeSummaryAdapter2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routeSummaryAdapter");
        }

        routeSummaryAdapter2.setSelectedIndex(navSegmentIndex);

        RouteSummaryAdapter routeSummaryAdapter3 = this.routeSummaryAdapter;
        if (routeSummaryAdapter3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routeSummaryAdapter");
        }

        routeSummaryAdapter3.notifyItemChanged(tempPrevious);

        RouteSummaryAdapter routeSummaryAdapter4 = this.routeSummaryAdapter;
        if (routeSummaryAdapter4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("routeSummaryAdapter");
        }

        routeSummaryAdapter4.notifyItemChanged(navSegmentIndex);
    }

    private void updatePeekHeightAfterChildHeightsKnown() {
        // Posted so that the header has been measured before the peek height is taken from it
        new Handler(Looper.getMainLooper()).postDelayed(new LLFaultTolerantRunnable(new PeekHeightUpdater()), 1);
    }

    /**
     * Sets the peek height to LLUtilKt.measuredHeight of the whole header, so the collapsed sheet
     * height follows the header's content. It needs initBottomSheet and initViewIDs to have run
     * first.
     */
    private final class PeekHeightUpdater extends Lambda implements Function0 {
        PeekHeightUpdater() {
            super(0);
        }

        @Override
        public Object invoke() {
            navigationRouteGuidanceBottomSheetBehavior.setPeekHeight(LLUtilKt.measuredHeight(llNavigationRouteGuidanceHeader));
            return Unit.INSTANCE;
        }
    }

    /**
     * Toggles the sheet between its two resting states: 4 is BottomSheetBehavior.STATE_COLLAPSED
     * and 3 is STATE_EXPANDED. Any other state, such as dragging or settling, falls through both
     * branches, so a tap during a drag or settle has no effect.
     */
    private final class NavigationSummaryClickListener extends Lambda implements Function1 {

        NavigationSummaryClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            // Bridge for the erased Function1 signature: it casts the argument to View and returns
            // Unit. Every listener and observer class here uses the same pattern.
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public void invoke(View it) {
            int updatedSheetState = navigationRouteGuidanceBottomSheetBehavior.getState();
            if (4 == updatedSheetState) {
                // Expand the bottom sheet
                navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (3 == updatedSheetState) {
                // Minimize the bottom sheet
                navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        }
    }

    /**
     * Passes a tap on any part of the next button to dispatchShowNextNavigationStep; the view
     * argument is not used.
     */
    private final class NextClickListener extends Lambda implements Function1 {
        NextClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            dispatchShowNextNavigationStep();
        }
    }

    /**
     * Holds the view and the saved state so the setup can make the super call with them later.
     */
    private final class ViewCreatedAction extends Lambda implements Function0 {
        private final View view;
        private final Bundle savedInstanceState;

        ViewCreatedAction(View view, Bundle savedInstanceState) {
            super(0);
            this.view = view;
            this.savedInstanceState = savedInstanceState;
        }

        @Override
        public Object invoke() {
            // The qualified super call reaches Fragment.onViewCreated from inside the inner class.
            NavigationRouteGuidanceFragment.super.onViewCreated(view, savedInstanceState);
            // The view starts hidden; ShowObserver is what makes it visible again.
            view.setVisibility(View.GONE);
            // initBottomSheet does its own view lookup, so it does not depend on the cached
            // fields.
            initBottomSheet();
            // Must come before the button initialisers and initNavigationGuidanceList, which all
            // dereference the cached views.
            initViewIDs();
            initExpandMinimizeButton();
            initPreviousNavigationButton();
            initNextNavigationButton();
            initNavigationGuidanceList();
            return Unit.INSTANCE;
        }
    }

    private final class PreviousClickListener extends Lambda implements Function1 {
        PreviousClickListener() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((View) o);
            return Unit.INSTANCE;
        }

        public final void invoke(View it) {
            dispatchShowPreviousNavigationStep();
        }
    }

    /**
     * Subscribes six observers bound to the view lifecycle, so they stop when the view is
     * destroyed. getViewLifecycleOwner throws IllegalStateException if this runs before the view
     * exists. Each flag LiveData is read from the LLState value present when this method runs.
     */
    @Override
    public void initUIObservers() {
        getLlViewModel().getLlState().getValue().isApplyLLUIThemeToNavigationRouteGuidanceFragmentInProgress().observe(getViewLifecycleOwner(), new LLFaultTolerantObserver(new ApplyThemeObserver()));
        getLlViewModel().getLlState().getValue().isShowNavigationRouteGuidanceInProgress().observe(getViewLifecycleOwner(), new LLFaultTolerantObserver(new ShowObserver()));
        getLlViewModel().getLlState().getValue().isHideNavigationRouteGuidanceInProgress().observe(getViewLifecycleOwner(), new LLFaultTolerantObserver(new HideObserver()));
        getLlViewModel().getLlState().getValue().isPopulateNavigationRouteGuidanceInProgress().observe(getViewLifecycleOwner(), new LLFaultTolerantObserver(new PopulateObserver()));
        getLlViewModel().getLlState().getValue().isShowNavigationStepXInProgress().observe(getViewLifecycleOwner(), new LLFaultTolerantObserver(new ShowStepObserver()));
        getLlViewModel().getLlState().getValue().isUpdateNavigationLevelStatusInProgress().observe(getViewLifecycleOwner(), new LLFaultTolerantObserver(new UpdateLevelStatusObserver()));

    }

    /**
     * A null value throws NullPointerException from the check and false is ignored. True themes
     * the views and then dispatches the Finish action, so completion is reported only after the
     * work is done.
     */
    private final class ApplyThemeObserver extends Lambda implements Function1 {
        ApplyThemeObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Boolean) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Boolean it) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it) {
                applyLLUITheme();
                getLlViewModel().dispatchAction(LLAction.ApplyLLUIThemeToNavigationRouteGuidanceFragmentFinish.INSTANCE);
            }
        }
    }

    /**
     * Hides the guidance and reports completion.
     */
    private final class HideObserver extends Lambda implements Function1 {
        HideObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Boolean) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Boolean it) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it) {
                // The sheet is collapsed before the view goes GONE, so the next show starts from
                // the collapsed state.
                navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                requireView().setVisibility(View.GONE);
                getLlViewModel().dispatchAction(LLAction.HideNavigationRouteGuidanceFinish.INSTANCE);
            }
        }
    }

    /**
     * Runs populate, then reports completion. This must happen before any step change, since
     * populate creates the adapter that updateNavigationInstruction uses.
     */
    private final class PopulateObserver extends Lambda implements Function1 {
        PopulateObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Boolean) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Boolean it) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it) {
                populate();
                getLlViewModel().dispatchAction(LLAction.PopulateNavigationRouteGuidanceFinish.INSTANCE);
            }
        }
    }

    /**
     * Shows the guidance and reports completion.
     */
    private final class ShowObserver extends Lambda implements Function1 {
        ShowObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Boolean) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Boolean it) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it) {
                // The view becomes visible before the sheet is collapsed, so the sheet opens at
                // peek height with only the header showing.
                requireView().setVisibility(View.VISIBLE);
                navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                getLlViewModel().dispatchAction(LLAction.ShowNavigationRouteGuidanceFinish.INSTANCE);
            }
        }
    }

    /**
     * Shows the step that the store now points at. The header updates at once, both buttons are
     * dimmed, and after the configured camera animation duration ShowStepXTimerTask sets the real
     * button state.
     */
    private final class ShowStepObserver extends Lambda implements Function1 {
        ShowStepObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Boolean) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Boolean it) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it) {
                // The index is captured now and handed to the timer task, so the delayed update
                // uses this step even if the state moves on before the task fires.
                int tempNextSegmentIndex = llState().getNavSegmentIndex();
                updateNavigationInstruction(tempNextSegmentIndex);
                setPreviousAndNextButtonStateToDirectionsInProgress();

                // Buttons stay dimmed until the camera animation has had time to finish
                LLFaultTolerantTimerTask mapViewTimedDelayTimerTask = new LLFaultTolerantTimerTask(new ShowStepXTimerTask(tempNextSegmentIndex));
                new Handler(Looper.getMainLooper()).postDelayed(mapViewTimedDelayTimerTask, ResourceLocatorsKt.llConfig().getCameraAnimationDurationMilliseconds());
            }
        }
    }

    /**
     * Restores the button state for the captured index once the camera animation delay has passed.
     */
    private final class ShowStepXTimerTask extends Lambda implements Function0 {
        final int tempNextSegmentIndex;

        ShowStepXTimerTask(int i) {
            super(0);
            this.tempNextSegmentIndex = i;
        }

        @Override
        public Object invoke() {
            setPreviousAndNextButtonStateForNavSegmentIndex(tempNextSegmentIndex);
            return Unit.INSTANCE;
        }
    }

    /**
     * Reacts only to settled states, 3 (STATE_EXPANDED) and 4 (STATE_COLLAPSED). Both clear the
     * sliding and animation flags so the next drag starts a fresh offset reading. Each then swaps
     * the visible icon and switches the header section.
     */
    private final class StateChangeListener extends Lambda implements Function2 {
        StateChangeListener() {
            super(2);
        }

        @Override
        public Object invoke(Object o, Object o1) {
            invoke((View) o, ((Number) o1).intValue());
            return Unit.INSTANCE;
        }

        public final void invoke(View bottomSheet, int newState) {
            // Throws if the behavior passes a null sheet; the sheet itself is not used.
            Intrinsics.checkNotNullParameter(bottomSheet, "$noName_0");
            if (3 == newState) {
                getNavigationRouteGuidanceViewModel().setSliding(false);
                getNavigationRouteGuidanceViewModel().setNavigationRouteSummaryBarAnimationInProgress(false);
                llNavigationRouteSummaryMinimizeImageView.setVisibility(View.VISIBLE);
                llNavigationRouteSummaryExpandImageView.setVisibility(View.GONE);
                toggleNavigationRouteGuidanceHeaderInstruction(true);
            } else if (4 == newState) {
                getNavigationRouteGuidanceViewModel().setSliding(false);
                getNavigationRouteGuidanceViewModel().setNavigationRouteSummaryBarAnimationInProgress(false);
                llNavigationRouteSummaryMinimizeImageView.setVisibility(View.GONE);
                llNavigationRouteSummaryExpandImageView.setVisibility(View.VISIBLE);
                toggleNavigationRouteGuidanceHeaderInstruction(false);
            }
        }
    }

    /**
     * Starts at most one summary-bar animation per drag. The first callback of a drag only sets
     * sliding and records the offset. The next callback sets the animation flag and compares the
     * offsets. While that flag stays true, every further callback again only records the offset
     * and returns, until StateChangeListener clears both flags at expanded or collapsed.
     */
    private final class SlideOffsetListener extends Lambda implements Function2 {
        SlideOffsetListener() {
            super(2);
        }

        @Override
        public Object invoke(Object o, Object o1) {
            invoke((View) o, ((Number) o1).floatValue());
            return Unit.INSTANCE;
        }

        public final void invoke(View bottomSheet, float slideOffset) {
            Intrinsics.checkNotNullParameter(bottomSheet, "$noName_0");
            // Either a new drag (not yet sliding) or an animation already running sends the
            // callback into record-and-return.
            if (!getNavigationRouteGuidanceViewModel().isSliding() || getNavigationRouteGuidanceViewModel().getNavigationRouteSummaryBarAnimationInProgress()) {
                getNavigationRouteGuidanceViewModel().setSliding(true);
                getNavigationRouteGuidanceViewModel().setInitialSlideOffsetReading(slideOffset);
                return;
            }
            // Set before the animation starts, so the remaining callbacks of this drag take the
            // record-and-return branch.
            getNavigationRouteGuidanceViewModel().setNavigationRouteSummaryBarAnimationInProgress(true);
            // Initial minus current below zero means the offset grew, so the sheet is moving
            // toward expanded and the bar hides; otherwise it shows. Example: initial 0.2 and
            // current 0.5 give -0.3, so hide; initial 0.5 and current 0.3 give 0.2, so show. An
            // unchanged reading gives 0, so show.
            if (getNavigationRouteGuidanceViewModel().getInitialSlideOffsetReading() - slideOffset < 0) {
                hideLayoutNavigationHeader();
            } else {
                showLayoutNavigationHeader();
            }
        }
    }

    /**
     * One listener instance for the fragment's lifetime, given to each adapter that populate
     * creates. Instance field initialisers run before any method call, so it exists before the
     * first populate.
     */
    private final RouteSummaryAdapter.OnNavSegmentSelectionListener navSegmentSelectionListener = new NavSegmentSelectionListener();

    /**
     * Re-evaluates the level badge with the same helper populate uses, then reports completion.
     */
    private final class UpdateLevelStatusObserver extends Lambda implements Function1 {
        UpdateLevelStatusObserver() {
            super(1);
        }

        @Override
        public Object invoke(Object o) {
            invoke((Boolean) o);
            return Unit.INSTANCE;
        }

        public final void invoke(Boolean it) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            if (it) {
                LLViewModel llViewModel = getLlViewModel();
                View view = llLevelStatus_MapViewNavigationRoute;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("llLevelStatus_MapViewNavigationRoute");
                }

                TextView textView = llLevelStatusTextView;
                if (textView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("llLevelStatusTextView");
                }

                BusinessLogicKt.updateLevelStatusMaybe(llViewModel, view, textView);
                getLlViewModel().dispatchAction(LLAction.UpdateNavigationLevelStatusFinish.INSTANCE);
            }
        }
    }

    /**
     * Inflates without attaching (false), because the fragment manager adds the returned view to
     * the container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View onCreateViewLocalView = inflater.inflate(R.layout.ll_navigation_route_guidance_fragment, container, false);
        Intrinsics.checkNotNullExpressionValue(onCreateViewLocalView, "inflater.inflate(R.layout.ll_navigation_route_guidance_fragment, container, false)");
        return onCreateViewLocalView;
    }

    // The view stays hidden until the show-navigation-route-guidance observer makes it visible.
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The setup, including the super call, is packaged as ViewCreatedAction and handed to
        // LLFaultTolerantLambda instead of being written inline.
        new LLFaultTolerantLambda(new ViewCreatedAction(view, savedInstanceState));
    }

    /**
     * Receives taps on list rows from RouteSummaryAdapter.
     */
    private final class NavSegmentSelectionListener implements RouteSummaryAdapter.OnNavSegmentSelectionListener {

        @Override
        public void onNavSegmentClick(int navSegmentIndex) {
            // The header and the highlight update locally right away, before any state change from
            // the dispatch.
            updateNavigationInstruction(navSegmentIndex);
            // Collapses the sheet back to the header after a row is chosen.
            navigationRouteGuidanceBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // Dispatches the same kind of action list the step buttons use, built for the tapped
            // index.
            getLlViewModel().getDispatchMultipleActions()
                    .invoke(BusinessLogicReduxActionsKt.actionsForShowNavigationStepX(llState(), navSegmentIndex));
        }
    }
}
