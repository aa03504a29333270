/*
 * Shows an about dialog whose view does nothing on its own: it acts on flags in the
 * activity-scoped LLViewModel state. onViewCreated binds the views, wires the OK button and hides
 * the view. initUIObservers then watches three in-progress flags. On each true flag it fills the
 * version texts and shows the view, hides it, or applies the UI theme, and then dispatches the
 * matching Finish action. Because the observers use getViewLifecycleOwner and the bound fields,
 * initUIObservers must run after onViewCreated.
 */
package com.dorvomex.sdk.llprivate;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.FragmentViewModelLazyKt;

import com.dorvomex.sdk.R;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public final class AboutDialogFragment extends DialogFragment implements LLUIObserver {

    /**
     * The store and factory providers both call requireActivity(), so the LLViewModel lives in the
     * activity's ViewModelStore and is the same instance other users of that store see; it is
     * built on first getValue().
     */
    private final Lazy llViewModelLazy =
            FragmentViewModelLazyKt.createViewModelLazy(
                    this,
                    Reflection.getOrCreateKotlinClass(LLViewModel.class),
                    new AboutDialogViewModelStoreProvider(this)
                    ,
                    () -> requireActivity().getDefaultViewModelCreationExtras(),
                    new AboutDialogViewModelFactoryProvider(this)
            );

    /**
     * Throws IllegalStateException on first call if the fragment is not attached, since the
     * providers need requireActivity().
     */
    private LLViewModel getLlViewModel() {
        return (LLViewModel) llViewModelLazy.getValue();
    }

    /**
     * These view fields stay null until initIDs runs from onViewCreated.
     */
    private View llAboutDialogFragmentContainerLayout;
    private TextView llAboutTitleTextView;
    private TextView llAboutLocalVersionNumberTextView;
    private TextView llAboutServerVersionNumberTextView;
    private TextView llAboutFormatVersionNumberTextView;
    private TextView llAboutLocusMapsAndroidSDKVersionTextView;
    private TextView llAboutInstallIDTextView;
    private Button llAboutOkButton;

    @Override
    public void initUIObservers() {

        // getLlState().getValue() is read once here, so every observer is bound to the LiveData of
        // the state object current at registration; a later replacement of that state object is
        // not seen.
        getLlViewModel().getLlState().getValue().isShowAboutDialogInProgress().observe(
                getViewLifecycleOwner(),
                new LLFaultTolerantObserver<Boolean>(
                        lastInProgress -> {
                            if(lastInProgress) {
                                // Text is filled before the view becomes visible, so the user
                                // never sees the layout's empty or stale values.
                                populate();
                                requireView().setVisibility(View.VISIBLE);
                                // The Finish action is dispatched only after the view is visible,
                                // so whatever reacts to it sees the dialog shown.
                                getLlViewModel().dispatchAction(LLAction.ShowAboutDialogFinish.INSTANCE);
                            }
                            return Unit.INSTANCE;
                        }
                )
        );

        getLlViewModel().getLlState().getValue().isHideAboutDialogInProgress().observe(
                getViewLifecycleOwner(),
                new LLFaultTolerantObserver<Boolean>(
                        lastInProgress -> {
                            if(lastInProgress) {
                                // The dialog is only set to GONE, not dismissed, so the fragment
                                // stays attached and a later show flag can reuse it.
                                requireView().setVisibility(View.GONE);
                                getLlViewModel().dispatchAction(LLAction.HideAboutDialogFinish.INSTANCE);
                            }
                            return Unit.INSTANCE;
                        }
                )
        );

        getLlViewModel().getLlState().getValue().isApplyLLUIThemeToAboutDialogFragmentInProgress().observe(
                getViewLifecycleOwner(),
                new LLFaultTolerantObserver<Boolean>(
                        lastInProgress -> {
                            if(lastInProgress) {
                                applyLLUITheme();
                                getLlViewModel().dispatchAction(LLAction.ApplyLLUIThemeToAboutDialogFragmentFinish.INSTANCE);
                            }
                            return Unit.INSTANCE;
                        }
                )
        );
    }

    /**
     * Throws NullPointerException through checkNotNull if the state holds no theme. The title
     * takes H1, the five info lines take H3, all in the primary text colour, and the button takes
     * rounded primary colours plus H2 text.
     */
    private void applyLLUITheme() {
        LLUITheme llUITheme = getLlViewModel().getLlState().getValue().getLlUITheme();
        Intrinsics.checkNotNull(llUITheme);
        LLUIThemeLogicKt.applyLLUIThemeToViewBackgroundColorFilter(llUITheme.getGlobalBackground(), llAboutDialogFragmentContainerLayout);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH1Regular(), llUITheme.getGlobalPrimaryText(), llAboutTitleTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(), llUITheme.getGlobalPrimaryText(), llAboutLocalVersionNumberTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(), llUITheme.getGlobalPrimaryText(), llAboutServerVersionNumberTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(), llUITheme.getGlobalPrimaryText(), llAboutFormatVersionNumberTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(), llUITheme.getGlobalPrimaryText(), llAboutLocusMapsAndroidSDKVersionTextView);
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH3Regular(), llUITheme.getGlobalPrimaryText(), llAboutInstallIDTextView);

        LLUIThemeLogicKt.applyLLUIThemeToRoundedView(llUITheme.getGlobalPrimaryButton(), llUITheme.getGlobalPrimaryButtonHover(), llAboutOkButton);
        // Button extends TextView, so the text styling helper applies to its label.
        LLUIThemeLogicKt.applyLLUIThemeToTextView(llUITheme.getH2Medium(), llUITheme.getGlobalPrimaryButtonText(), llAboutOkButton);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.ll_about_dialog, container, false);
        return view;
    }

    @Override
    public void onViewCreated(
            final View view,
            final Bundle savedInstanceState) {

        new LLFaultTolerantLambda(() -> {

            super.onViewCreated(view, savedInstanceState);

            LLUtilKt.initDialogProperties(getDialog());

            // initIDs must precede initEventHandlers, which reads llAboutOkButton and would hit a
            // null field otherwise.
            initIDs();

            initEventHandlers();

            requireView().setVisibility(View.GONE); // stays hidden until the show action arrives

            return Unit.INSTANCE;
        });
    }

    /**
     * findViewById returns null for an ID missing from ll_about_dialog, which would only fail
     * later when the field is used.
     */
    private void initIDs() {
        llAboutDialogFragmentContainerLayout = requireView().findViewById(R.id.llAboutDialogFragmentContainerLayout);
        llAboutTitleTextView = requireView().findViewById(R.id.llAboutTitleTextView);
        llAboutLocalVersionNumberTextView = requireView().findViewById(R.id.llAboutLocalVersionNumberTextView);
        llAboutServerVersionNumberTextView = requireView().findViewById(R.id.llAboutServerVersionNumberTextView);
        llAboutFormatVersionNumberTextView = requireView().findViewById(R.id.llAboutFormatVersionNumberTextView);
        llAboutLocusMapsAndroidSDKVersionTextView = requireView().findViewById(R.id.llAboutLocusMapsAndroidSDKVersionTextView);
        llAboutInstallIDTextView = requireView().findViewById(R.id.llAboutInstallIDTextView);
        llAboutOkButton = requireView().findViewById(R.id.llAboutOkButton);
    }

    private void initEventHandlers() {

        // The click only requests hiding; the view is actually hidden by the
        // isHideAboutDialogInProgress observer, so view state follows the view model.
        llAboutOkButton.setOnClickListener(new LLFaultTolerantClickListener(view -> {
            getLlViewModel().dispatchAction(LLAction.HideAboutDialogStart.INSTANCE);
            return Unit.INSTANCE;
        }));

    }

    private void populate() {

        // Strings come from the application context held by llConfig rather than from the
        // fragment's own context.
        Resources resources = ResourceLocatorsKt.llConfig().requireApplicationContext().getResources();

        // Local version is the asset version of the venue currently in state.
        llAboutLocalVersionNumberTextView.setText(
                resources.getString(
                        R.string.ll_about_local_version_number,
                        getLlViewModel().getLlState().getValue().getVenue().getAssetVersion()
                )
        );

        // Server version is the asset version queued for download, which can differ from the local
        // one.
        llAboutServerVersionNumberTextView.setText(
                resources.getString(
                        R.string.ll_about_server_version_number,
                        getLlViewModel().getLlState().getValue().getAssetVersionToDownload()
                )
        );

        // The format version is a fixed literal, not read from state.
        llAboutFormatVersionNumberTextView.setText(
                resources.getString(
                        R.string.ll_about_format_version_number,
                        "v5"
                )
        );

        // This format string takes two arguments, the SDK version name followed by its version
        // code.
        llAboutLocusMapsAndroidSDKVersionTextView.setText(
                resources.getString(
                        R.string.ll_about_locusmaps_android_sdk_version_number,
                        LLUtilKt.getLocusMapsAndroidSDKVersionName(),
                        LLUtilKt.getLocusMapsAndroidSDKVersionCode()
                )
        );

        llAboutInstallIDTextView.setText(
                resources.getString(
                        R.string.ll_about_install_id,
                        LLUtilKt.getInstallID()
                )
        );
    }

}
