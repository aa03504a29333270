/*
 * Base fragment that inflates a fixed layout and runs its subclass hooks only once the Pointr
 * singleton is available. onActivityCreated checks Pointr.getPointr(), sets the availability flag
 * and calls handleOnActivityCreated. The final onStart and onStop call handleOnStart and
 * handleOnStop only while that flag is true, and setPointrAvailable can change the flag directly.
 */
package com.brabevel.core.map.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;

import com.brabevel.core.management.Pointr;
import com.brabevel.core.nativecore.wrappers.Plog;

public abstract class PTRFragment extends Fragment {

    private boolean isPointrAvailable;

    private final int layoutResourceId;

    public PTRFragment(int layoutResourceId) {
        this.layoutResourceId = layoutResourceId;
    }

    /**
     * Runs the runnable once on the next global layout, then unregisters so later layouts do not
     * run it again; if the runnable throws, the removal is skipped.
     */
    public final void doOnGlobalLayout(final View view, final Runnable runnable) {

        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {

                        runnable.run();

                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
    }

    public final Pointr getPointr() {
        return Pointr.getPointr();
    }

    public void handleOnActivityCreated(Bundle savedInstanceState){};

    public void handleOnStart(){};

    public void handleOnStop(){};

    public final boolean isPointrAvailable() {
        return isPointrAvailable;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A null Pointr logs a warning and returns early, leaving the flag false so that no later
        // hook runs.
        if (getPointr() == null) {
            Plog.w("Pointr is null. Did you call Pointr.with(Context applicationContext, LicenseKey licenseKey) before?");
            return;
        }

        isPointrAvailable = true;

        handleOnActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(layoutResourceId, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (isPointrAvailable) {
            handleOnStart();
        }

    }

    @Override
    public final void onStop() {
        super.onStop();

        if (isPointrAvailable) {
            handleOnStop();
        }

    }

    public final void setPointrAvailable(boolean pointrAvailable) {
        isPointrAvailable = pointrAvailable;
    }
}
