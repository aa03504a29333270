/*
 * Drives the map fragment's my-location button by showing or hiding it, switching its state
 * images, theming it and attaching its click handler. initViewIDs must run once the fragment's
 * view exists and before any other method, because every other method works on the view fields it
 * fills, and a call made before it throws NullPointerException. The three state methods each leave
 * exactly one of the in-view, not-in-view and disabled images visible. Button visibility is
 * handled separately on the enclosing layout, so changing the state never reveals a hidden button.
 */
package com.dorvomex.sdk.llprivate;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvomex.sdk.R;
import com.dorvomex.sdk.llpublic.LLLocusMapsFragment;

public final class MyLocationButtonViewController {

    private ViewGroup llMyLocationButtonLayout;
    private ImageView llMyLocationBackgroundImageView;
    private ImageView llMyLocationInViewImageView;
    private ImageView llMyLocationNotInViewImageView;
    private ImageView llMyLocationDisabledImageView;
    private final LLLocusMapsFragment llLocusMapsFragment;

    public MyLocationButtonViewController(LLLocusMapsFragment llLocusMapsFragment) {
        this.llLocusMapsFragment = llLocusMapsFragment;
    }

    /**
     * Only the background and the in-view image are themed here; the not-in-view and disabled
     * images are left untouched by this method.
     */
    public final void applyLLUITheme(LLUITheme llUITheme) {
        LLUIThemeLogicKt.applyLLUIThemeToImageView(llUITheme.getGlobalBackground(), llMyLocationBackgroundImageView);
        LLUIThemeLogicKt.applyLLUIThemeSelectorToImageView(llUITheme.getMyLocationPrimaryButton(), llUITheme.getMyLocationPrimaryButtonHover(), llMyLocationInViewImageView);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button also gives up its layout space.
     */
    public final void hideMyLocationButton() {
        llMyLocationButtonLayout.setVisibility(View.GONE);
    }

    /**
     * requireView throws IllegalStateException when the fragment has no view yet, so this must be
     * called after the view is created.
     */
    public final void initViewIDs() {
        llMyLocationButtonLayout = llLocusMapsFragment.requireView().findViewById(R.id.llMyLocationButtonLayout);
        llMyLocationBackgroundImageView = llLocusMapsFragment.requireView().findViewById(R.id.llMyLocationBackgroundImageView);
        llMyLocationInViewImageView = llLocusMapsFragment.requireView().findViewById(R.id.llMyLocationInViewImageView);
        llMyLocationNotInViewImageView = llLocusMapsFragment.requireView().findViewById(R.id.llMyLocationNotInViewImageView);
        llMyLocationDisabledImageView = llLocusMapsFragment.requireView().findViewById(R.id.llMyLocationDisabledImageView);
    }

    /**
     * The listener goes on the whole layout, so a tap anywhere on the button, whichever image is
     * showing, reaches it.
     */
    public final void setMyLocationClickListener(LLFaultTolerantClickListener myLocationClickListener) {
        llMyLocationButtonLayout.setOnClickListener(myLocationClickListener);
    }

    public final void setMyLocationDisabled() {
        llMyLocationInViewImageView.setVisibility(View.GONE);
        llMyLocationNotInViewImageView.setVisibility(View.GONE);
        llMyLocationDisabledImageView.setVisibility(View.VISIBLE);
    }

    public final void setMyLocationInView() {
        llMyLocationInViewImageView.setVisibility(View.VISIBLE);
        llMyLocationNotInViewImageView.setVisibility(View.GONE);
        llMyLocationDisabledImageView.setVisibility(View.GONE);
    }

    public final void setMyLocationNotInView() {
        llMyLocationInViewImageView.setVisibility(View.GONE);
        llMyLocationNotInViewImageView.setVisibility(View.VISIBLE);
        llMyLocationDisabledImageView.setVisibility(View.GONE);
    }

    /**
     * For example, true shows the in-view image and false the not-in-view image; this path never
     * selects the disabled image.
     */
    public final void setMyLocationStateBasedOnFollowMeMode(boolean isInView) {
        if (isInView) {
            setMyLocationInView();
        } else {
            setMyLocationNotInView();
        }
    }

    public final void showMyLocationButton() {
        llMyLocationButtonLayout.setVisibility(View.VISIBLE);
    }
}
