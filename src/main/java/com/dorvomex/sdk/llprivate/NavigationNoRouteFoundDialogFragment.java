/*
 * Shows a dialog saying no route was found, driven entirely by flags in an activity-scoped
 * LLViewModel. onCreateView inflates the layout, and onViewCreated binds the views, wires the
 * click handlers and starts the view hidden. initUIObservers watches three in-progress flags for
 * theming, showing and hiding. Each handler does its view work and then dispatches the matching
 * Finish action. Closing does not hide the view directly: it dispatches the hide-start action, and
 * the view is only set to GONE by the hide-flag observer. The observers need a view lifecycle
 * owner, and theming uses fields set by initIDs, so both require onViewCreated to have run.
 */
package com.dorvomex.sdk.llprivate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;


import com.dorvomex.sdk.R;

import androidx.fragment.app.FragmentViewModelLazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Reflection;

import kotlin.Lazy;
import kotlin.Unit;

import java.util.List;

public final class NavigationNoRouteFoundDialogFragment extends DialogFragment implements LLUIObserver {
    private View llNavigationNoRouteFoundDialogContent;
    private TextView llNavigationNoRouteFoundTitleTextView;
    private TextView llNavigationNoRouteFoundSubtitleTextView;
    private Button llNavigationNoRouteFoundButton;
    /**
     * The store, the creation extras and the factory all come from the host activity, so this
     * fragment shares one LLViewModel instance with everything else scoped to that activity.
     */
    private final Lazy llViewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(LLViewModel.class), new NavigationNoRouteFoundDialogFragment$special$$inlined$activityViewModels$default$1(this), () -> requireActivity().getDefaultViewModelCreationExtras(), new NavigationNoRouteFoundDialogFragment$special$$inlined$activityViewModels$default$2(this));
    /**
     * Closing is expressed as a list so it goes through the batch dispatcher. It currently holds
     * the single hide-start action.
     */
    private final List<LLAction> fragmentCloseActions = CollectionsKt.listOf(LLAction.HideNavigationNoRouteFoundDialogStart.INSTANCE);

    /**
     * Reads the theme from the current state value at the moment of the call, so a later theme
     * change needs another pass through the theme flag.
     */
    private final void applyLLUITheme() {
        LLUITheme llUITheme = getLlViewModel().getLlState().getValue().getLlUITheme();
        int globalBackgroundColor = llUITheme.getGlobalBackground();
        View view = llNavigationNoRouteFoundDialogContent;
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColorFilter(globalBackgroundColor, view);
        LLUIFont h1MediumFont = llUITheme.getH1Medium();
        int globalPrimaryTextColor = llUITheme.getGlobalPrimaryText();
        TextView textView = llNavigationNoRouteFoundTitleTextView;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h1MediumFont, globalPrimaryTextColor, textView);
        LLUIFont h3RegularFont = llUITheme.getH3Regular();
        int globalPrimaryTextColor2 = llUITheme.getGlobalPrimaryText();
        TextView textView2 = llNavigationNoRouteFoundSubtitleTextView;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h3RegularFont, globalPrimaryTextColor2, textView2);
        int globalPrimaryButtonColor = llUITheme.getGlobalPrimaryButton();
        Button button = llNavigationNoRouteFoundButton;
        // The button gets the rounded button colour here and, below, its font and text colour,
        // since a Button is also a TextView.
        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(globalPrimaryButtonColor, button);
        LLUIFont h2MediumFont = llUITheme.getH2Medium();
        int globalPrimaryButtonTextColor = llUITheme.getGlobalPrimaryButtonText();
        Button button2 = llNavigationNoRouteFoundButton;
        LLUIThemeLogicKt.applyLLUIThemeToTextView(h2MediumFont, globalPrimaryButtonTextColor, button2);
    }

    private final void closeDialogFragment() {
        // Only requests hiding; visibility changes when the hide flag observer reacts.
        getLlViewModel().getDispatchMultipleActions().invoke(fragmentCloseActions);
    }

    private final LLViewModel getLlViewModel() {
        return (LLViewModel) llViewModelDelegate.getValue();
    }

    private final void initEventHandlers() {
        Button button = llNavigationNoRouteFoundButton;
        // The button goes through the fault-tolerant wrapper, while the root view listener below
        // is a plain lambda. Both paths end in closeDialogFragment.
        button.setOnClickListener(new LLFaultTolerantClickListener(view -> {
            closeDialogFragment();
            return Unit.INSTANCE;
        }));
        View requireView = requireView();
        // Clicking the dialog's root view also closes it.
        requireView.setOnClickListener(view -> this.closeDialogFragment());
    }

    private final void initIDs() {
        // Each lookup is cast to its widget type, so a layout whose ids refer to other view types
        // fails here with a ClassCastException.
        View dialogContent = requireView().findViewById(R.id.llNavigationNoRouteFoundDialogContent);
        llNavigationNoRouteFoundDialogContent = dialogContent;
        View titleTextView = requireView().findViewById(R.id.llNavigationNoRouteFoundTitleTextView);
        llNavigationNoRouteFoundTitleTextView = (TextView) titleTextView;
        View subtitleTextView = requireView().findViewById(R.id.llNavigationNoRouteFoundSubtitleTextView);
        llNavigationNoRouteFoundSubtitleTextView = (TextView) subtitleTextView;
        View button = requireView().findViewById(R.id.llNavigationNoRouteFoundButton);
        llNavigationNoRouteFoundButton = (Button) button;
    }

    @Override
    public void initUIObservers() {
        // Each observer acts only when its flag is true, so a change back to false does nothing.
        // After doing its work it dispatches the matching Finish action.
        getLlViewModel().getLlState().getValue().isApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentInProgress()
                .observe(getViewLifecycleOwner(), new LLFaultTolerantObserver<Boolean>(inProgress -> {
                    if (inProgress) {
                        applyLLUITheme();
                        getLlViewModel().dispatchAction(LLAction.ApplyLLUIThemeToNavigationNoRouteFoundDialogFragmentFinish.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }));
        getLlViewModel().getLlState().getValue().isShowNavigationNoRouteFoundDialogInProgress()
                .observe(getViewLifecycleOwner(), new LLFaultTolerantObserver<Boolean>(inProgress -> {
                    if (inProgress) {
                        // Showing only makes the already-created view visible; the dialog stays
                        // attached while hidden.
                        requireView().setVisibility(View.VISIBLE);
                        getLlViewModel().dispatchAction(LLAction.ShowNavigationNoRouteFoundDialogFinish.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }));
        getLlViewModel().getLlState().getValue().isHideNavigationNoRouteFoundDialogInProgress()
                .observe(getViewLifecycleOwner(), new LLFaultTolerantObserver<Boolean>(inProgress -> {
                    if (inProgress) {
                        requireView().setVisibility(View.GONE);
                        getLlViewModel().dispatchAction(LLAction.HideNavigationNoRouteFoundDialogFinish.INSTANCE);
                    }
                    return Unit.INSTANCE;
                }));
    }

    @Override  // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to the container because the fragment machinery adds the
        // returned view itself.
        View inflate = inflater.inflate(R.layout.ll_navigation_no_route_found_dialog, container, false);
        return inflate;
    }

    @Override  // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // the view setup is handed to LLFaultTolerantLambda
        new LLFaultTolerantLambda(() -> {
            super.onViewCreated(view, savedInstanceState);
            // Dialog window properties are set before the views are bound.
            LLUtilKt.initDialogProperties(getDialog());
            initIDs();
            initEventHandlers();
            // The view starts GONE, so nothing appears until the show flag observer sets it to
            // VISIBLE.
            requireView().setVisibility(View.GONE);
            return Unit.INSTANCE;
        });
    }
}
