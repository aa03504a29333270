/*
 * Declares a suspendable download of string keys for one tile, addressed by timestamp, x, y, z and
 * type strings.
 */
package com.dorvomex.sdk.llprivate;

import kotlin.coroutines.Continuation;

import java.util.List;

public interface KeyListDownloader {
    Object downloadKeyList(String theTileSetTimestamp, String theTileX, String theTileY, String theTileZ, String theType, Continuation<? super List<String>> continuation);
}
