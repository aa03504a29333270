/*
 * Logs through android.util.Log at verbose, debug, info, warning and error levels, always under
 * one fixed tag so all these messages can be filtered together.
 */
package com.brabevel.core.nativecore.wrappers;

import android.util.Log;

/**
 * The SDK's log: one tag, five levels.
 */
public final class Plog {

    private static final String TAG = "Pointr";

    private Plog() {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
