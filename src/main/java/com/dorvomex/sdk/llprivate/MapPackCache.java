/*
 * Finds map assets in a cache directory from llCacheDirForDorvoMex, creating the directory when it
 * is missing. Asset paths are built as cacheDir, then llBaseAssets(), then the relative path. An
 * account's venue list file gives both the installed version, taken from its modification time,
 * and the parsed LLVenueList.
 */
package com.dorvomex.sdk.llprivate;

import android.content.Context;

import com.dorvomex.sdk.llpublic.LLVenueList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class MapPackCache {
    /**
     * Shared by all instances and set to UTC in the static block; it gives second precision with
     * hyphens in the time part.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH-mm-ss", Locale.US);
    private final File cacheDir;

    public MapPackCache(Context context) {
        // The context argument is not used; the directory comes from llCacheDirForDorvoMex.
        cacheDir = AssetLoadingLogicKt.llCacheDirForDorvoMex();
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }

    public static MapPackCache getDefaultCache(Context context) {
        return new MapPackCache(context);
    }

    public File getCacheDirectory() {
        return cacheDir;
    }

    public String getLatestInstalledVersion(String accountId) {
        File versionFile = new File(pathForAsset(venueListAsset(accountId)));
        // The version is the file's last-modified time in UTC, and null means no venue list is
        // installed for the account.
        return versionFile.exists() ? dateFormat.format(versionFile.lastModified()) : null;
    }

    public LLVenueList getVenueList(String accountId) {
        File venueListFile = new File(pathForAsset(venueListAsset(accountId)));
        // A missing file gives null, the same as a FileNotFoundException during opening.
        if (venueListFile.exists()) {
            try {
                FileInputStream in = new FileInputStream(venueListFile);
                String venueListJSON = InputStreamUtilities.readAll(in);
                LLVenueList llVenueList = DataTransformationLogicKt.venueListJSONtoObj(venueListJSON);
                return llVenueList;
            } catch(FileNotFoundException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public String pathForAsset(String path) {
        return cacheDir.getAbsolutePath() + File.separator + ResourceLocatorsKt.llBaseAssets() + File.separator + path;
    }

    public String venueListAsset(String accountId) {
        // For accountId "abc", this gives "accounts/abc/v5.json" on Android, where the separator
        // is '/'.
        return ("accounts" + File.separatorChar + accountId + File.separatorChar + "v5" + ".json");
    }

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
}
