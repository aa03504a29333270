package com.brabevel.core.management;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.brabevel.core.nativecore.wrappers.Plog;

/**
 * Follows the answers to the SDK's permission requests for an activity.
 */
public class PermissionManager {

    private final Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Logs, for each permission asked for, whether it is now granted.
     */
    public void handlePermissionsResult(String[] permissions) {
        // Reads the current grant state rather than the request's result, so an earlier grant also
        // shows as granted. An empty array logs nothing.
        for (String permission : permissions) {
            boolean granted = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
            Plog.v("Permission " + permission + (granted ? " granted" : " refused"));
        }
    }
}
