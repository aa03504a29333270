/*
 * Declares a suspending download of a venue's sprite sheet file under a URL prefix, yielding the
 * raw response body.
 */
package com.dorvomex.sdk.llprivate;

import com.dorvomex.sdk.llpublic.LLVenueFiles;

import kotlin.coroutines.Continuation;

import okhttp3.ResponseBody;

public interface SpriteSheetFileDownloader {

    Object downloadSpriteSheetFile(LLVenueFiles llVenueFiles, String urlPrefix, Continuation<? super ResponseBody> continuation);
}
