/*
 * Shows a hint at most once per process: the first show() call posts a delayed message, and
 * handleMessage fades the view in after two seconds and schedules a fade-out five seconds later.
 * The flag is static and shared by every instance, so only the first instance asked to show ever
 * does. Calling hide() at any time clears the flag, drops both pending messages and hides at once.
 */
package com.dorvomex.sdk.llprivate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class POIImagesHinter extends Fader implements Handler.Callback {

    public static final Companion Companion = new Companion(null);

    private static final int MSG_SHOW = 1;
    private static final int MSG_HIDE = 2;
    private static final long SHOW_DELAY_MILLIS = 2000L;
    private static final long HIDE_DELAY_MILLIS = 5000L;

    /**
     * Static, so it spans all instances; once false, nothing in this class sets it true again.
     */
    private static boolean sShowHint = true;

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread whichever thread calls
     * show().
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    public POIImagesHinter(View view) {
        super(view, Style.HideOnTouch);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Intrinsics.checkNotNullParameter(msg, "msg");
        switch (msg.what) {
            case MSG_SHOW:
                super.show();
                Handler handler = this.handler;
                Intrinsics.checkNotNull(handler);
                handler.sendEmptyMessageDelayed(MSG_HIDE, HIDE_DELAY_MILLIS);
                break;
            case MSG_HIDE:
                super.hide();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void hide() {
        if (this.handler != null) {
            sShowHint = false;
            // Removing MSG_SHOW cancels a hint still waiting out its two seconds, so it never
            // appears.
            this.handler.removeMessages(MSG_SHOW);
            this.handler.removeMessages(MSG_HIDE);
        }
        super.hide();
    }

    @Override
    public void show() {
        if (sShowHint) {
            sShowHint = false;
            Handler handler = this.handler;
            Intrinsics.checkNotNull(handler);
            handler.sendEmptyMessageDelayed(MSG_SHOW, SHOW_DELAY_MILLIS);
        }
    }
}
