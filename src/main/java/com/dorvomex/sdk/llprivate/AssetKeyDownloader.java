/*
 * Suspending download of a venue's asset key for a version, returning the raw response body.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llpublic.LLVenueFiles;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

public interface AssetKeyDownloader {
    Object downloadAssetKey(String venueId, String version, LLVenueFiles venueFiles, Continuation<? super ResponseBody> cont);
}
